package com.om.mxs.client;

import com.om.mxs.client.japi.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import stubs.server.MxsServer;

/** Starts the server stand-in in-process on a free port, for tests. */
public final class TestServer
{
	public static final String CLUSTER = "cluster1", VAULT = "vault1", USER = "admin", PASSWORD = "admin";

	/** caps null allows every operation. */
	public static MxsServer start(String caps) throws Exception
	{
		// Port 0 lets the server pick a free port; read it back with getPort.
		return new MxsServer(0, CLUSTER, VAULT, USER, PASSWORD, caps);
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// The stream is closed even when a read fails.
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				read.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return read.toByteArray();
	}

	public static UserInfo userInfo(MxsServer server, String protocol)
	{
		return new UserInfo("127.0.0.1:" + server.getPort(), protocol, CLUSTER, VAULT, USER, PASSWORD);
	}
}
