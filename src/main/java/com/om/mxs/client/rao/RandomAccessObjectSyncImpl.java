/*
 * Provides stream-style random access to a remote object over RPC, with one current position that
 * seek sets and that reads and writes advance. Reads ask for at most 64 KiB per RPC at that
 * position. Reply bytes that do not fit the caller's array or buffer are kept as a spare, and the
 * next read hands them out first; seek throws them away. Writes feed the digest calculator with
 * position and data, then send chunks of at most 64 KiB. close sends that digest with the close
 * command and takes over the object id the command reports, while cancel and close both run
 * through the command executor with the shared permit, transaction id and cookie.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_CONNECTIONBROKEN;
import static com.om.mxs.client.api.MxsErrors.MXSERR_EOF;
import static com.om.mxs.client.api.MxsErrors.MXSERR_INVALIDPARAMETER;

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

import org.acplt.oncrpc.OncRpcException;

/**
 * Implementation, gives randomized access to an object. 
 *
 */
class RandomAccessObjectSyncImpl implements RandomAccessObject {

	private static final Logger _logger = Logger.getLogger(RandomAccessObjectSyncImpl.class.getName());

    /**
     * Upper bound on bytes requested by one read RPC and on bytes sent by one write RPC.
     */
    private static final int BLOCK_SIZE = 64 * 1024;

    private final mxsInt64 				_txid;
    private final mxsrpcClient 			_mxsrpcClient;
    private final mxsBytes 				_cookie;
    private final WorkPermit	 		_permit;
    private final CommandExecutor 		_ce;
    private final Params				_params;
    private final DigestCalculator		_dc;
    private final WorkNode				_node;

	private String 						_objectId;
    /**
     * Object offset used by the next read or write RPC. It moves by the bytes returned or sent,
     * not by the bytes handed to the caller, so while a spare is held it is ahead of what the
     * caller has consumed.
     */
    private long 						_objectPointer = 0;
    /**
     * Set by seek and cleared after each read RPC; it is only read by the log message in
     * readFromRpc.
     */
    private boolean						_seekAsked = false;
    /**
     * Last RPC reply that did not fit the caller's destination; bytes from _spareOff to its end
     * are still undelivered. It is null when nothing is pending, and _spareOff is then 0.
     */
    private byte[]						_spare = null;
    private int							_spareOff = 0;

    /**
     * Constructor
     * 
     */
    RandomAccessObjectSyncImpl(String objectId, long txid, Params params, mxsrpcClient rpcclient, WorkPermit permit, byte [] cookie, CommandExecutor ce, WorkNode node) {
        _params = params;
        _ce = ce;
        _node = node;
        // A null client is rejected before the remaining fields are assigned, so no half-built
        // accessor escapes.
        if(rpcclient == null){
            String msg = "rpcClient is null, txid " + txid;
            _logger.warning(msg);            
            throw new NullPointerException(msg);
        }
        _objectId = objectId;
        _txid = new mxsInt64(txid);
        _mxsrpcClient = rpcclient;
        _cookie = new mxsBytes(cookie);
        _permit = permit;
        
        // The digest name from the params picks the calculator that write updates and close reads.
        String checksumName = _params.get("digest");
        _dc = DigestCalculator.getCalculator(checksumName);
    }

    /**
     * Cancel operation
     * 
     */
    @Override
    public void cancel () throws IOException {
    	_logger.fine("Cancelling transaction " + _txid.value + " to: " + _objectId);
    	Command cmd = new CancelStreamCmd(_objectId, _txid.value, _cookie.value);
    	// Runs as a partial execution under the same permit that close uses.
    	_ce.executePartial(cmd, _permit);
    	_logger.fine("Random access cancelled to object: " + _objectId);
    }
    
