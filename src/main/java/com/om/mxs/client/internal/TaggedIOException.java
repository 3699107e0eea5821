package com.om.mxs.client.internal;

import com.om.mxs.client.api.ErrorMapping;

import java.io.IOException;

/**
 * IOException with a tag
 */
public class TaggedIOException extends IOException {
	private static final long serialVersionUID = -7371710529611364355L;

	/** errno */
	private int _error;
	
	
	/**
	 * Create an IOException tagged with an error
	 * 
	 * @param error
	 */
	public TaggedIOException(int error) {
		super(ErrorMapping.getErrorMessage(error));
		_error = error;
	}
	
	/**
	 * Create an IOException tagged with an error and a cause
	 * 
	 * @param error
	 * @param cause
	 */
	public TaggedIOException(int error, Throwable cause) {
		// No cause has been set yet at this point, so the single initCause call is allowed.
		this(error);
		initCause(cause);
	}

	/**
	 * Create an IOException tagged with an error and a message
	 * 
	 * @param message
	 * @param error
	 */
	public TaggedIOException(String message, int error) {
		// The mapped text for the error comes first, then ". " and the caller's message.
		super(ErrorMapping.getErrorMessage(error)+". "+message);
		_error = error;
	}

	/**
	 * Create an IOException tagged with an error, a message and a cause
	 * 
	 * @param message
	 * @param error
	 * @param cause
	 */
	public TaggedIOException(String message, int error, Throwable cause) {
		this(message, error);
		initCause(cause);
	}
	
	/**
	 * Get error
	 * 
	 * @return	the error
	 */
	public int getError() {
		return _error;
	}
		
	@Override
	public String getMessage() {
		// The error code is appended to every message, e.g. "<mapped text>. <caller text> (error
		// 302)". Throwable.toString uses this message, so it also shows the code.
		return super.getMessage() + " (error " + _error + ")";
	}
	
	@Override
	public String toString() {
		return super.toString(); // the message already carries the error
	}
}
