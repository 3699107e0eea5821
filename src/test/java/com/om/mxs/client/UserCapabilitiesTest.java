/*
 * Checks how UserCapabilities reads a semicolon-separated key=value string: "yes" grants an
 * operation, while "no" or an absent key denies it, and a null string grants nothing.
 */
package com.om.mxs.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserCapabilitiesTest
{
	@Test
	public void yesAllowsWhileNoAndMissingKeysForbid()
	{
		UserCapabilities c = new UserCapabilities("operation.write=yes;operation.delete=no");
		assertTrue(c.canWrite());
		assertFalse(c.canDelete());
		// There is no operation.read key, so reading is denied.
		assertFalse(c.canRead());
	}

	@Test
	public void nullStringAllowsNothing()
	{
		UserCapabilities c = new UserCapabilities(null);
		assertFalse(c.canWrite() || c.canRead() || c.canDelete() || c.canUpdate() || c.canSearch());
	}
}
