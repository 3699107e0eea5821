/*
 * IOException that records a long offset, returned by getOffset; it carries no message or cause.
 */
package com.om.mxs.client.rao;

import java.io.IOException;

public class EndOfDataException extends IOException {
	private static final long serialVersionUID = 2478606552612440494L;
	private final long _offset;

	public EndOfDataException(long offset) {
		super();
		_offset = offset;
	}

	public long getOffset() {
		return _offset;
	}
}
