package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsPacket;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.stubs.resMxsAWriteStatus;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * Class handles writting an object to the server in single network request model.
 * There is only one direction of communication - client sends request to the
 * server containing object data and server replies with status whenever client
 * asks for it (using a packet number). Server tracks the data streamed by
 * client and sends information which packets were lost and should be resent.
 */
class OneWaySender { 

	/** Java logger */
	private static final Logger _logger = Logger.getLogger(OneWaySender.class.getName());

	/** max number of retries on resending data */
	private static final int MAX_RETRIES = 4;
	/** how long client waits before next retry */
	private static final int RETRY_EVERY_MS = 4000;

	/** RPC raw client */
	private final mxsrpcClient _rpcclient;

	/** tags network operation */
	private final mxsInt64 _transId;

	/** used to cluster request from one client */
	private final mxsBytes _cookie;
	
	/** how many requests keep in cache locally to be able to resend if required by server */
	private final int _cacheSize;

	/** id of the last packet sent */
	private long _lastSentPacketId = -1;
	/** number of packets sent in this batch */
	private int _sentInBatch = 0;

	/** one packet cache */
	private final PacketCache _cache;


	/** how many times there was an attempt to resend data in this operation */
	private int _retry;
	/** which packetId was requested last time by server */
	private long _lastRequested = -1;
	/** was this stream closed after a success operation? */
	private boolean _closed;

	OneWaySender(mxsrpcClient rpcclient, long transId, mxsBytes cookie) {
		// By default the last 64 packets are kept for resending.
		this(64, rpcclient, transId, cookie);
	}
	
	private OneWaySender(int cacheSize, mxsrpcClient rpcclient, long transId, mxsBytes cookie) {
		this._cacheSize = cacheSize;
		this._rpcclient = rpcclient;
		this._transId = new mxsInt64(transId);
		this._cookie = cookie;
		this._cache = new PacketCache(_cacheSize);
	}

	void write(byte[] b) throws IOException {
		
		// The packet is cached before it is sent, so it can be resent if the server asks for it.
		final mxsPacket packet = _cache.put(b);
		
		sendPacket(packet);
	}


	/** Used only in close() method */
	private void checkStatusAndResendCont() throws IOException {
		
		// Retries are counted per close. The loop ends on an OK status or on an exception from
		// checkStatusAndResend. With MAX_RETRIES 4 and a 4000 ms wait, a server that stays busy
		// fails after four waits, about 16 s.
		_retry = 0;
		while(!checkStatusAndResend()) {
			try {
				_logger.log(Level.WARNING, "Sender got false status for tx: "+ _transId.value);
				Thread.sleep(RETRY_EVERY_MS);
			} catch (InterruptedException e) {
				// Restore the interrupt flag so callers still see the interruption.
				Thread.currentThread().interrupt();
				final IOException ex = new IOException("Operation interupted");
				ex.initCause(e);
				throw ex;
			}
		}
	}


