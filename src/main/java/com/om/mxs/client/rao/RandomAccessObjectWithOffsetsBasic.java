/*
 * Provides random access to a remote object where each read and write call carries its own offset,
 * so no position or spare bytes are kept between calls. Reads request 64 KiB or 128 KiB per RPC
 * and copy only as many bytes as the caller asked for. Writes send chunks of at most 128 KiB and
 * feed _wdc, whose digest close sends. close runs with executor params that ignore a busy server
 * and then takes over the object id the command reports. cancel and close share the permit,
 * transaction id and cookie with the RPC calls.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CONNECTIONBROKEN;
import static com.om.mxs.client.api.MxsErrors.MXSERR_EOF;

import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.mem.BufferManager;
import com.om.mxs.client.mem.BufferManagerFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsPacket;
import com.om.mxs.client.utils.DigestCalculator;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ByteArrayPoolManager;
import org.acplt.oncrpc.OncRpcException;

/**
 * Basic implementation of random access to an object using explicit offsets.
 *
 */
class RandomAccessObjectWithOffsetsBasic implements RandomAccessObjectWithOffsets 
{

	private static final Logger _logger = Logger.getLogger(RandomAccessObjectWithOffsetsBasic.class.getName());
    /**
     * 64 KiB is the smallest read request; 128 KiB is the larger read request and the largest
     * write chunk.
     */
    private static final int BLOCK_SIZE_64K = 64 * 1024, 
    						 BLOCK_SIZE_128K = 128 * 1024;

    /**
     * Supplies temporary arrays for ByteBuffer writes; every array taken is given back in a
     * finally block.
     */
    private final BufferManager         _bm = BufferManagerFactory.getUniversalStatic();
                                        
    private final mxsInt64              _txid;
    private final mxsrpcClient          _mxsrpcClient;
    private final mxsBytes              _cookie;
    private final WorkPermit            _permit;
    private final CommandExecutor       _ce;
    private final Params                _params;
    private final DigestCalculator      _rdc, _wdc;
    private final WorkNode              _node;

	private String 						_objectId;

    /**
     * Constructor
     * 
     */
    RandomAccessObjectWithOffsetsBasic(mxsrpcClient rpcclient, String objectId, long txid, Params params, 
    		WorkPermit permit, byte [] cookie, CommandExecutor ce, WorkNode node) 
    {
        _objectId = objectId;
        _params = params;
        _ce = ce;
        _node = node;
        if(rpcclient == null){
            throw new NullPointerException("rpcClient is null, txid " + txid);
        }
        _txid = new mxsInt64(txid);
        _mxsrpcClient = rpcclient;
        _cookie = new mxsBytes(cookie);
        _permit = permit;
        String digestName = _params.get("digest");
        _rdc = DigestCalculator.getCalculator(digestName);
        // Both calculators come from the same digest name; write updates _wdc, and close sends
        // _wdc's digest.
        _wdc = DigestCalculator.getCalculator(digestName);
    }

    @Override
    public void cancel () throws IOException 
    {
    	_logger.fine("Cancelling transaction " + _txid.value + " to: " + _objectId);
    	Command cmd = new CancelStreamCmd(_objectId, _txid.value, _cookie.value);
    	_ce.executePartial(cmd, _permit);
    	_logger.fine("Random access cancelled to object: " + _objectId);
    }
 	
