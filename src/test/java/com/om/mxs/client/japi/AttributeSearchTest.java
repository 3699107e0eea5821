/*
 * All tests but one share a single in-process server and one vault opened over "arpc". Both are
 * created once before the class runs and torn down after it. Because every test writes into the
 * same vault, the search test tags its objects with a random UUID, and the audit test filters by
 * start time, so each sees only its own data. userCapabilities starts its own server with
 * restricted caps and stops it in finally.
 */
package com.om.mxs.client.japi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.om.mxs.client.TestServer;
import com.om.mxs.client.japi.audit.AuditEntry;
import com.om.mxs.client.japi.audit.AuditEntryDescription;
import com.om.mxs.client.japi.audit.AuditSearchTerm;

import stubs.server.MxsServer;

/** Vault space, capabilities, attributes, the MXFS view, searches and audits against the server stand-in. */
public class AttributeSearchTest
{
	private static MxsServer _server;
	private static Vault _vault;

	@BeforeClass
	public static void start() throws Exception
	{
		_server = TestServer.start(null);
		// The vault stays open for the whole class and is shared by every test except
		// userCapabilities.
		_vault = MatrixStore.openVault(TestServer.userInfo(_server, "arpc"));
	}

	@AfterClass
	public static void stop()
	{
		// The vault is disposed before the server stops, so it closes while the server is still
		// listening.
		_vault.dispose();
		_server.stop();
	}

	/** The stand-in's quota (2^40) and the used space grown by the bytes written. */
	@Test(timeout = 30000)
	public void vaultSpace() throws Exception
	{
		// Read before the write; the check below depends on nothing else writing to the shared
		// vault between the two reads.
		long before = _vault.getAttributes().unallocatedSpace();
		MxsObject object = _vault.createObject();
		try (OutputStream out = _vault.getObject(object.getId()).newOutputStream()) {
			// Leaving the try block closes the stream, which commits the 100000 bytes before the
			// space is read again.
			out.write(new byte[100000]);
		}
		// 1L << 40 is 1099511627776 bytes.
		assertEquals(1L << 40, _vault.getAttributes().totalSpace());
		assertEquals(before - 100000, _vault.getAttributes().unallocatedSpace());
	}

	/** The server's caps; a delete without the capability is refused with 301. */
	@Test(timeout = 30000)
	public void userCapabilities() throws Exception
	{
		// Every capability except delete is granted, so the delete below must be refused.
		MxsServer server = TestServer.start("operation.write=yes;operation.read=yes;operation.delete=no;"
				+ "operation.update=yes;operation.search=yes");
		Vault vault = MatrixStore.openVault(TestServer.userInfo(server, "arpc"));
		try {
			UserCapabilities caps = vault.getUserCapabilities();
			// The order is write, read, delete, update, search, which gives true, true, false,
			// true, true for the caps string above.
			assertEquals(Arrays.asList(true, true, false, true, true),
					Arrays.asList(caps.canWrite(), caps.canRead(), caps.canDelete(), caps.canUpdate(), caps.canSearch()));
			try {
				// Creating is allowed because write=yes; only the delete fails.
				vault.createObject().delete();
				fail("deleted without the capability");
			} catch (IOException e) {
				// getErrorCode pulls the server's numeric code out of the IOException.
				assertEquals(301, Vault.getErrorCode(e));
			}
		} finally {
			// finally releases the vault and the extra server even when an assertion fails.
			vault.dispose();
			server.stop();
		}
	}

