/*
 * Adapts a client ObjectOutputStream to the MxsOutputStream type by forwarding each write, flush,
 * cancel and close call to the one wrapped stream, in the order the caller makes them. Any
 * IOException from the wrapped stream is handed to ExceptionUtils.wrap, and its result is thrown
 * in its place, so callers of every method here see that form instead of the raw exception. No
 * buffering or state is kept beyond the wrapped reference, so bytes reach it exactly as the caller
 * passes them.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.ObjectOutputStream;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;

/**
 * This class represents a channeled/characters stream of data for storage on a MXS server.
 * 
 * 
 */
class MxsOutputStreamImpl extends MxsOutputStream {
        /**
         * Assigned only by the constructor and not checked; a null value surfaces as a
         * NullPointerException from the first forwarded call, not as a wrapped IOException.
         */
        private ObjectOutputStream oos;

        /**
        * Creates a new MxsOutputStreamImpl object wrapping the supplied output stream.
        * 
        * @param oos The {@link ObjectOutputStream} to which data is written
        */
        MxsOutputStreamImpl(ObjectOutputStream oos) {
            this.oos = oos;
        }

        /**
         * {@inheritDoc} 
         */        
        @Override
        public void cancel() throws IOException {
            try {
                oos.cancel();
            } catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void write(int b) throws IOException {
            try {
                oos.write(b);
            }
            catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /*
         * {@inheritDoc} 
         */
        @Override
        public void close() throws IOException {
            try {
                oos.close();
            }
            catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /*
         * {@inheritDoc} 
         */
        @Override
        public void flush() throws IOException {
            try {
                oos.flush();
            }
            catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }

        /*
         * {@inheritDoc} 
         */        
        @Override
        public void write(byte[] b) throws IOException {
            try {
                oos.write(b);
            }
            catch (IOException e) {
                throw ExceptionUtils.wrap(e);
            }
        }
        
        /*
         * {@inheritDoc} 
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            try {
                // Offset and length are forwarded unchecked, so any range error comes from the
                // wrapped stream and is wrapped like other IOExceptions only if it is one.
                oos.write(b, off, len);
            }
            catch (IOException e){
                    throw ExceptionUtils.wrap(e);
            }           
        }
}
