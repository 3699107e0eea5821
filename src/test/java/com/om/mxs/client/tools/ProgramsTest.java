/*
 * Each test gets a new server, a vault opened over arpc for setup and checks, and a
 * password-bearing vault file t.vault in a fresh temporary folder. run starts a program in that
 * folder as a separate JVM and returns what it printed. Tests compare that output and the objects
 * the program left on the server, read through the test's own vault. tree and mxfs build
 * MXFS-style trees as plain objects with parent, name, category and trash attributes.
 */
package com.om.mxs.client.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.om.mxs.client.TestServer;
import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;

import stubs.server.MxsServer;

/** Runs the command-line programs as child processes against a fresh in-process server stand-in. */
public class ProgramsTest
{
	/**
	 * JUnit gives every test a new temporary root and removes it after the test.
	 */
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private MxsServer _server;
	private Vault _vault;
	private File _dir;

	@Before
	public void start() throws Exception
	{
		// The server starts first because the vault file needs its port.
		_server = TestServer.start(null);
		_vault = MatrixStore.openVault(TestServer.userInfo(_server, "arpc"));
		_dir = _tmp.getRoot();
		// The file name is relative: programs find it because run uses _dir as their working
		// directory.
		vaultFile(new File(_dir, "t.vault"), "arpc", true);
	}

	@After
	public void stop()
	{
		// The vault is disposed before the server it talks to is stopped.
		_vault.dispose();
		_server.stop();
	}

	@Test
	public void objectCreatorWritesSizedObject() throws Exception
	{
		// 200k is 200 * 1024 = 204800 bytes, and the expected content is all zeros.
		assertTrue(run(_dir, "tools.ObjectCreator", "--vaultfile=t.vault", "--size=200k").contains("Finished, took"));
		Iterator<String> ids = _vault.searchObjects(SearchTerm.createSimpleTerm("creator", "objectcreator"), 10).iterator();
		assertArrayEquals(new byte[204800], TestServer.readAll(_vault.getObject(ids.next()).newInputStream()));
		assertFalse(ids.hasNext());

		// A second object of 1000 bytes; sizes are sorted so the check does not rely on search
		// order.
		run(_dir, "tools.ObjectCreator", "--vaultfile=t.vault", "--size=1000");
		List<Integer> sizes = new ArrayList<Integer>();
		for (String id : _vault.searchObjects(SearchTerm.createSimpleTerm("creator", "objectcreator"), 10))
			sizes.add(TestServer.readAll(_vault.getObject(id).newInputStream()).length);
		Collections.sort(sizes);
		assertEquals(Arrays.asList(1000, 204800), sizes);
	}

	@Test
	public void updateAttributeReplacesValue() throws Exception
	{
		String id = _vault.createObject(new Attribute[] { new Attribute("owner", "bob") }).getId();
		run(_dir, "tools.UpdateAttribute", "--vaultfile=t.vault", "--oid=" + id, "--attr=owner=alice");
		assertEquals("alice", _vault.getObject(id).getAttributeView().readString("owner"));
		// A value that itself contains '=' is refused, and the stored value stays alice.
		assertTrue(run(_dir, "tools.UpdateAttribute", "--vaultfile=t.vault", "--oid=" + id, "--attr=owner=a=b").contains("Illegal val: a=b"));
		assertEquals("alice", _vault.getObject(id).getAttributeView().readString("owner"));
	}

	@Test
	public void listObjectsSkipsTrashAndReportsMissingVaultKey() throws Exception
	{
		String[] t = tree();
		// No --vaultfile is given; as the bad folder case below shows, the program reads the vault
		// file in its working directory.
		String out = run(_dir, "tools.ListObjects", "--oidonly=false", "--includeintrash=false");
		assertTrue(out.contains("oid=" + t[0] + ", attrs: {"));
		assertTrue(out.contains("MXFS_FILENAME=y.txt"));
		assertFalse(out.contains(t[4]));
		// The tree has 7 objects; leaving out old.txt, the only one in trash, gives 6.
		assertTrue(out.contains("Found Objects: 6"));
		out = run(_dir, "tools.ListObjects", "--oidonly=false", "--includeintrash=true");
		assertTrue(out.contains("oid=" + t[4] + ", attrs: {"));
		assertTrue(out.contains("Found Objects: 7"));

		File bad = _tmp.newFolder("bad");
		vaultFile(new File(bad, "b.vault"), "arpc", false);
		// b.vault lacks the password line, so the program reports it instead of connecting.
		assertTrue(run(bad, "tools.ListObjects").contains("Error:Invalid or missing property password in vault file"));
	}

