/*
 * Converts arbitrary exceptions into IOException for callers that declare only that type.
 */
package com.om.mxs.client.utils;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;

import java.io.IOException;

public class ExceptionUtils {
	
	public static void checkAndRethrowAsUnexpected(Exception e) throws IOException {
		//just pass IO Exceptions
		if(e instanceof IOException) {
			throw (IOException)e;
		}
		// Anything other than an IOException is tagged as an unexpected result, with the original
		// as cause.
		throw new TaggedIOException(MxsErrors.MXSERR_UNEXPECTEDRESULT, e);
	}
	
	
	public static IOException wrap(Exception e) {
		// A TaggedIOException is rewrapped in a plain IOException carrying the same message, with
		// the tagged one as cause.
		if(e instanceof TaggedIOException) {
			IOException wrapped = new IOException(e.getMessage());
			wrapped.initCause(e);
			return wrapped;
		}
		if(e instanceof IOException) {
			return (IOException)e;
		} else {
			IOException wrapped = new IOException(e.getMessage());
			wrapped.initCause(e);
			return wrapped;
		}
	}
}