    /**
     * Close connection
     * 
     */
	@Override
	public void close () throws IOException {
        // The digest sent covers everything passed to write through _dc up to this call.
        CloseWithDigestCmd cmd = CommandFactory.newCloseWithDigest(_objectId, _txid.value, _dc.digest(), _cookie.value, _node);
        _ce.executePartial(cmd, _permit);
        // After close, getObjectId returns the id the close command reports as valid, which can
        // differ from the one given to the constructor.
        _objectId = cmd.getValidOid();
	}


    /**
     * Flush operation, does nothing
     * 
     */
	@Override
	public void flush() throws IOException {
	}

    /**
     * Returns object identifier
     * 
     * @return the new object id.
     */
    @Override
    public String getObjectId () {
        return _objectId;
    }
    
    /**
     * Read single byte from current position
     * 
     */
	@Override
	public int read() throws IOException {
		byte []bytes = new byte [1];
		int read = read(bytes, 0, bytes.length);
		if(read == -1) return -1;
		// Masking maps the byte into 0..255, so a data byte 0xFF returns 255 and cannot be
		// mistaken for the -1 end marker.
		return bytes [0] & 0xFF;
	}

    /**
     * Puts data read to buffer
     * 
     */
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

    /**
     * Puts data read from buffer from/to specified offset to data and length
     * 
     */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		byte [] readBuf;
		
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Read " + len + " bytes into array of size: " + b.length + " and off: " + off);

		int dstOff = off;
		int toRead, toCopy;
		int numRead = 0, remain;
		boolean eof = false;
		
		// Pending spare bytes are served first, without an RPC.
		if(_spare != null) {
			if(_logger.isLoggable(Level.FINE)) _logger.fine("Have spare bytes with size: " + _spare.length);

			// Example: spare of 100 bytes, _spareOff 40, len 30 gives toCopy 30 and _spareOff 70,
			// and the method returns 30 with no RPC.
			toCopy = _spare.length - _spareOff;
			if(len < toCopy) {
				toCopy = len;
			}
			System.arraycopy(_spare, _spareOff, b, dstOff, toCopy);
			dstOff += toCopy;
			_spareOff += toCopy;
			
			// Check whether bytes are left in spare
			if(_spareOff < _spare.length) {
				// Nothing more to read
				return toCopy;
			} else {
				// Copied all of the spare, no more spare
				_spare = null;
				_spareOff = 0;
			}
	
			// The spare was fully drained; its bytes count toward the result and the rest of len
			// is filled by RPC reads.
			numRead = toCopy;
		}

