/*
 * Writes an object's data to a server inside an open RPC write transaction and, on close, finishes
 * the transaction with a digest of what was written. Every write first feeds a DigestCalculator at
 * a byte offset. It is then cut into packets of at most MAX_PACKET_SIZE bytes, each sent with
 * rpcWrite_2 under the transaction id and cookie. An offset of -1 means a sequential write at the
 * tracked _currentOffset, while an explicit offset goes to send(long, ...), which this class
 * rejects. close picks its command handling from the open mode and, for creating modes, takes the
 * object id the server returns.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsWrite;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.ExceptionUtils;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

public class InternalObjectOutputStream extends ObjectOutputStream {

    private final static Logger _logger = Logger.getLogger(InternalObjectOutputStream.class.getName());
    /**
     * Maximum size for sending single packets to the server.
     */
    protected final static int MAX_PACKET_SIZE = 128 * 1024;
    //5 minutes as default
    private final static int DEF_RETRY_MAX_TIME_SECS = 300;
    /**
     * Seconds the close command may keep retrying. setTimeout replaces the 300-second default.
     */
    private int retryMaxTimeSecs = DEF_RETRY_MAX_TIME_SECS;
    private final WorkPermit _permit;
    protected final mxsInt64 _transactionId;
    //TODO use an enum here....!!!
    private final int _mode;
    private final Params _params;
    protected final mxsrpcClient _worker;
    protected final mxsBytes _cookie;
    private final String _ip;
    private final DigestCalculator _dc;
    /**
     * Not final because close replaces it with the server-assigned id in creating modes.
     */
    private String _objectId;
    private final CommandExecutor _executor;
    private final WorkNode _node;
    private boolean _closed = false;

    //FIXME this should be contained into the digest calculator...
    private long _currentOffset;

    //FIXME separate create from append mode...
    InternalObjectOutputStream(String objectId, long offset, mxsrpcClient rpcClient,
            WorkPermit permit, long transactionId, int mode, Params params,
            CommandExecutor executor, WorkNode node) {
        _objectId = objectId;
        _permit = permit;
        _params = params;
        _executor = executor;
        _transactionId = new mxsInt64(transactionId);
        _mode = mode;
        _node = node;
        _worker = rpcClient;
        //TODO move authentication to the place where we get access to the worker
        _ip = _node.getAddresses();
        _cookie = _permit.authenticate();

        // Sequential writes and their digest updates start at this position.
        _currentOffset = offset;

        //configure the digest calculator
        _dc = DigestCalculator.getCalculator(_params.get("digest"));
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are written, as a one-byte array.
        write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // -1 selects a sequential write at the current offset.
        write(-1, b, off, len);
    }

    /**
     * Write data into the stream, samed as the other calls but
     * don't follow an ordering write and actually specify the offset
     * for the write.
     *
     * @param offset
     * @param b
     * @param off
     * @param len
     * @throws IOException
     */
    public void write(long offset, byte[] b, int off, int len) throws IOException {
        if (_worker == null || _closed) {
            throw new IOException("Stream closed");
        }

        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        //compute the stream digest
        if (offset == -1) {
            // The digest is updated before sending, so it already covers data whose send then
            // fails. Sequential example: at offset 0, writing 100 bytes digests at 0 and moves the
            // offset to 100.
            _dc.update(_currentOffset, b, off, len);
            _currentOffset += len;
        } else {
            _dc.update(offset, b, off, len);
            // An explicit write also moves the sequential position: writing 10 bytes at 5000 makes
            // the next sequential write start at 5010.
            _currentOffset = offset + len;
        }

        doSend(offset, b, off, len);
    }

    // Splits the data into packets of at most MAX_PACKET_SIZE bytes
    private void doSend(long offset, byte[] b, int off, int len) throws IOException {
        try {
            // Full packets are sent first and any remainder last. 300 KiB goes as 128, 128 and 44
            // KiB, while exactly 256 KiB goes as two full packets with no tail.
            if (len > MAX_PACKET_SIZE) {
                do {
                    sendArray(offset, b, off, MAX_PACKET_SIZE);
                    off += MAX_PACKET_SIZE;
                    len -= MAX_PACKET_SIZE;
                    // A sequential offset stays -1, and an explicit one advances by each packet
                    // sent.
                    if (offset != -1) {
                        offset = offset + MAX_PACKET_SIZE;
                    }
                } while (len >= MAX_PACKET_SIZE);
                if (len > 0) {
                    sendArray(offset, b, off, len);
                }
            } else {
                sendArray(offset, b, off, len);
            }
        } catch (Exception e) {
            ExceptionUtils.checkAndRethrowAsUnexpected(e);
        }
    }

    private void sendArray(long offset, byte[] b, int off, int len) throws IOException {
        if (offset == -1) {
            send(b, off, len);
        } else {
            send(offset, b, off, len);
        }
    }

    protected void send(byte[] b, int off, int len) throws IOException {
        resMxsWrite result = null;
        try {
            // One RPC per packet, carrying only the slice off..off+len of b.
            result = _worker.rpcWrite_2(_transactionId, new mxsBytes(b, off, len), _cookie);
        } catch (OncRpcException ex) {
            TaggedIOException ioe = new TaggedIOException(MxsErrors.MXSERR_CONNECTIONBROKEN);
            ioe.initCause(ex);
            _logger.log(Level.INFO, "Exception during write operation: " + ioe.getMessage());
            throw ioe;
        }

        if (result == null) {
            throw new TaggedIOException(MxsErrors.MXSERR_BADTRANSMISSION);
        }

        // A non-zero server code is thrown unchanged inside a TaggedIOException.
        if (result.value.error.value.value != 0) {
            throw new TaggedIOException(result.value.error.value.value);
        }

        // A partial write is not retried: any count other than len is reported as an unexpected
        // result.
        if (result.value.numWritten.value != len) {
            _logger.log(Level.WARNING, "Server returned written: " + result.value.numWritten.value + " but expected: " + len);
            throw new TaggedIOException(MxsErrors.MXSERR_UNEXPECTEDRESULT);
        }
    }

    protected void send(long offset, byte[] b, int off, int len) throws IOException {
        // Positional writes are not available in this class. Being protected, it can be overridden
        // by a subclass; here the exception reaches doSend's catch.
        throw new RuntimeException("Operation not supported");
    }

    // TODO update this and don't throw IOException for other reasons that the user should care.
    @Override
    public synchronized void close() throws IOException {
        _logger.log(Level.FINE, "Closing write stream with tx = {0}", _transactionId.value);
        if (_closed) {
            return;
        }

        // The checksum covers every byte fed to the digest calculator by earlier writes, at the
        // positions recorded there.
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _transactionId.value, getChecksum(), _cookie.value, _node);
        // Execution parameters are built from retryMaxTimeSecs, as last set by setTimeout.
        CommandExecutor.ExecutionParams ep = CommandExecutor.ExecutionParams.defaultIgnoringServerBusyWithTimeout(retryMaxTimeSecs);
        // Creating modes, and read-write random access with an empty object id, produce a new
        // object whose id is read back from the command. This test must come before the next
        // branch, which also matches OPEN_RAO_RW.
        if (_mode == Constants.OPEN_WRITE_CREATE || _mode == Constants.OPEN_MAKE_ONLINE || _mode == Constants.OPEN_WRITE_CREATE_LINKED || (_mode == Constants.OPEN_RAO_RW && _objectId.isEmpty())) {
            _executor.executePartial(cmd, _permit, ep);
            // update the object id here....
            _objectId = cmd.getValidOid();
        } else if (_mode == Constants.OPEN_WRITE_UPDATE || _mode == Constants.OPEN_RAO_R || _mode == Constants.OPEN_RAO_RW) {
            _executor.executePartial(cmd, _permit, ep);
        } else if (_mode == Constants.OPEN_WRITE_TRUNCATE || _mode == Constants.OPEN_MAKE_OFFLINE) {
            // no close command is sent in these modes
        } else {
            // An unknown mode throws before _closed is set, so the stream stays open.
            throw new RuntimeException("Unexpected mode: " + _mode);
        }
        // Reached only after the command succeeds or is skipped. A throwing command leaves the
        // stream open for another close or cancel.
        _closed = true;

        _logger.log(Level.FINE, "Closed output stream, objectId: {0}", _objectId);
    }

    /**
     * Set a timeout value for the internal calls to the SG.
     * This method is somehow a weak contract, which is accessed using casting.
     */
    @Override
    public void setTimeout(long miliseconds) {
        // Milliseconds are truncated to whole seconds and clamped to int. For example 90500 gives
        // 90, a negative value gives 0, and anything over Integer.MAX_VALUE seconds gives
        // Integer.MAX_VALUE.
        long secs = (miliseconds / 1000);
        int timeout = 0;
        if (miliseconds < 0) {
            timeout = 0;
        } else {
            timeout = (secs > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) secs;
        }
        retryMaxTimeSecs = timeout;
    }

    protected byte[] getChecksum() {
        // TODO sign the digest for saveguards XXX extra size
        return _dc.digest();
    }

    @Override
    public synchronized void cancel() throws IOException {
        if (_closed) {
            return;
        }

        // Cancels under the current object id and transaction. As with close, _closed is set only
        // if the command returns.
        Command cmd = new CancelStreamCmd(_objectId, _transactionId.value, _cookie.value);
        _executor.executePartial(cmd, _permit);

        _logger.log(Level.FINE, "Object creation cancelled");
        _closed = true;
    }

    protected mxsBytes getCookie() {
        return _cookie;
    }

    @Override
    public String getObjectId() {
        return _objectId;
    }

    public long get_transactionId() {
        return _transactionId.value;
    }

    public String getIP() {
        return _ip;
    }
}
