/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.om.mxs.client;

public class CouldNotDecodeAttribute extends RuntimeException {
	private static final long serialVersionUID = -8141150403637852542L;

	public CouldNotDecodeAttribute(String msg) {
		super(msg);
	}

}