	@Test
	public void listInTrashShowsTrashedOnly() throws Exception
	{
		String[] t = tree();
		String out = run(_dir, "tools.ListInTrash", "--oidonly=false");
		assertTrue(out.contains("oid=" + t[4] + ", attrs: {"));
		assertTrue(out.contains("MXFS_FILENAME=old.txt"));
		// Only old.txt has MXFS_INTRASH true, hence 1.
		assertTrue(out.contains("Found children: 1"));
	}

	@Test
	public void listChildrenListsAndFetchesAttributes() throws Exception
	{
		String[] t = tree();
		String out = run(_dir, "tools.ListChildren", "--cmd=list", "--path=/docs");
		assertTrue(out.contains("Children of: /docs (OID: " + t[0] + ")"));
		assertTrue(out.contains("oid=" + t[1] + ", attrs: {"));
		// /docs holds readme.txt, two sub folders and old.txt; the trashed old.txt is not counted,
		// so 3.
		assertTrue(out.contains("Found children: 3"));
		out = run(_dir, "tools.ListChildren", "--cmd=list", "--path=/docs", "--oidonly=true");
		// With oidonly each child is a bare id ended by a newline.
		assertTrue(out.contains("oid=" + t[1] + "\n"));
		assertTrue(out.contains("Found children: 3"));
		out = run(_dir, "tools.ListChildren", "--cmd=fetchattrs", "--path=/docs");
		assertTrue(out.contains("Listed: 3 children"));
		assertTrue(out.contains("OID: " + t[1] + ", tookMs: "));
		// The attributes are expected in name order, ending with the parent id.
		assertTrue(out.contains("MXFS_CATEGORY=2, MXFS_FILENAME=readme.txt, MXFS_INTRASH=false, MXFS_PARENTOID=" + t[0]));
		// A top-level folder with no children; fetchattrs must report 0 and print no exception.
		mxfs("", "empty", 1, false);
		out = run(_dir, "tools.ListChildren", "--cmd=fetchattrs", "--path=/empty");
		assertTrue(out.contains("Listed: 0 children"));
		assertFalse(out.contains("Exception"));
	}

	@Test
	public void pathMergerMergesIntoOlderFolder() throws Exception
	{
		String[] t = tree();
		String out = run(_dir, "tools.PathMerger", "--vaultfile=t.vault", "--path=/docs", "--checkonly");
		assertTrue(out.contains("CHECK ONLY. We would need to merge folder: sub at path: /docs"));
		assertEquals(t[3], _vault.getObject(t[6]).getAttributeView().readString("MXFS_PARENTOID"));

		assertTrue(run(_dir, "tools.PathMerger", "--vaultfile=t.vault", "--path=/docs").contains("Merge folder: sub at path: /docs"));
		// The real merge moves y.txt into the older sub1, sets sub2's trash flag and leaves sub1
		// out of trash.
		assertEquals(t[2], _vault.getObject(t[6]).getAttributeView().readString("MXFS_PARENTOID"));
		assertTrue(_vault.getObject(t[3]).getAttributeView().readBoolean("MXFS_INTRASH"));
		assertFalse(_vault.getObject(t[2]).getAttributeView().readBoolean("MXFS_INTRASH"));
	}

	@Test
	public void objectsDeleterDeletesThenReportsTombstone() throws Exception
	{
		String a = _vault.createObject().getId(), b = _vault.createObject().getId();
		String out = run(_dir, "tools.ObjectsDeleter", "--vaultfile=t.vault", "--oid=" + a + "," + b);
		assertTrue(out.contains("Deleted " + a) && out.contains("Deleted " + b));
		assertFalse(_vault.getObject(a).exists());
		// Deleting an already deleted id reports it as a tombstone.
		out = run(_dir, "tools.ObjectsDeleter", "--vaultfile=t.vault", "--oid=" + a);
		assertTrue(out.contains("Already a tombstone: " + a));
	}

