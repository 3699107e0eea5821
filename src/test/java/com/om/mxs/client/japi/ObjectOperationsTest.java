package com.om.mxs.client.japi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.om.mxs.client.Client;
import com.om.mxs.client.InputStreamByteSourceAdapter;
import com.om.mxs.client.SimpleByteSync;
import com.om.mxs.client.TestServer;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadCallback;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.Block;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.client.utils.ReadMetrics;

import stubs.server.MxsServer;

/** Vaults, objects, channels and random access, against the server stand-in. */
public class ObjectOperationsTest
{
	/**
	 * Protocol names passed to UserInfo; the looping tests run once for each.
	 */
	private static final String[] PROTOCOLS = { "arpc", "rpc" };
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

	private static Vault open(String protocol)
	{
		return MatrixStore.openVault(TestServer.userInfo(_server, protocol));
	}

	private static byte[] data(int n, int seed)
	{
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/**
	 * Copies buffer.position() bytes after each read until -1, then clears the buffer for the next
	 * one. The channel is closed here.
	 */
	private static byte[] readAll(ReadableByteChannel channel) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer buffer = ByteBuffer.allocate(50000);
		while (channel.read(buffer) != -1) {
			out.write(buffer.array(), 0, buffer.position());
			buffer.clear();
		}
		channel.close();
		return out.toByteArray();
	}

