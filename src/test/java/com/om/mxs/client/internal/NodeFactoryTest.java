package com.om.mxs.client.internal;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NodeFactoryTest {

	@Test
	public void splitsAddressWithAndWithoutPort() {
		assertArrayEquals(new String[] { "127.0.0.1", "5000" }, NodeFactory.splitAddress("127.0.0.1:5000"));
		assertArrayEquals(new String[] { "localhost", "0" }, NodeFactory.splitAddress("localhost"));
	}
}
