/*
 * Adapts a client ObjectInputStream to the MxsInputStream type by forwarding each read, skip,
 * mark, reset, available, cancel and close call to the one wrapped stream and returning its result
 * unchanged. Every IOException the wrapped stream throws is passed to ExceptionUtils.wrap, and the
 * result is thrown instead, so callers see that form rather than the raw exception. The mark and
 * markSupported methods declare no IOException and forward with no wrapping.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.ObjectInputStream;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;

/**
 * This class represents a channeled/characters stream of data for retrieval from a MXS server.
 * 
 *
 */
class MxsInputStreamImpl extends MxsInputStream {
	/**
	 * Set once by the constructor and never checked for null; if it is null, the first forwarded
	 * call fails with a NullPointerException rather than an IOException.
	 */
	private ObjectInputStream ois;

	MxsInputStreamImpl(ObjectInputStream ois) {
		this.ois = ois;
	}

        /**
         * {@inheritDoc} 
         */
	@Override
	public void cancel() throws IOException {
		try {
			ois.cancel();
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

        /**
         * {@inheritDoc} 
         */	
	@Override
	public int read() throws IOException {
		try {
			return ois.read();
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}
		
        /**
         * {@inheritDoc} 
         */		
	@Override
	public int read(byte[] b) throws IOException {
		try {
			return ois.read(b);
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

        /**
         * {@inheritDoc} 
         */	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			return ois.read(b, off, len);
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}	

	
	/*
         * {@inheritDoc} 
         */
	@Override
	public int available() throws IOException {
		try {
			return ois.available();
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	/*
         * {@inheritDoc} 
         */
	@Override
	public void close() throws IOException {
		try {
			ois.close();
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}	
	}

	/*
         * {@inheritDoc} 
         */
	@Override
	public void mark(int readlimit) {
		// There is no try block here because mark declares no checked exception, so any runtime
		// failure from the wrapped stream propagates as it is.
		ois.mark(readlimit);
	}

	/*
         * {@inheritDoc} 
         */
	@Override
	public boolean markSupported() {
		return ois.markSupported();
	}		
   
	/*
         * {@inheritDoc} 
         */
	@Override
	public void reset() throws IOException {
		try {
			ois.reset();
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}	
	}

	/*
         * {@inheritDoc} 
         */
	@Override
	public long skip(long n) throws IOException {
		try {
			return ois.skip(n);
		} catch (IOException e) {
			throw ExceptionUtils.wrap(e);
		}
	}		
}
