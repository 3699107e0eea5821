package com.om.mxs.client.japi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Handle used to provide an InputStream derivate that supports cancel, close, read and related methods.
 *
 */
public abstract class MxsInputStream extends InputStream implements Cancellable {
		/**
		 * Cancels a stream.
		 */
		@Override
		public abstract void cancel() throws IOException;

  		/**
  		 * Closes the input stream.
  		 */
  		@Override
		public abstract void close() throws IOException;		
		
        /**
         * Marks the current position in this stream. A subsequent call to
         * the <code>reset</code> method repositions this stream at the last
         * marked position so that subsequent reads re-read the same bytes.
         * <p>
         * The <code>readlimit</code> arguments tells this input stream to
         * allow that many bytes to be read before the mark position gets
         * invalidated.
         * <p>
         * The general contract of <code>mark</code> is that, if the method
         * <code>markSupported</code> returns <code>true</code>, the stream somehow
         * remembers all the bytes read after the call to <code>mark</code> and
         * stands ready to supply those same bytes again if and whenever the method
         * <code>reset</code> is called. However, the stream is not required to
         * remember any data at all if more than <code>readlimit</code> bytes are
         * read from the stream before <code>reset</code> is called.
         * <p>
         * The <code>mark</code> method of <code>InputStream</code> does
         * nothing.
         * 
	     * @param      readlimit   the maximum limit of bytes that can be read before
	     *                         the mark position becomes invalid.
         * 
         * @see        java.io.InputStream#reset()
         */
		@Override
		public abstract void mark(int readlimit);

	    /**
	     * Tests if this input stream supports the <code>mark</code>
	     * and <code>reset</code> methods. Whether or not <code>mark</code> and
	     * <code>reset</code> are supported is an invariant property of a
	     * particular input stream instance. The <code>markSupported</code> method
	     * of <code>InputStream</code> returns <code>false</code>.
	     *
	     * @return  <code>true</code> if this stream type supports the
	     *          <code>mark</code> and <code>reset</code> method;
	     *          <code>false</code> otherwise.
	     * @see     java.io.InputStream#mark(int)
	     * @see     java.io.InputStream#reset()
	     */
		@Override
		public abstract boolean markSupported();

	    /**
	     * Reads the next byte of data from the input stream. The value byte is
	     * returned as an <code>int</code> in the range 0 to 255. If no byte is
	     * available because the end of the stream has been reached, the value
	     * -1 is returned. This method blocks until input data is available, the
	     * end of the stream is detected, or an exception is thrown.
	     *
	     * <p> A subclass must provide an implementation of this method.
	     *
	     * @return     the next byte of data, or <code>-1</code> if the end of the
	     *             stream is reached.
	     * @exception  IOException  if an I/O error occurs.
	     */
		@Override
		public abstract int read() throws IOException;

	    /**
	     * Reads some number of bytes from the input stream and stores them into
	     * the buffer array <code>b</code>. The number of bytes actually read is
	     * returned as an integer.  This method blocks until input data is
	     * available, end of file is detected, or an exception is thrown.
	     *
	     * <p> If the length of <code>b</code> is zero, then no bytes are read and
	     * <code>0</code> is returned; otherwise, there is an attempt to read at
	     * least one byte. If no byte is available because the stream is at end of
	     * file, the value <code>-1</code> is returned; otherwise, at least one
	     * byte is read and stored into <code>b</code>.
	     *
	     * <p> The first byte read is stored into element <code>b[0]</code>, the
	     * next one into <code>b[1]</code>, and so on. The number of bytes read is,
	     * at most, equal to the length of <code>b</code>.  Let <i>k</i> be the
	     * number of bytes actually read; these bytes will be stored in elements
	     * <code>b[0]</code> through <code>b[</code><i>k</i><code>-1]</code>,
	     * leaving elements <code>b[</code><i>k</i><code>]</code> through
	     * <code>b[b.length-1]</code> unaffected.
	     *
	     * <p> The <code>read(b)</code> method for class <code>InputStream</code>
	     * has the same effect as: <pre><code> read(b, 0, b.length) </code></pre>
	     *
	     * @param      b   the buffer into which the data is read.
	     * @return     the total number of bytes read into the buffer, or
	     *             <code>-1</code> if there is no more data because the end of
	     *             the stream has been reached.
	     * @exception  IOException If the first byte cannot be read for any reason
	     * other than the end of the file, if the input stream has been closed, or
	     * if some other I/O error occurs.
	     * @exception  NullPointerException If <code>b</code> is <code>null</code>.
	     * @see        java.io.InputStream#read(byte[], int, int)
	     */
		@Override
		public abstract int read(byte[] b) throws IOException;