	/** Typed values back, list/set/iterator over several pages, a deleted key reads as 316. */
	@Test(timeout = 30000)
	public void attributeView() throws Exception
	{
		String id = _vault.createObject().getId();
		ObjectTypedAttributeView view = _vault.getObject(id).getAttributeView();
		view.writeString("s", "hello");
		view.writeBoolean("b", true);
		view.writeInt("i", -7);
		view.writeLong("l", 1L << 40);
		view.writeFloat("f", 2.5f);
		view.writeText("t", "some text");
		Set<String> keys = new HashSet<String>(Arrays.asList("s", "b", "i", "l", "f", "t"));
		// The 25 extra int keys bring the total to 31 attributes, so list, set and the iterator
		// have to span several pages.
		for (int k = 0; k < 25; k++) {
			view.writeInt("k" + k, k);
			keys.add("k" + k);
		}

		// The view is fetched again, so the reads below come from the server rather than from the
		// view that did the writing.
		view = _vault.getObject(id).getAttributeView();
		assertEquals("hello", view.readString("s"));
		assertTrue(view.readBoolean("b"));
		assertEquals(-7, view.readInt("i"));
		assertEquals(1L << 40, view.readLong("l"));
		// A delta of 0 demands the exact float value back.
		assertEquals(2.5f, view.readFloat("f"), 0f);
		assertEquals("some text", view.readText("t"));
		assertTrue(new HashSet<String>(view.list()).containsAll(keys));
		Map<String, Object> set = new HashMap<String, Object>();
		for (Attribute a : view.set())
			set.put(a.getKey(), a.getValue());
		// set() returns typed values, so k24 is the Integer 24.
		assertEquals(24, set.get("k24"));
		assertEquals("hello", set.get("s"));
		Set<String> iterated = new HashSet<String>();
		// With a page size of 7, the 31 keys take five pages: four full ones and a last page of 3.
		for (Iterator<Attribute> it = view.iterator(7); it.hasNext();)
			iterated.add(it.next().getKey());
		assertTrue(iterated.containsAll(keys));

		view.delete("s");
		try {
			view.readString("s");
			fail("read a deleted attribute");
		} catch (IOException e) {
			// 316 is the code for reading a key that no longer exists.
			assertEquals(316, Vault.getErrorCode(e));
		}
	}

	/** The MXFS file view maps name, parent, times, category and length. */
	@Test(timeout = 30000)
	public void mxfsFileView() throws Exception
	{
		// getObject(null) stages a new object. The attributes written here are stored when the
		// output stream is closed.
		MxsObject object = _vault.getObject(null);
		ObjectTypedAttributeView view = object.getAttributeView();
		view.writeString("MXFS_FILENAME", "report.txt");
		view.writeString("MXFS_PARENTOID", "parent-1");
		view.writeLong("MXFS_CREATION_TIME", 1000L);
		view.writeLong("MXFS_MODIFICATION_TIME", 2000L);
		view.writeLong("MXFS_ACCESS_TIME", 3000L);
		view.writeInt("MXFS_CATEGORY", 2);
		try (OutputStream out = object.newOutputStream()) {
			out.write(new byte[1234]);
		}
		MXFSFileAttributes file = _vault.getObject(object.getId()).getMXFSFileAttributeView().readAttributes();
		// size() is the 1234 bytes written, not an attribute, and fileKey() is the object id.
		assertEquals(Arrays.asList("report.txt", "parent-1", 1000L, 2000L, 3000L, 1234L, object.getId()),
				Arrays.asList(file.getName(), file.getParent(), file.creationTime(), file.lastModifiedTime(),
						file.lastAccessTime(), file.size(), file.fileKey()));
		// MXFS_CATEGORY 2 reads as a regular file, and 1 as a directory, as the folder below
		// shows.
		assertTrue(file.isRegularFile());
		assertFalse(file.isDirectory());

		MxsObject folder = _vault.createObject(new Attribute[] { new Attribute("MXFS_CATEGORY", 1) });
		assertTrue(folder.getMXFSFileAttributeView().readAttributes().isDirectory());
	}

	/** EQ on every value type, AND, OR, NOT and an Attribute, paged; exactly the matching ids. */
	@Test(timeout = 60000)
	public void searchObjects() throws Exception
	{
		// The random tag keeps objects made by other tests in the shared vault out of every search
		// below.
		String tag = UUID.randomUUID().toString();
		List<String> ids = new ArrayList<String>();
		// For object i, n is i, even is i % 2 == 0, big is i * 10^10 and name is item-i, with i
		// from 0 to 24.
		for (int i = 0; i < 25; i++)
			ids.add(_vault.createObject(new Attribute[] { new Attribute("tag", tag), new Attribute("n", i),
					new Attribute("even", i % 2 == 0), new Attribute("big", i * 10000000000L),
					new Attribute("name", "item-" + i) }).getId());
		SearchTerm byTag = SearchTerm.createSimpleTerm("tag", tag);
		SearchTerm even = SearchTerm.createSimpleTerm("even", true);

		// A page size of 10 makes the 25 matches arrive over three pages.
		assertEquals(new HashSet<String>(ids), _vault.searchObjects(byTag, 10));
		// AND with even=true leaves the 13 even indexes, returned in pages of 4.
		assertEquals(pick(ids, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24),
				_vault.searchObjects(SearchTerm.createANDTerm(new SearchTerm[] { byTag, even }), 4));
		// Each branch matches one object by a different value type: n=3 gives 3, big=170000000000
		// (17 * 10^10) gives 17, and name item-5 gives 5.
		SearchTerm or = SearchTerm.createORTerm(new SearchTerm[] { SearchTerm.createSimpleTerm("n", 3),
				SearchTerm.createSimpleTerm("big", 170000000000L), SearchTerm.createSimpleTerm("name", "item-5") });
		assertEquals(pick(ids, 3, 5, 17), _vault.searchObjects(SearchTerm.createANDTerm(new SearchTerm[] { byTag, or }), 2));
		Set<String> odd = new HashSet<String>();
		// NOT even within the tag leaves the 12 odd indexes, read through a paged iterator.
		for (Iterator<String> it = _vault.searchObjectsIterator(
				SearchTerm.createANDTerm(new SearchTerm[] { byTag, SearchTerm.createNOTTerm(even) }), 3); it.hasNext();)
			odd.add(it.next());
		assertEquals(pick(ids, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23), odd);
		// An Attribute used as the search term matches on its key and value, here only item-7.
		assertEquals(pick(ids, 7), _vault.searchObjects(new Attribute("name", "item-7"), 5));
		Iterator<String> it = _vault.searchObjectsIterator(new Attribute("tag", tag), 7);
		Set<String> all = new HashSet<String>();
		while (it.hasNext())
			all.add(it.next());
		assertEquals(new HashSet<String>(ids), all);
		// item-25 was never created, since i stops at 24, so the result is an empty set rather
		// than null.
		assertEquals(new HashSet<String>(), _vault.searchObjects(new Attribute("name", "item-25"), 5));
	}

