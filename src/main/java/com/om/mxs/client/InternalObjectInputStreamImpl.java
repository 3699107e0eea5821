/*
 * Reads an object's data from a server through an open RPC read transaction. Each read call issues
 * exactly one rpcRead_2 with the transaction id and the authentication cookie fetched at
 * construction, then copies whatever the server returns into the caller's array. close sends a
 * CloseReadCmd and cancel a CancelStreamCmd through the command executor with the same permit.
 * Both are synchronized and share the _closed flag, so only the first of them to complete sends
 * anything.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseReadCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsBytes;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

class InternalObjectInputStreamImpl extends InternalObjectInputStream {

    private static final Logger _logger = Logger.getLogger(InternalObjectInputStream.class.getName());
    private final String _objectId;
    private final WorkPermit _permit;
    private final mxsInt64 _transactionId;
    private final mxsrpcClient _worker;
    private final mxsBytes _cookie;
    private final CommandExecutor _ce;
    private boolean _closed = false;

    InternalObjectInputStreamImpl(String objectId, WorkNode node, WorkPermit permit,
            long transactionId, CommandExecutor ce) {
        _objectId = objectId;
        _permit = permit;
        _ce = ce;
        _transactionId = new mxsInt64(transactionId);
        _worker = node.get_rpcclient();
        // Authenticates once, and the same cookie goes with every read, close and cancel.
        _cookie = _permit.authenticate();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read() throws IOException {
        byte[] bytes = new byte[1];
        int read = read(bytes, 0, bytes.length);
        if (read == -1) {
            return -1;
        } else {
            // Masking returns 0–255, so a data byte of -1 is not mistaken for end of stream.
            return bytes[0] & 0xFF;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException("Array cannot be null");
        }
        if (off < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        if (_worker == null) {
            throw new TaggedIOException(MxsErrors.MXSERR_CLOSEDOBJECT);
        }

        resMxsBytes result = null;
        try {
            // Asks for up to len bytes. The server may return fewer, and the count actually copied
            // is what this method returns.
            result = _worker.rpcRead_2(_transactionId, new mxsUInt32(len), _cookie);
        } catch (OncRpcException ex) {
            _logger.log(Level.FINE, "ReadCmd: OncRpcException = " + ex.getMessage());
            // RPC protocol failures are reported as a broken connection and plain I/O failures as
            // a bad transmission; each keeps the original exception as its cause.
            TaggedIOException ioe = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
            ioe.initCause(ex);
            throw ioe;
        } catch (IOException ioe) {
            _logger.log(Level.FINE, "ReadCmd: IOException = " + ioe.getMessage());
            TaggedIOException eioe = new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION);
            eioe.initCause(ioe);
            throw eioe;
        }

        if (result == null) {
            throw new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION);
        }

        // Only success and the end-of-data code are accepted. Any other server code is thrown
        // unchanged inside a TaggedIOException.
        if (result.value.error.value.value != 0
                && result.value.error.value.value != MxsErrors.MXSERR_EOF) {
            _logger.log(Level.FINE, "ReadCmd: unexpected error = " + result.value.error.value.value);
            throw new TaggedIOException(result.value.error.value.value);
        }
        byte[] bytes = result.value.buffer.value;
        int numRead = bytes.length;

        // Guards against the server returning more bytes than fit in b from off onward.
        if (off + numRead > b.length) {
            throw new IOException("Read data too big to fit into buffer");
        }

        // 309 signals the end of the object data
        if (result.value.error.value.value == MxsErrors.MXSERR_EOF) {
            // At end of data a non-empty final chunk is still delivered, and only an empty one
            // becomes -1. For instance a 10-byte tail returns 10, and the following call gets 0
            // bytes and returns -1.
            if (numRead > 0) {
                System.arraycopy(bytes, 0, b, off, numRead);
            } else if (numRead == 0) {
                numRead = -1;
            } else {
                throw new TaggedIOException(MxsErrors.MXSERR_UNEXPECTEDRESULT);
            }
        } else {
            System.arraycopy(bytes, 0, b, off, numRead);
        }

        return numRead;
    }

    @Override
    public synchronized void close() throws IOException {
        if (_closed) {
            return;
        }

        CloseReadCmd cmd = new CloseReadCmd(_objectId, _transactionId.value, _cookie);
        _ce.executePartial(cmd, _permit);
        // Set only after the command returns, so a close whose command throws leaves the stream
        // open and can be called again.
        _closed = true;
    }

    @Override
    public synchronized void cancel() throws IOException {
        if (_closed) {
            return;
        }

        Command cmd = new CancelStreamCmd(_objectId, _transactionId.value, _cookie.value);
        _ce.executePartial(cmd, _permit);

        _logger.log(Level.FINE, "Object creation cancelled");
        _closed = true;
    }

    @Override
    public long get_transactionId() {
        return _transactionId.value;
    }
}