	/** Checks if on the server everything looks OK? */
	private boolean checkStatusAndResend() throws IOException {

		boolean result = false; // status not OK by default

		final resMxsAWriteStatus serverStatus = getStatusFromTheServer();
		if(serverStatus == null || serverStatus.value == null) {
			final String msg = "Invalid (null) response from the server";
			logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
		}

		final int error = serverStatus.value.error.value.value;
		if(error == 0) {
			// Success needs the server to expect exactly the packet after the last one sent. Any
			// other id with no error means the two sides disagree, and the write fails.
			if(serverStatus.value.requestPacketId.value == _lastSentPacketId + 1) {
				result = true;
			}
			else {
				final String msg = "Server requested for packet "+ serverStatus.value.requestPacketId.value +" with NO_ERROR. API was expecting "+
						"reply with: "+ (_lastSentPacketId+1);
				logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
			}
		}
		else {
			//server reported an error; on BUSY try to resend the packets it asks for
			_logger.log(Level.WARNING, "Error from the server: "+ error);
			// Only BUSY is recoverable; every other error code throws here.
			if(error == MxsErrors.MXSERR_SERVERBUSY) {
				_logger.log(Level.WARNING, "Server busy error: "+ error);
			}
			else {
				final String msg = "Unexpected error on the server on status check: "+ error;
				logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
			}
			
			//this part of code is reached only if error has BUSY status
			{
				//resending code path
				if(_retry >= MAX_RETRIES) {
					final String msg = "Write operation failed. Maximum number of retries exceeded: "+ _retry;
					logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
				}
				// Counted before any resend. The fifth BUSY in a row throws, after four rounds.
				_retry++;
				
				final long reqId = serverStatus.value.requestPacketId.value;
				// -1 means nothing needs resending; the status stays false, so the caller waits
				// and asks again.
				if(reqId == -1) {
					//no packets are requested
				}
				else {
					_logger.log(Level.FINE, "Requested to resend from packet: "+ reqId);
					// Requested ids must not go backwards within this sender; an older request
					// than the previous one breaks the transaction.
					if(reqId < _lastRequested) {
						final String msg = "Transaction "+ _transId.value + " broken. "+
								"Server asked for old packet: "+ reqId + ". Expected at least: "+ _lastRequested;
						logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
					}
					// If the cache no longer holds the requested packet, the data cannot be resent
					// and the transaction fails.
					mxsPacket packet = _cache.get(reqId);
					if(packet == null) {
						final String msg = "Transaction "+ _transId.value + " broken. "+
								"Could not find requested packet: "+ reqId;
						logAndThrow(msg, MxsErrors.MXSERR_BADTRANSMISSION);
					}
					_lastRequested = reqId;
					//we have proper packet, first resend this one
					sendPacket(packet);
					//and from now on send following from cache
					while((packet = _cache.get()) != null) {
						sendPacket(packet);
					}
					//and now return, we'll be asked for status again
					result = false;
				}
			}
		}
		if(result) {
			//good result reset number of retries for future
			_retry = 0;
		}
		
		return result;
	}
	
	/** sends data (packet) */
	private void sendPacket(mxsPacket packet) throws IOException {
		try {
			_rpcclient.rpcAWrite_2(_transId, packet, _cookie);
			// Updated only after the RPC call returns, so a resend of an older packet moves the
			// last id back to it before the following packets advance it again.
			_lastSentPacketId = packet.packetId.value;
			_sentInBatch++;
		} catch (OncRpcException e) {
			final String msg = "Exception during write operation: "+ e.getMessage(); 
			logAndThrow(msg, e, MxsErrors.MXSERR_CONNECTIONBROKEN);
		}
	}
	
	private resMxsAWriteStatus getStatusFromTheServer() throws IOException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Checking AWrite status: transactionId = "+ _transId.value + 
					", expectedPackets "+ _cache._writePos +
					", packetId last sent "+ _lastSentPacketId);
		}
		resMxsAWriteStatus result = null;
		try {
			// Reports how many packets went out since the previous status check and the id of the
			// last one sent.
			result = _rpcclient.rpcAWriteStatus_2(
					_transId,	
					new mxsInt64(_sentInBatch),
					new mxsInt64(_lastSentPacketId),
					_cookie);

			if(result == null) {
				final String msg = "AWriteStatus returned null";
				_logger.log(Level.WARNING, msg);
				throw new IOException(msg);
			}
			else {
				if(_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "Got response, requested packetId: "+ 
							result.value.requestPacketId.value + ", error: "+ 
							result.value.error.value.value);
				}
			}
		} catch (OncRpcException e) {
			final String msg = "OncRpcException on checking write status operation"; 
			logAndThrow(msg, e, MxsErrors.MXSERR_CONNECTIONBROKEN);
		}
		finally {
			// Reset even when the call fails, so each status check counts only packets sent since
			// the previous check.
			_sentInBatch = 0;
		}

		return result;
	}

	void close() throws IOException {
		// A close that failed leaves _closed false, so calling close again repeats the status
		// check.
		if(_closed) {
			//no-op
		}
		else {
			//close with resend once again any data not confirmed by the server
			checkStatusAndResendCont();
			_closed = true;
		}
	}

	private static void logAndThrow(String msg, int errorCode) throws TaggedIOException {
		logAndThrow(msg, null, errorCode);
	}
	
	/**
	 * Always throws; callers rely on this, so control never continues past a call to it.
	 */
	private static void logAndThrow(String msg, Exception cause, int errorCode) throws TaggedIOException {
		_logger.log(Level.WARNING, "Got exception during call, errorCode: "+ errorCode +", msg: "+ msg, cause);
		final TaggedIOException ex = new TaggedIOException(msg, errorCode);
		if(cause != null) {
			ex.initCause(cause);
		}
		throw ex;
	}
	
}
