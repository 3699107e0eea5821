/*
 * Builds stream, random-access and async driver objects for an object whose open command has
 * already run, by pulling its results out of that command. Each factory reads the targets, node,
 * permit, worker or cookie through CommandInspector and the transaction ID and params from the
 * command, then hands them with the caller's executor to a concrete implementation. The object ID
 * is taken from the first target in every case. Async read paths convert a requested byte chunk
 * size to whole kilobytes with a 64 KB floor before passing it on as bytes.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandInspector;
import com.om.mxs.client.internal.command.OpenRaoExtCmd;
import com.om.mxs.client.internal.command.OpenReadCmd;
import com.om.mxs.client.internal.command.OpenWriteExtCmd;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessFactory;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectFactory;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * creates various ObjectAccess classes with given parameters
 */
class ObjectAccessFactory {
	
	/** Java logger */
	private static final Logger _logger = Logger.getLogger(ObjectAccessFactory.class.getName());
	
	/**
	 * For an open-read command the command result itself is the transaction ID used by the
	 * returned stream.
	 */
	static ObjectInputStream createInputStream(OpenReadCmd cmd, CommandExecutor ce) {
		final long txid = cmd.getResult();
		final String objectId = CommandInspector.getTargets(cmd)[0];
		final WorkNode node = CommandInspector.getNode(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		return new InternalObjectInputStreamImpl(objectId, node, permit, txid, ce);
	}

	static ObjectInputStream createAsyncInputStream(long offset, OpenRaoExtCmd cmd, CommandExecutor ce, int readChunkBytes) throws IOException {
		final String objectId = CommandInspector.getTargets(cmd)[0];
		final long txid = cmd.getTxId();
		final Params params = cmd.getParams();
		final WorkNode node = CommandInspector.getNode(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		// The chunk is passed on as readkb*1024 bytes, so 100000 requested bytes become 97 KB,
		// that is 99328 bytes per read.
		final int readkb = calculateReadChunkKB(readChunkBytes);
		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Creating AsyncObjectInputStream, read "+ readkb +" KB per one call");
		}
		return new AsyncObjectInputStream(objectId, offset, readkb*1024, txid, params, node, permit, ce);
	}

	/**
	 * Integer division truncates toward zero, and anything under 64 KB, including zero or negative
	 * requests, is raised to 64 with a warning; 10000 bytes give 9 KB, raised to 64 KB, so 65536
	 * bytes are read per call.
	 */
	private static int calculateReadChunkKB(int readChunkBytes) {
		int readkb = readChunkBytes / 1024;
		if(readkb < 64) {
			readkb = 64;
			_logger.log(Level.WARNING, "Using very small chunk, requested bytes: "+ readChunkBytes + ". Switching to KB: "+ readkb);
		}
		return readkb;
	}
	
	static RandomAccessObject getRandomAccessObject(OpenRaoExtCmd cmd, boolean async, CommandExecutor ce, int readChunkBytes) {
		final long txid = cmd.getTxId();
		final Params params = cmd.getParams();
		final String objectId = CommandInspector.getTargets(cmd)[0];
		final mxsrpcClient worker = CommandInspector.getWorker(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		final mxsBytes cookie = CommandInspector.getCookie(cmd);
		final RandomAccessObject rao;
		// The async object gets the chunk size and the cookie wrapper, while the sync object gets
		// no chunk size and only the cookie's raw bytes.
		if(async) {
			final int readkb = calculateReadChunkKB(readChunkBytes); 
			rao = RandomAccessObjectFactory.getRandomAccessObjectAsync(objectId, txid, readkb*1024, params, worker, permit, cookie, ce, cmd.getNode());
		}
		else {
			rao = RandomAccessObjectFactory.getRandomAccessObjectSync(objectId, txid, params, worker, permit, cookie.value, ce, cmd.getNode());
		}
		return rao;

	}

	
	/**
	 * Both stream kinds take the same arguments, including the initial offset, write mode and
	 * transaction from the open-write command; the RPC client comes from the node rather than from
	 * CommandInspector's worker.
	 */
	static ObjectOutputStream createOutputStream(OpenWriteExtCmd cmd, CommandExecutor executor) {
		final String[] targets = CommandInspector.getTargets(cmd);
		final WorkNode node = CommandInspector.getNode(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		final InternalObjectOutputStream stream;
		
		// The command's own asynchronous flag picks the implementation, so the caller has no
		// separate switch here.
		if(cmd.isAsynchronous()) {
			stream = new AsyncObjectOutputStreamNew(
					targets[0], cmd.getInitialOffset(), node.get_rpcclient(), permit, cmd.getTx(), cmd.getMode(), cmd.getParams(), executor, node);
		}
		else {
			stream = new InternalObjectOutputStream(
					targets[0], cmd.getInitialOffset(), node.get_rpcclient(), permit, cmd.getTx(), cmd.getMode(), cmd.getParams(), executor, node);
		}
		return stream;
	}

	static AsyncRWDriver getAsyncReadDriver(OpenRaoExtCmd cmd, boolean async, CommandExecutor executor, int blocks) throws IOException {
		// Only the asynchronous protocol has a read driver, so a false flag is rejected before any
		// command data is read.
		if(!async) {
			throw new RuntimeException("Expected asynchronous protocol");
		}
		final mxsrpcClient client = CommandInspector.getWorker(cmd);
		final String[] targets = CommandInspector.getTargets(cmd);
		final String objectId = targets[0];
		final long txid = cmd.getTxId();
		final mxsBytes cookie = CommandInspector.getCookie(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		// The blocks count is passed through unchanged; unlike the async stream paths, no chunk
		// size is computed here.
		return RandomAccessFactory.getAsyncReadDriver(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode(), blocks);
	}
	
	/**
	 * Has no async flag and no protocol check; it always builds the offset-based object from the
	 * worker, cookie bytes and node.
	 */
	static RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(OpenRaoExtCmd cmd, CommandExecutor executor) {
		final mxsrpcClient client = CommandInspector.getWorker(cmd);
		final String[] targets = CommandInspector.getTargets(cmd);
		final String objectId = targets[0];
		final long txid = cmd.getTxId();
		final mxsBytes cookie = CommandInspector.getCookie(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		return RandomAccessFactory.getRandomAccessObjectWithOffsets(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode());
	}
	
	static AsyncReadWriteHandler getAsyncReadWriteHandler(OpenRaoExtCmd cmd, boolean async, CommandExecutor executor, int blocks) throws IOException {
		// The read-write handler, like the read driver, requires the asynchronous protocol and
		// fails fast otherwise.
		if(!async) {
			throw new RuntimeException("Expected asynchronous protocol");
		}
		final mxsrpcClient client = CommandInspector.getWorker(cmd);
		final String[] targets = CommandInspector.getTargets(cmd);
		final String objectId = targets[0];
		final long txid = cmd.getTxId();
		final mxsBytes cookie = CommandInspector.getCookie(cmd);
		final WorkPermit permit = CommandInspector.getPermit(cmd);
		return RandomAccessFactory.getAsyncReadWriteHandler(client, executor, objectId, txid, cmd.getParams(), permit, cookie.value, cmd.getNode(), blocks);
	}

}
