package com.om.mxs.client.japi;

/**
 * Enum used to specify object access options
 *
 */
public enum AccessOption {
	/** Create a new object */
	CREATE,
	/** Open object for writing */
	WRITE,
	/** Open object for reading */
	READ,
	/** Truncate object */
	TRUNCATE
}