	@Test
	public void objectUtilsFindsWithSrpcAndDeletesWithArpc() throws Exception
	{
		Attribute[] creator = { new Attribute("creator", "objectcreator") };
		String a = _vault.createObject(creator).getId(), b = _vault.createObject(creator).getId();
		// A third object with another creator value must not be found.
		_vault.createObject(new Attribute[] { new Attribute("creator", "other") });
		// s.vault uses srpc for the find; the delete below uses t.vault over arpc.
		vaultFile(new File(_dir, "s.vault"), "srpc", true);
		// ObjectUtils takes single-dash options and the search term as a bare name=value argument.
		String out = run(_dir, "utils.ObjectUtils", "-vaultfile=s.vault", "-op=find", "creator=objectcreator");
		// Splitting into lines matches whole ids rather than substrings.
		List<String> lines = Arrays.asList(out.split("\n"));
		assertTrue(lines.contains(a) && lines.contains(b));
		assertTrue(out.contains("Find operation finished with objects: 2"));

		// The input file lists only a, so b must survive the delete.
		Files.write(new File(_dir, "ids.txt").toPath(), (a + "\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(run(_dir, "utils.ObjectUtils", "-vaultfile=t.vault", "-op=delete", "-inputpath=ids.txt")
				.contains("Deleted objects: 1"));
		assertFalse(_vault.getObject(a).exists());
		assertTrue(_vault.getObject(b).exists());
	}

	/** An MXFS tree: docs, docs/readme.txt, docs/sub (older), docs/sub, docs/old.txt (in trash), x.txt and y.txt in the subs. */
	private String[] tree() throws Exception
	{
		String docs = mxfs("", "docs", 1, false), readme = mxfs(docs, "readme.txt", 2, false);
		String sub1 = mxfs(docs, "sub", 1, false);
		Thread.sleep(5); // a later creation time
		String sub2 = mxfs(docs, "sub", 1, false), old = mxfs(docs, "old.txt", 2, true);
		// Index map: 0 docs, 1 readme.txt, 2 sub1, 3 sub2, 4 old.txt, 5 x.txt in sub1, 6 y.txt in
		// sub2.
		return new String[] { docs, readme, sub1, sub2, old, mxfs(sub1, "x.txt", 2, false), mxfs(sub2, "y.txt", 2, false) };
	}

	private String mxfs(String parent, String name, int category, boolean inTrash) throws Exception
	{
		// An empty parent marks a top-level entry; the callers pass category 1 for folders and 2
		// for files. Returns the new object's id.
		return _vault.createObject(new Attribute[] { new Attribute("MXFS_PARENTOID", parent), new Attribute("MXFS_FILENAME", name),
				new Attribute("MXFS_CATEGORY", category), new Attribute("MXFS_INTRASH", inTrash) }).getId();
	}

	private void vaultFile(File f, String protocol, boolean withPassword) throws Exception
	{
		// Writes one key=value per line; without the password line the file yields the missing
		// password error.
		String s = "cluster=" + TestServer.CLUSTER + "\naddresses=127.0.0.1:" + _server.getPort() + "\nvault=" + TestServer.VAULT
				+ "\nuser=" + TestServer.USER + "\nprotocol=" + protocol + "\n" + (withPassword ? "password=" + TestServer.PASSWORD : "");
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs com.om.mxs.client.CLS in dir, at most 60 s; returns what it printed. */
	private static String run(File dir, String cls, String... args) throws Exception
	{
		// Uses the running JVM's java binary and class path, so the child sees the same classes as
		// the test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.om.mxs.client." + cls));
		cmd.addAll(Arrays.asList(args));
		// The output file lives in dir and goes away with the temporary folder.
		File out = File.createTempFile("out", ".txt", dir);
		// stderr is merged into the file, so error messages appear in the returned text.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		// After 60 s the child is killed and the test fails with whatever it had printed.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(cls + " did not finish: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		}
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}
}