	/**
	 * Stops once the buffer is full or a read returns 0 or -1, and returns only the bytes actually
	 * read, so the result can be shorter than n at the end of the object.
	 */
	private static byte[] read(SeekableByteChannel channel, long position, int n) throws IOException
	{
		ByteBuffer buffer = ByteBuffer.allocate(n);
		channel.position(position);
		while (buffer.hasRemaining() && channel.read(buffer) > 0)
			;
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	private static byte[] slice(byte[] b, int from, int n)
	{
		return Arrays.copyOfRange(b, from, from + n);
	}

	/** The served vault exists and is online; an unknown vault id does not exist (304). */
	@Test(timeout = 30000)
	public void openVault() throws Exception
	{
		Vault vault = open("arpc");
		assertTrue(vault.exist());
		assertTrue(vault.online());
		// After dispose, asking for an object must throw IllegalStateException.
		vault.dispose();
		try {
			vault.getObject(null);
			fail("a disposed vault gave an object");
		} catch (IllegalStateException expected) {
		}
		// Opening an unknown vault id succeeds; only exist() reports that it is absent.
		Vault unknown = MatrixStore.openVault(new UserInfo("127.0.0.1:" + _server.getPort(), "arpc", TestServer.CLUSTER,
				"no-such-vault", TestServer.USER, TestServer.PASSWORD));
		try {
			assertFalse(unknown.exist());
		} finally {
			unknown.dispose();
		}
	}

	/** Three ways to create an object, each a new id with its attributes. */
	@Test(timeout = 60000)
	public void createObjects() throws Exception
	{
		for (String protocol : PROTOCOLS) {
			Vault vault = open(protocol);
			try {
				MxsObject plain = vault.createObject();
				MxsObject withAttributes = vault.createObject(new Attribute[] { new Attribute("owner", "alice"),
						new Attribute("size", 7L) });
				// The third way stages an object with null id. Closing its empty output stream
				// creates it and assigns the id that the next line checks.
				MxsObject staged = vault.getObject(null);
				staged.getAttributeView().writeString("owner", "bob");
				staged.newOutputStream().close();
				assertNotNull(staged.getId());
				// Three distinct ids give a set of size 3.
				assertEquals(3, new HashSet<String>(Arrays.asList(plain.getId(), withAttributes.getId(), staged.getId())).size());
				assertTrue(plain.exists());
				assertEquals("alice", vault.getObject(withAttributes.getId()).getAttributeView().readString("owner"));
				assertEquals(7L, vault.getObject(withAttributes.getId()).getAttributeView().readLong("size"));
				assertEquals("bob", vault.getObject(staged.getId()).getAttributeView().readString("owner"));
			} finally {
				vault.dispose();
			}
		}
	}

	/** Object channels CREATE, WRITE (over an existing object) and READ, several 64 KiB blocks and a partial one. */
	@Test(timeout = 60000)
	public void objectChannels() throws Exception
	{
		for (String protocol : PROTOCOLS) {
			Vault vault = open(protocol);
			try {
				// 3 * 65536 + 1000 = 197608 bytes: three full 64 KiB blocks plus a partial one.
				// The 70000-byte patch spans more than one block.
				byte[] data = data(3 * 65536 + 1000, 5), patch = data(70000, 6);
				MxsObject object = vault.getObject(null);
				// The attribute is written before the channel opens and is stored together with
				// the new object.
				object.getAttributeView().writeInt("blocks", 3);
				MxsByteChannel out = object.newObjectChannel(AccessOption.CREATE);
				out.write(ByteBuffer.wrap(data, 0, 100000));
				// The two writes of 100000 and 97608 bytes both cross block boundaries.
				out.write(ByteBuffer.wrap(data, 100000, data.length - 100000));
				out.close();
				assertNotNull(object.getId());
				assertEquals(3, object.getAttributeView().readInt("blocks"));
				assertArrayEquals(data, readAll(object.newObjectChannel(AccessOption.READ)));

				// A WRITE channel overwrites from offset 0. The 70000-byte patch is shorter than
				// the object, so the length stays 197608.
				out = vault.getObject(object.getId()).newObjectChannel(AccessOption.WRITE);
				out.write(ByteBuffer.wrap(patch));
				out.close();
				System.arraycopy(patch, 0, data, 0, patch.length);
				assertArrayEquals(data, readAll(vault.getObject(object.getId()).newObjectChannel(AccessOption.READ)));
			} finally {
				vault.dispose();
			}
		}
	}

	/** Seekable channels: writes at offsets, reads at positions, size and truncation. */
	@Test(timeout = 60000)
	public void seekableChannels() throws Exception
	{
		for (String protocol : PROTOCOLS) {
			Vault vault = open(protocol);
			try {
				byte[] data = data(200000, 8), patch = data(5000, 9);
				MxsObject object = vault.getObject(null);
				SeekableByteChannel channel = object.newSeekableObjectChannel(EnumSet.of(AccessOption.CREATE, AccessOption.WRITE));
				// The second half is written first, so out-of-order writes must still give a size
				// of 200000.
				channel.position(100000).write(ByteBuffer.wrap(data, 100000, 100000));
				channel.position(0).write(ByteBuffer.wrap(data, 0, 100000));
				assertEquals(200000, channel.size());
				channel.close();
				String id = object.getId();
				assertNotNull(id);

				channel = vault.getObject(id).newSeekableObjectChannel(EnumSet.of(AccessOption.READ));
				// Both ranges cross 64 KiB boundaries: 150000 to 180000, and 10 to 70010.
				assertArrayEquals(slice(data, 150000, 30000), read(channel, 150000, 30000));
				assertArrayEquals(slice(data, 10, 70000), read(channel, 10, 70000));
				channel.close();

				channel = vault.getObject(id).newSeekableObjectChannel(EnumSet.of(AccessOption.READ, AccessOption.WRITE));
				assertEquals(200000, channel.size());
				channel.position(123456).write(ByteBuffer.wrap(patch));
				// Writing at 201000, past the end at 200000, grows the size to 201000 + 10 =
				// 201010.
				channel.position(201000).write(ByteBuffer.wrap(patch, 0, 10));
				// Only the patch at 123456 is mirrored, because the range checked next (120000 to
				// 130000) covers 123456 to 128456 and not the write past the end.
				System.arraycopy(patch, 0, data, 123456, patch.length);
				assertArrayEquals(slice(data, 120000, 10000), read(channel, 120000, 10000));
				assertEquals(201010, channel.size());
				// A read at the end returns -1 and leaves the position at 201010.
				assertEquals(-1, channel.position(201010).read(ByteBuffer.allocate(1)));
				assertEquals(201010, channel.position());
				channel.close();

				// Opening with TRUNCATE keeps the full size until truncate is called.
				channel = vault.getObject(id).newSeekableObjectChannel(EnumSet.of(AccessOption.TRUNCATE));
				assertEquals(201010, channel.size());
				channel.truncate(130000);
				assertEquals(130000, channel.size());
				channel.close();
				// The first 130000 bytes still include the patch at 123456.
				assertArrayEquals(slice(data, 0, 130000), readAll(vault.getObject(id).newObjectChannel(AccessOption.READ)));
			} finally {
				vault.dispose();
			}
		}
	}

	/** Status of a live object; delete, forceful delete, and a second forceful delete answering 312. */
	@Test(timeout = 30000)
	public void statusAndDelete() throws Exception
	{
		Vault vault = open("arpc");
		try {
			MxsObject object = vault.createObject(), other = vault.createObject();
			// A freshly created object reports all four status flags as true.
			assertTrue(object.exists() && object.isOnline() && object.isIndexed() && object.hasReplicaCopy());
			object.delete();
			assertFalse(object.exists());
			other.deleteForcefully();
			assertFalse(other.exists());
			try {
				// After a forceful delete, the object remains as a tombstone, and deleting it
				// forcefully again fails with 312.
				other.deleteForcefully();
				fail("deleted a tombstone");
			} catch (IOException e) {
				assertEquals(312, Vault.getErrorCode(e));
			}
		} finally {
			vault.dispose();
		}
	}

	/** Offline, then online by writing the data back, and by destubbing. */
	@Test(timeout = 60000)
	public void offlineOnline() throws Exception
	{
		for (String protocol : PROTOCOLS) {
			Vault vault = open(protocol);
			try {
				byte[] data = data(100000, 12);
				MxsObject object = vault.getObject(null);
				OutputStream out = object.newOutputStream();
				out.write(data);
				out.close();
				// makeOffline stores the given application id under MXS_APPLICATION_ID.
				object.makeOffline("app1");
				assertFalse(object.isOnline());
				assertEquals("app1", object.getAttributeView().readString("MXS_APPLICATION_ID"));
				// makeOnline returns a stream into which the same data is written back; the object
				// reads online once it is closed.
				out = object.makeOnline();
				out.write(data);
				out.close();
				assertTrue(object.isOnline());
				assertArrayEquals(data, readAll(object.newObjectChannel(AccessOption.READ)));
				object.makeOffline(null);
				assertFalse(object.isOnline());
				// submitMakeOnline returns a non-null result, and the object reports online right
				// after it.
				assertNotNull(object.submitMakeOnline());
				assertTrue(object.isOnline());
			} finally {
				vault.dispose();
			}
		}
	}

	/** Random access through the Client: RAO, RAO with offsets, async handler, async driver, import and create from a byte source. */
	@Test(timeout = 60000)
	public void randomAccessThroughClient() throws Exception
	{
		Vault vault = open("arpc");
		try {
			// Reaches the lower-level Client behind the vault for the random-access APIs.
			Client client = Utils.getVaultClient(vault);
			byte[] data = data(300000, 15), patch = data(20000, 16);
			// A null id with "rw" creates a new object, whose id is available once it is closed.
			RandomAccessObject rao = client.getRandomAccessObject(null, "rw");
			rao.write(data, 0, 200000);
			rao.seek(200000);
			rao.write(data, 200000, 100000);
			rao.close();
			String id = rao.getObjectId();
			assertNotNull(id);
			rao = client.getRandomAccessObject(id, "rw");
			// Reading 30000 bytes from 250000 ends at 280000. The first patch write lands there,
			// the 1000-byte read moves the position to 282000, and the second write lands at
			// 282000, matching the two arraycopy calls.
			rao.seek(250000);
			byte[] b = new byte[30000];
			assertEquals(30000, rao.read(b));
			assertArrayEquals(slice(data, 250000, 30000), b);
			rao.write(patch, 0, 1000); // where the read stopped, then again after a read
			assertEquals(1000, rao.read(new byte[1000]));
			rao.write(patch, 1000, 1000);
			System.arraycopy(patch, 0, data, 280000, 1000);
			System.arraycopy(patch, 1000, data, 282000, 1000);
			// The 40 reads of 100 bytes total 4000 bytes, far below the 1000000-byte limit checked
			// after them.
			long received = ReadMetrics.getNumBytesReceived(); // reads after a write keep one reader, not one each
			rao.seek(0);
			for (int i = 0; i < 20; i++) {
				assertEquals(100, rao.read(ByteBuffer.allocate(100)));
			}
			// Twenty reads of 100 bytes from 0 leave the position at 2000, which is where this
			// write lands.
			rao.write(patch, 0, 10);
			System.arraycopy(patch, 0, data, 2000, 10);
			for (int i = 0; i < 20; i++) {
				assertEquals(100, rao.read(new byte[100]));
			}
			assertTrue(ReadMetrics.getNumBytesReceived() - received < 1000000);
			rao.close();

			RandomAccessObjectWithOffsets offsets = client.getRandomAccessObjectWithOffsets(id, "rw", null);
			// The 20000-byte write at 70000 lies inside the 60000 to 100000 range read back next.
			offsets.write(70000, patch);
			System.arraycopy(patch, 0, data, 70000, patch.length);
			b = new byte[40000];
			assertEquals(40000, offsets.read(60000, b));
			assertArrayEquals(slice(data, 60000, 40000), b);
			offsets.close();

			AsyncReadWriteHandler handler = client.getAsyncReadWriteHandler(id, "rw", null, 2);
			// Writes 100 patch bytes at 5000; the async read below starts at 1000 and covers them.
			handler.write(5000, patch, 0, 100);
			System.arraycopy(patch, 0, data, 5000, 100);
			final ByteArrayOutputStream got = new ByteArrayOutputStream();
			final CountDownLatch done = new CountDownLatch(1);
			handler.readAsync(1000, new AsyncReadCallback() {
				public void onReply(byte[] d) {
					got.write(d, 0, d.length);
				}

				// Only onError counts the latch down, so the test treats it as the end of the
				// async read.
				public void onError(IOException e) {
					done.countDown();
				}
			});
			assertTrue(done.await(20, TimeUnit.SECONDS));
			handler.close();
			// The read from 1000 must deliver exactly 2 * 65536 = 131072 bytes.
			assertArrayEquals(slice(data, 1000, 2 * 65536), got.toByteArray());

			AsyncRWDriver driver = client.getAsyncReadDriver(id, "r", null, 2);
			got.reset();
			long offset = 200000;
			// Each block's data is appended and the offset advances by its length, until a block
			// with null data ends the loop. Starting at 200000, that gives the last 100000 bytes
			// of the 300000-byte object.
			for (Block block; (block = driver.enqueueReadAndGetNext(offset)).data != null; offset += block.data.length)
				got.write(block.data, 0, block.data.length);
			driver.close();
			assertArrayEquals(slice(data, 200000, 100000), got.toByteArray());

			got.reset();
			// Importing from 290000 streams the last 10000 bytes into the sync's setNext.
			client.importObject(id, 290000, new SimpleByteSync(4096) {
				@Override
				public void setNext(byte[] d, int off, int len) {
					got.write(d, off, len);
				}
			});
			assertArrayEquals(slice(data, 290000, 10000), got.toByteArray());

			// a source stream that returns a short read before its end still gives the whole object
			id = client.createObject(new InputStreamByteSourceAdapter(new SequenceInputStream(
					new ByteArrayInputStream(data, 0, 1000), new ByteArrayInputStream(data, 1000, 29000))), null);
			// The object created from the byte source is reopened to check that all 30000 bytes
			// were stored.
			rao = client.getRandomAccessObject(id, "rw");
			b = new byte[30000];
			assertEquals(30000, rao.read(b));
			assertArrayEquals(slice(data, 0, 30000), b);
			rao.close();
		} finally {
			vault.dispose();
		}
	}
}
