package com.om.mxs.client.japi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.om.mxs.client.TestServer;

import stubs.server.MxsServer;

public class SecureProtocolTest
{
	private static MxsServer _server;

	@BeforeClass
	public static void start() throws Exception
	{
		_server = TestServer.start(null);
	}

	@AfterClass
	public static void stop()
	{
		_server.stop();
	}

	@Test
	public void srpcWritesAndReadsBack() throws Exception
	{
		Vault vault = MatrixStore.openVault(TestServer.userInfo(_server, "srpc"));
		try {
			byte[] data = new byte[100 * 1024 + 7];
			new Random(3).nextBytes(data);
			MxsObject object = vault.createObject();
			try (OutputStream out = object.newOutputStream()) {
				out.write(data);
			}
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			try (InputStream in = vault.getObject(object.getId()).newInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					read.write(buffer, 0, n);
			}
			assertArrayEquals(data, read.toByteArray());
		} finally {
			vault.dispose();
		}
	}

	@Test(timeout = 60000)
	public void serverOfAnotherClusterIsRefused() throws Exception
	{
		Vault vault = MatrixStore.openVault(new UserInfo("127.0.0.1:" + _server.getPort(), "srpc", "another-cluster",
				TestServer.VAULT, TestServer.USER, TestServer.PASSWORD));
		try {
			vault.createObject();
			fail("connected to a server of another cluster");
		} catch (IOException expected) {
		} finally {
			vault.dispose();
		}
	}
}