	/** Audit entries in a time range, and matching EQ_IC, STARTS_WITH, ENDS_WITH and HAS terms. */
	@Test(timeout = 30000)
	public void audits() throws Exception
	{
		// The 20 ms sleeps on each side of mid put the first entry clearly before mid and the
		// other two clearly after it.
		long from = System.currentTimeMillis();
		audit("upload", "Report.TXT");
		Thread.sleep(20);
		long mid = System.currentTimeMillis();
		Thread.sleep(20);
		audit("download", "photo.jpg");
		audit("delete", "report.doc");

		// The lists are compared in order, so entries must come back in the order they were added.
		assertEquals(Arrays.asList("Report.TXT", "photo.jpg", "report.doc"), files(_vault.searchAudits(from)));
		// The range from..mid includes only the entry made before mid.
		assertEquals(Arrays.asList("Report.TXT"), files(_vault.searchAudits(from, mid)));
		assertEquals(Arrays.asList("photo.jpg", "report.doc"), files(_vault.searchAudits(mid)));
		// With the last argument true, "report.txt" matches "Report.TXT" regardless of case;
		// "report.doc" differs in its extension.
		assertEquals(Arrays.asList("Report.TXT"),
				files(_vault.searchAudits(from, AuditSearchTerm.isEqual("file", "report.txt", true))));
		// A case-sensitive HAS on "load" matches "upload" and "download" but not "delete".
		assertEquals(Arrays.asList("Report.TXT", "photo.jpg"),
				files(_vault.searchAudits(from, AuditSearchTerm.contains("action", "load", false))));
		assertEquals(Arrays.asList("photo.jpg", "report.doc"), files(_vault.searchAudits(from, AuditSearchTerm.or(
				new AuditSearchTerm[] { AuditSearchTerm.startsWith("file", "photo", false),
						AuditSearchTerm.endsWith("file", ".doc", false) }))));
		// Ignoring case, "REPORT" prefixes both report files, so NOT leaves only photo.jpg.
		assertEquals(Arrays.asList("photo.jpg"), files(_vault.searchAudits(from, AuditSearchTerm.not(
				AuditSearchTerm.startsWith("file", "REPORT", true)))));
	}

	private static void audit(String action, String file) throws IOException
	{
		// Each entry carries two props; files() later reads back "file".
		_vault.addAuditEntry(AuditEntryDescription.newBuilder().add("action", action).add("file", file).build());
	}

	/** The files of the entries, checking each entry's stamp. */
	private static List<String> files(Iterator<AuditEntry> it)
	{
		List<String> files = new ArrayList<String>();
		while (it.hasNext()) {
			AuditEntry e = it.next();
			// Each entry returned must carry a positive timestamp and a positive uid.
			assertTrue(e.getTimestamp() > 0 && e.getUid() > 0);
			files.add((String) e.getProps().get("file"));
		}
		return files;
	}

	/**
	 * Maps indexes of the creation order to the ids of those objects.
	 */
	private static Set<String> pick(List<String> ids, int... at)
	{
		Set<String> s = new HashSet<String>();
		for (int i : at)
			s.add(ids.get(i));
		return s;
	}
}
