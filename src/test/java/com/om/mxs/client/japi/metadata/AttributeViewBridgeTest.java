/*
 * Checks that the attribute view of an object without id returns the string, long and text values
 * just written to it, through a vault whose address points at port 1.
 */
package com.om.mxs.client.japi.metadata;

import static org.junit.Assert.assertEquals;

import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.UserInfo;
import com.om.mxs.client.japi.Vault;

import org.junit.Test;

public class AttributeViewBridgeTest {

	/** An object without id stages its attributes in memory: no server is contacted. */
	@Test
	public void memoryViewReadsBackWhatWasWritten() throws Exception {
		// The five-argument UserInfo gives no protocol.
		Vault vault = MatrixStore.openVault(new UserInfo("127.0.0.1:1", "cluster1", "vault1", "admin", "admin"));
		try {
			ObjectTypedAttributeView view = vault.getObject(null).getAttributeView();
			view.writeString("s", "hello");
			view.writeLong("l", 42L);
			view.writeText("t", "some text");
			assertEquals("hello", view.readString("s"));
			assertEquals(42L, view.readLong("l"));
			assertEquals("some text", view.readText("t"));
		} finally {
			vault.dispose();
		}
	}
}
