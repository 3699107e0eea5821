/*
 * Streams an object's metadata attributes from the server in batches, reusing one
 * GetMetadataListCmd and one secure executor bound to a security guard reserved at construction.
 * The first batch is fetched in the constructor, so a failing call surfaces as an IOException
 * before iteration. hasNext refills the local list only when it is empty, the command reports more
 * and end-of-file is unset; next takes attributes from its head.
 */
package com.om.mxs.client;

import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.GetMetadataListCmd;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

class InternalRpcMetadataIterator implements Iterator<Attribute> {

	private final InternalRpcClient _client;
	private final GetMetadataListCmd _cmd;
	private final List<Attribute> _result = new LinkedList<Attribute>();
	private final CommandExecutor.CommandExecutorReusable _executor;
	private final String _objectId;
	private final int _atOnce;
	private boolean _eof = false;
	
	InternalRpcMetadataIterator(InternalRpcClient client, String objectId, int atOnce) throws IOException {
		this._objectId = objectId;
		this._atOnce = atOnce;
		this._client = client;
		final SecurityGuardProxy sg = _client.reserveSG();
		this._executor = client.getCommandExecutor().getSecureComplete(sg);
		this._cmd = new GetMetadataListCmd(objectId, atOnce);
		getNextBunch();
	}
	
	private void getNextBunch() throws IOException {
		_executor.executeCommand(_cmd);
		_cmd.populateWithNotRemoved(_result);
		if(_cmd.isEof()) {
			//mark end-of-file
			_eof = true;
		}
	}
	
	@Override
	public boolean hasNext() {
		if(_result.size() > 0) {
			return true;
		}
		else if(_cmd.hasMore() && !_eof) {
			try {
				getNextBunch();
			} catch (IOException e) {
				throw new RuntimeException("Error on getting metadata for object: " + _objectId + ", atOnce: " + _atOnce, e);
			}
			if(_result.size() > 0) {
				return true;
			}
			else {
				// A refill can add nothing because only attributes not marked removed are kept, so
				// this recurses until a batch yields entries or the command or end-of-file flag
				// ends the stream.
				return hasNext();
			}
		}
		else {
			return false;
		}

	}

	@Override
	public Attribute next() {
		if(hasNext()) {
			return _result.remove(0);
		}
		else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("remove operation not supported by iterator");
	}
	

}
