/*
 * Tests the client API against one in-process server that all tests share, started before the
 * class and stopped after it. The round-trip test writes a 200 KiB object with two attributes over
 * srpc, then reads the data, reads one attribute back and searches for the object by its tag. The
 * failure tests open a vault with a bad password or cluster and expect the first object creation
 * to throw IOException.
 */
package com.om.mxs.client.japi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Random;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.om.mxs.client.TestServer;

import stubs.server.MxsServer;

public class ServerStandInTest
{
	private static MxsServer _server;

	@BeforeClass
	public static void start() throws Exception
	{
		// Static, so one server serves every test; the null argument is passed as it stands.
		_server = TestServer.start(null);
	}

	@AfterClass
	public static void stop()
	{
		_server.stop();
	}

	@Test
	public void writeReadAndSearchWithSrpc() throws Exception
	{
		writeReadAndSearch("srpc");
	}

	@Test(timeout = 30000)
	public void wrongPasswordFails() throws Exception
	{
		// The 30 s timeout makes a hanging connection fail the test instead of blocking the run.
		failsToCreate("arpc", TestServer.CLUSTER, "wrong");
	}

	/** The secure handshake refuses a server whose identity names another cluster. */
	@Test(timeout = 60000)
	public void serverOfAnotherClusterIsRefused() throws Exception
	{
		failsToCreate("srpc", "another-cluster", TestServer.PASSWORD);
	}

	private static void failsToCreate(String protocol, String cluster, String password) throws Exception
	{
		// The vault is opened outside the try, so only createObject is expected to fail, not
		// openVault.
		Vault vault = MatrixStore.openVault(new UserInfo("127.0.0.1:" + _server.getPort(), protocol, cluster,
				TestServer.VAULT, TestServer.USER, password));
		try {
			vault.createObject();
			// fail throws AssertionError, which the IOException catch does not take, so a creation
			// that succeeds fails the test.
			fail("created an object");
		} catch (IOException expected) {
		} finally {
			// The vault is disposed on every path, including the expected failure.
			vault.dispose();
		}
	}

	private static void writeReadAndSearch(String protocol) throws Exception
	{
		Vault vault = MatrixStore.openVault(TestServer.userInfo(_server, protocol));
		try {
			// A fresh UUID tag makes the search below match only the object written in this run.
			String tag = UUID.randomUUID().toString();
			byte[] data = new byte[200 * 1024];
			// The fixed seed 7 gives the same 204800 bytes on every run.
			new Random(7).nextBytes(data);
			MxsObject object = vault.getObject(null);
			object.getAttributeView().writeString("tag", tag);
			object.getAttributeView().writeInt("count", 42);
			// The id is read only after try-with-resources has closed the stream.
			try (OutputStream out = object.newOutputStream()) {
				out.write(data);
			}

			assertArrayEquals(data, TestServer.readAll(vault.getObject(object.getId()).newInputStream()));
			assertEquals(42, vault.getObject(object.getId()).getAttributeView().readInt("count"));
			// The search allows up to 10 hits and must return exactly this one id.
			assertEquals(Collections.singleton(object.getId()), vault.searchObjects(SearchTerm.createSimpleTerm("tag", tag), 10));
		} finally {
			vault.dispose();
		}
	}
}