	    /**
	     * Reads up to <code>len</code> bytes of data from the input stream into
	     * the array <code>b</code>, starting at offset <code>off</code>.
	     *
	     * @param      b     the buffer into which the data is read.
	     * @param      off   the start offset in array <code>b</code>.
	     * @param      len   the maximum number of bytes to read.
	     * @return     the total number of bytes read into the buffer, or
	     *             <code>-1</code> if the end of the stream has been reached.
	     * @exception  IOException  if an I/O error occurs.
	     */
		@Override
		public abstract int read(byte[] b, int off, int len) throws IOException;

	    /**
         * Repositions this stream to the position at the time the
         * <code>mark</code> method was last called on this input stream.
         * <p>
         * The general contract of <code>reset</code> is:
         * <p>
         * <ul>
         * <li> If the method <code>markSupported</code> returns
         * <code>true</code>, then:
         *     <ul><li> If the method <code>mark</code> has not been called since
         *           the stream was created, or the number of bytes read from the
         *           stream since <code>mark</code> was last called is larger
         *           than the argument to <code>mark</code> at that last call,
         *           then an <code>IOException</code> might be thrown.
         *
         *     <li> If such an <code>IOException</code> is not thrown, then the
         *          stream is reset to a state such that all the bytes read since the
         *          most recent call to <code>mark</code> (or since the start of the
         *          file, if <code>mark</code> has not been called) will be resupplied
         *          to subsequent callers of the <code>read</code> method, followed by
         *          any bytes that otherwise would have been the next input data as of
         *          the time of the call to <code>reset</code>.</ul>
         *
         * <li> If the method <code>markSupported</code> returns
         * <code>false</code>, then:
         *     <ul><li> The call to <code>reset</code> may throw an
         *          <code>IOException</code>.
         *
         *     <li> If an <code>IOException</code> is not thrown, then the stream
         *          is reset to a fixed state that depends on the particular type of the
         *          input stream and how it was created. The bytes that will be supplied
         *          to subsequent callers of the <code>read</code> method depend on the
         *          particular type of the input stream.</ul></ul>
         * <p>
         * The method <code>reset</code> for class <code>InputStream</code>
         * does nothing except throw an <code>IOException</code>.
         * 
	     * @exception  IOException  if this stream has not been marked or if the
	     *               mark has been invalidated.
         * 
         * @see        java.io.InputStream#mark(int)
         * @see        java.io.IOException
         */
		@Override
		public abstract void reset() throws IOException;

	    /**
	     * Skips over and discards <code>n</code> bytes of data from this input
	     * stream. The <code>skip</code> method may, for a variety of reasons, end
	     * up skipping over some smaller number of bytes, possibly <code>0</code>.
	     * This may result from any of a number of conditions; reaching end of file
	     * before <code>n</code> bytes have been skipped is only one possibility.
	     * The actual number of bytes skipped is returned.
	     *
	     * @param      n   the number of bytes to be skipped.
	     * @return     the actual number of bytes skipped.
	     * @exception  IOException  if the stream does not support seek,
	     *                          or if some other I/O error occurs.
	     */
		@Override
		public abstract long skip(long n) throws IOException;		
}