		remain = len - numRead;
		while (remain > 0) {
			if(_logger.isLoggable(Level.FINE)) _logger.fine("Read while remain is " + remain);

			// Example: remain 150000 requests 65536 bytes now, and later rounds request the rest.
			toRead = remain > BLOCK_SIZE ? BLOCK_SIZE : remain;			
			resMxsPacket result = readFromRpc(toRead);
			readBuf = result.value.value;
			// The pointer moves by the whole reply, including any part that becomes the spare.
			_objectPointer += readBuf.length;
			_seekAsked = false;

			// An EOF reply can still carry data; that data is copied before the loop stops.
			eof = (result.error.value.value == MXSERR_EOF);
			if(_logger.isLoggable(Level.FINE)) _logger.fine("Got " + readBuf.length + " bytes from RPC, now position is: " + _objectPointer + ", EOF? " + eof);

			// Copy read buffer to supplied array
			toCopy = readBuf.length;
			// Space is measured up to the end of b; when the reply is longer, the bytes from
			// toCopy onward stay in _spare for the next read.
			if(b.length - dstOff < toCopy) {
				toCopy = b.length - dstOff;
				_spare = readBuf;
				_spareOff = toCopy;
				if(_logger.isLoggable(Level.FINE)) _logger.fine("Keep as spare from offset: " + _spareOff + ", so bytes: " + (_spare.length - _spareOff));
			}
			System.arraycopy(readBuf, 0, b, dstOff, toCopy);
			dstOff += toCopy;
			remain -= toCopy;
			numRead += toCopy;
			// A spare means the destination is full, so no further RPC is issued.
			if(_spare != null){
				break;
			}				
			
			if(eof) {
				if(_logger.isLoggable(Level.FINE)) _logger.fine("EOF reached with position now: " +_objectPointer);
				break;
			}
		}
		// -1 is returned only when EOF was seen and no byte was delivered, counting spare bytes.
		if(eof && numRead == 0) {
			numRead = -1;
		}
		return numRead;
	}
	
    /**
     * Puts data read to ByteBuffer, returns length read
     * 
     */
	@Override
	public int read(ByteBuffer b) throws IOException {
		byte [] readBuf;
		
        int bytesRead = 0, toCopy;
        boolean eof = false;
        
        // First check spare
        if(_spare != null) {
			if(_logger.isLoggable(Level.FINE)) _logger.fine("Have spare bytes with size: " + _spare.length);

			// Same spare handling as the array read, but bounded by the buffer's remaining space.
			toCopy = _spare.length - _spareOff;
			if(b.remaining() < toCopy) {
				toCopy = b.remaining();
			}
			b.put(_spare, _spareOff, toCopy);
			bytesRead += toCopy;
			_spareOff += toCopy;
			
			// Spare check
			if(_spareOff < _spare.length) {
				// Nothing more to do, some bytes were left in spare
				return toCopy;
			} else {
				// All of the spare consumed, just empty
				_spare = null;
				_spareOff = 0;
			}
		}
		
        // Then read from RPC
        while (b.remaining() > 0) {
            int toRead = b.remaining() > BLOCK_SIZE ? BLOCK_SIZE : b.remaining();
            resMxsPacket result = readFromRpc(toRead);
            readBuf = result.value.value;
            _objectPointer += readBuf.length;
            _seekAsked = false;

            if(_logger.isLoggable(Level.FINE))
                _logger.fine("Just read bytes: " + readBuf.length + ", offset changed to: " + _objectPointer);

            // An EOF reply that carries bytes takes this branch, so the loop issues one more read
            // and ends on the following empty EOF reply.
            if (readBuf.length > 0) {
            	// Last case, will copy all to buffer, but some may be left so store
            	boolean keepSpare = false;
            	toCopy = readBuf.length;
            	// When the reply exceeds the remaining space, only what fits is put, and the rest
            	// becomes the spare.
            	if(b.remaining() < toCopy) {
            		toCopy = b.remaining();
            		keepSpare = true;
            	} 
                try {
                	b.put(readBuf, 0, toCopy);
                    bytesRead += readBuf.length;
                    
                    if(keepSpare) {
                    	_spare = readBuf;
                    	_spareOff = toCopy;

                    	// Finish the loop, will break here
                    }    
                } catch (BufferOverflowException e) {
                    _logger.warning("Read " + readBuf.length + " bytes " + " but expected to fill: " + b.remaining());
                    // A BufferOverflowException from put is turned into an IOException.
                    throw new IOException("Read data too big to fit into buffer", e);
                }
            } else if (result.error.value.value == MXSERR_EOF) {
                // read reached end of data
                if (bytesRead == 0) {
                    // -1 is reported only when EOF arrives with an empty reply and no bytes were
                    // read before.
                    bytesRead = -1;
                }
                
                if(_logger.isLoggable(Level.FINE)) {
                	_logger.fine("Got EOF, offset is: " +_objectPointer + ", return number of bytes read: " + bytesRead);
                }
                
                eof = true;
            }
            if (eof) {
                break;
            }
            
            // If wrote to spare, then nothing to do anymore
            if(_spare != null) {
            	// A stored spare means the buffer was filled, so the loop ends here.
            	break;
            }
        }
        return bytesRead;
	}
    
    /**
     * Allows read randomly from random blocks in RPC
     * 
     * @param len - lengt to read
     * @return read value
     * @throws TaggedIOException
     */
    private resMxsPacket readFromRpc(int len) throws TaggedIOException {
		// Reads len bytes at _objectPointer without moving it; callers advance the pointer by the
		// reply length. OncRpcException maps to CONNECTIONBROKEN, IOException or a null reply to
		// BADTRANSMISSION, and any error other than success or EOF is thrown with its own code.
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Reading " + len + " bytes at offset " + _objectPointer + ", with seek? " + _seekAsked);

		resMxsPacket result;
        // Perform read operation
        try {
            result = _mxsrpcClient.rpcAReadAt_2(_txid, new mxsInt64(_objectPointer), new mxsUInt32(len), _cookie);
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

    /**
     * Moves to position in the file
     * 
     * @param offset - offset to go to
     */
    @Override
    public void seek(long offset) throws IOException {
        // A negative offset fails with an IOException whose cause is a TaggedIOException carrying
        // INVALIDPARAMETER.
        if(offset < 0){
            throw new IOException("Seek to negative offset not possible: " + offset, 
            		new TaggedIOException(MXSERR_INVALIDPARAMETER));
        }
        // Any non-negative offset is accepted; no RPC is made until the next read or write.
        _objectPointer = offset;
        _seekAsked = true;
        // The spare holds bytes from the old position, so it must be dropped or the next read
        // would return data from the wrong place.
        _spare = null;
        _spareOff = 0;
    }

    /**
     * Get position in the file
     * 
     * @return current position in file
     */
    @Override
	public long getPos() {
        return _objectPointer;
    }
	
    /**
     * Truncates the object to the given length
     */
    @Override
    public void setLength(long length) throws IOException {
        try {
            _mxsrpcClient.rpcTruncate_2(_txid, new mxsInt64(length), _cookie);
        } catch (OncRpcException e) {            
            // An OncRpcException is reported as CONNECTIONBROKEN with the cause attached.
            throw new TaggedIOException(MXSERR_CONNECTIONBROKEN, e);
        }
    }
   
	@Override
	public void write(int b) throws IOException {
		// Only the low 8 bits of b are written.
		write(new byte [] {(byte)b});
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The digest is updated with the starting position before any RPC is sent.
		_dc.update(_objectPointer, b, off, len);
		
		// First check no other params and len is smaller than whole buffer
        if(off == 0 && len == b.length && len <= BLOCK_SIZE){
            // Expect to execute only 1 write
            try {
                // A whole array of at most BLOCK_SIZE goes out in one RPC without copying into a
                // block array.
                _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(_objectPointer), new mxsBytes(b), _cookie);
            } catch (OncRpcException e) {
                throw new TaggedIOException(MXSERR_CONNECTIONBROKEN, e);
            }
            _objectPointer += b.length;
        } else {
        	int remain = len, offNow = off;
        	// One 64 KiB array is reused for every full block. Example: off 0, len 150000 sends
        	// 65536, 65536, then an 18928-byte tail.
        	byte [] data = new byte [BLOCK_SIZE];
        	while(remain >= BLOCK_SIZE) {
        		System.arraycopy(b, offNow, data, 0, BLOCK_SIZE);
                try {
                    _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(_objectPointer), new mxsBytes(data), _cookie);
                } catch (OncRpcException e) {
                    throw new TaggedIOException(MXSERR_CONNECTIONBROKEN, e);
                }
                offNow += BLOCK_SIZE;
                // The pointer moves only after a block is sent, so on failure it stays at the
                // start of the block that failed.
                _objectPointer += BLOCK_SIZE;
                remain -= BLOCK_SIZE;
        	}
        	if(remain > 0) {
        		// The tail gets an array of exactly remain bytes, so the RPC sends no padding.
        		data = new byte [remain];
        		System.arraycopy(b, offNow, data, 0, remain);
                try {
                    _mxsrpcClient.rpcARaoWrite_2(_txid, new mxsInt64(_objectPointer), new mxsBytes(data), _cookie);
                } catch (OncRpcException e) {
                    throw new TaggedIOException(MXSERR_CONNECTIONBROKEN, e);
                }
                _objectPointer += remain;
        	}
        }
	}
}