    @Override
	public void close() throws IOException 
    {
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txid.value, _wdc.digest(), _cookie.value, _node);
        // The close command runs with the executor's default params that ignore a busy server.
        CommandExecutor.ExecutionParams ep = CommandExecutor.ExecutionParams.defaultIgnoringServerBusy();
        _ce.executePartial(cmd, _permit, ep);
        // After close, getObjectId returns the id the close command reports as valid.
        _objectId = cmd.getValidOid();
	}

    @Override
	public void flush() throws IOException 
    {
        // Do nothing
	}

    @Override
	public int read(long offset, byte [] data) throws IOException 
	{
		return read(offset, data, 0, data.length);
	}
	
	@Override
	public int read(long offset, byte[] data, int off, int len) throws IOException 
	{
		long offsetToUse = offset;
		
		int dataOff = off, toRead;
		int numRead = 0, remain;
		boolean eof = false;
		
		remain = len;
		while (remain > 0) 
		{
			// Example: remain 100 requests 65536 bytes, and remain 200000 requests 131072; the
			// copy below then trims to remain.
			toRead = remain > BLOCK_SIZE_64K ? BLOCK_SIZE_128K : BLOCK_SIZE_64K;			
			resMxsPacket result = readFromRpc(offsetToUse, toRead);
			byte []readBuf = result.value.value;
			
			// Reply bytes beyond remain are dropped, not kept, because every call passes its own
			// offset.
			int toCopy = readBuf.length < remain ? readBuf.length : remain;
			System.arraycopy(readBuf, 0, data, dataOff, toCopy);
			remain -= toCopy;
			numRead += toCopy;
			dataOff += toCopy;
			// The next request starts right after the bytes actually copied, so a short reply is
			// followed by a read at the correct offset.
			offsetToUse += toCopy;

			// EOF is checked after copying, so data carried in an EOF reply is still returned.
			eof = (result.error.value.value == MXSERR_EOF);
			if(eof)
			{
				_logger.log(Level.FINE, "EOF reached with position now: {0}", offsetToUse);
				break;
			}
		}
		// -1 is returned only when EOF came before any byte was copied.
		if(eof && numRead == 0) 
		   numRead = -1;
		return numRead;
	}

   
	@Override
	public int read(long offset, ByteBuffer bb) throws IOException 
	{
        int bytesRead = 0;
        boolean eof;
    	long offsetToUse = offset;

        while (bb.remaining() > 0) 
        {
            int toRead = bb.remaining() > BLOCK_SIZE_64K ? BLOCK_SIZE_128K : BLOCK_SIZE_64K;
            resMxsPacket result = readFromRpc(offsetToUse, toRead);
            byte []readBuf = result.value.value;

            // toCopy is clamped to remaining(), so put cannot overflow; that is why an overflow is
            // treated as a programming error.
            int toCopy = readBuf.length < bb.remaining() ? readBuf.length : bb.remaining();
            try 
            {
            	bb.put(readBuf, 0, toCopy);
            } 
            catch (BufferOverflowException e) 
            {
                throw new RuntimeException("Programmer's error: read data too big to fit into buffer. Read " + readBuf.length + 
                		" bytes " + " but expected to fill: " + bb.remaining(), e);
            }
            finally
            {
                // The reply array goes back to the RPC library's pool whether put succeeded or
                // not, so readBuf must not be used after this.
                ByteArrayPoolManager.returnBlock(readBuf);
                readBuf = null;
            }

            bytesRead += toCopy;
            offsetToUse += toCopy;
            

            eof = (result.error.value.value == MXSERR_EOF);
            // An EOF reply with no data on the first round reports -1; otherwise the byte count is
            // returned.
            if (eof && bytesRead == 0) {
                bytesRead = -1;
            }
            
            if (eof)
            {
                if(_logger.isLoggable(Level.FINE)) _logger.fine("Got EOF, offset is: " +offsetToUse + ", return number of bytes read: " + bytesRead);
                break;
            }
        }
        return bytesRead;
	}
    
    /**
     * Allows read randomly from random blocks in RPC
     * 
     * @param offset - offset where to read data
     * @param len - lengt to read
     * @return read value
     * @throws TaggedIOException
     */
    private resMxsPacket readFromRpc(long offset, int len) throws TaggedIOException 
    {
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Reading " + len + " bytes at offset " + offset);

		resMxsPacket result;
        // Perform read operation
        try 
        {
        	// Uses the caller's offset directly. OncRpcException maps to CONNECTIONBROKEN,
        	// IOException or a null reply to BADTRANSMISSION, and any other non-success, non-EOF
        	// code is thrown as is.
        	result = _mxsrpcClient.rpcARaoRead_2(_txid, new mxsInt64(offset), new mxsUInt32(len), _cookie);
        } catch (OncRpcException e) {
            _logger.warning("RAO: OncRpcException = " + e.getMessage());
            TaggedIOException ex = new TaggedIOException(MXSERR_CONNECTIONBROKEN);
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            _logger.warning("RAO: IOException = " + e.getMessage());
            TaggedIOException ex = new TaggedIOException(MXSERR_BADTRANSMISSION);
            ex.initCause(e);
            throw ex;
        }
        
        if (result == null) {
            _logger.warning("Result of the read operation is null");
            throw new TaggedIOException(MXSERR_BADTRANSMISSION);
        }
        
        // 0 is success, 309 is end of data
        if (result.error.value.value != 0 && result.error.value.value != MXSERR_EOF) {
            _logger.warning("RAO: unexpected error = " + result.error.value.value);
            throw new TaggedIOException(result.error.value.value);
        }

        return result;
    }
	
    @Override
    public void setLength(long length) throws IOException {
        try {
            _mxsrpcClient.rpcTruncate_2(_txid, new mxsInt64(length), _cookie);
        } catch (OncRpcException e) {   
        	// A transport failure here is tagged BADTRANSMISSION, while the writes below tag it
        	// CONNECTIONBROKEN.
        	throw new TaggedIOException("Could not truncate: " + _objectId + " to size: " + length + ", transport layer error", 
            		 MXSERR_BADTRANSMISSION, e);
        }
    }
       
	@Override
	public void write(long offset, byte [] data) throws IOException {
		write(offset, data, 0, data.length);
	}

	@Override
	public void write(long offset, byte [] data, int off, int len) throws IOException {
		// The digest is updated once for the whole range, with its offset, before any chunk is
		// sent.
		_wdc.update(offset, data, off, len);
		int remain = len;
        while (remain > 0) {
            // Example: len 300000 sends 131072, 131072, then 37856 bytes.
            int nextBlock = remain >= BLOCK_SIZE_128K ? BLOCK_SIZE_128K : remain;
        	try {
                _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(offset), new mxsBytes(data, off, nextBlock), _cookie);
                // offset, off and remain advance only after a chunk is sent; a failure throws out
                // of the loop.
                offset += nextBlock;
                off += nextBlock;
                remain -= nextBlock;                
            } catch (OncRpcException e) {
                throw new TaggedIOException("Could not send data, tx: " + _txid.value, MXSERR_CONNECTIONBROKEN, e);
            }
        };
	}

	@Override
	public void write(long offset, ByteBuffer bb) throws IOException {
		int rem, len;
		
        while((rem = bb.remaining()) > 0) {
			len = rem >= BLOCK_SIZE_128K ? BLOCK_SIZE_128K : rem; 
    		// Only the first len bytes of the taken array are filled, hashed and sent.
    		byte [] buf = _bm.take(len);
    		bb.get(buf, 0, len);
			// Each chunk updates the digest with its own offset, so the digest sees the same
			// ranges as the RPCs.
			_wdc.update(offset, buf, 0, len);
	        try {
                _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(offset), new mxsBytes(buf, 0, len), _cookie);
            } catch (OncRpcException e) {
            	throw new TaggedIOException("Could not send data, tx: " + _txid.value, MXSERR_CONNECTIONBROKEN, e);
            } finally {
            	// The array is returned even when the send fails.
            	_bm.give(buf);
            }
            // The ByteBuffer's position was already advanced by get, so only the object offset
            // needs to move here.
            offset += len;
        }
	}
	
	@Override
	public String getObjectId() {
		return _objectId;
	}
}
