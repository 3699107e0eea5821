package com.om.mxs.client;

import com.om.mxs.client.japi.UserInfo;

import stubs.server.MxsServer;

/** Starts the server stand-in in-process on a free port, for tests. */
public final class TestServer
{
	public static final String CLUSTER = "cluster1", VAULT = "vault1", USER = "admin", PASSWORD = "admin";

	/** caps null allows every operation. */
	public static MxsServer start(String caps) throws Exception
	{
		return new MxsServer(0, CLUSTER, VAULT, USER, PASSWORD, caps);
	}

	public static UserInfo userInfo(MxsServer server, String protocol)
	{
		return new UserInfo("127.0.0.1:" + server.getPort(), protocol, CLUSTER, VAULT, USER, PASSWORD);
	}
}
