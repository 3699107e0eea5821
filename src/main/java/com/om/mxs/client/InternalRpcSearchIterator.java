/*
 * Iterates over the object IDs matching a search term, fetched in batches through one
 * SearchObjectsCmd run by a secure executor bound to a security guard reserved at construction.
 * Each returned entry is keyed by the text before its first newline, and a ResultCache drops
 * entries whose key was already seen in any earlier batch, while the full entry text is what next
 * returns. hasNext keeps fetching until a batch leaves something new or the command reports no
 * more results. dumpContent renders the cache, pending entries and last error code for
 * diagnostics.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.ResultCache;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.SearchObjectsCmd;
import com.om.mxs.client.stubs.mxsSearchTerm;
import com.om.mxs.client.stubs.mxsString;
import com.om.mxs.client.stubs.resMxsObjectIdList;
import com.om.mxs.client.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalRpcSearchIterator implements Iterator<String> {

	/** Java logger */
	private static final Logger _logger = Logger.getLogger(InternalRpcSearchIterator.class.getName());
	
	private final InternalRpcClient _client;

	/** mxsSearchTerm for this search (built from SearchTerm) */
	private final mxsSearchTerm _term;
	
	/**
	 * Holds every ID key seen so far across all batches, so deduplication spans the whole search
	 * and not just one batch.
	 */
	private final ResultCache _cache = ResultCache.getNewCache();
	/**
	 * Pending entries of the current batch in server order; next removes from index 0.
	 */
	private final List<String> _lastBunch = new ArrayList<String>();
	private final CommandExecutor.CommandExecutorReusable _ce;
	private final SearchObjectsCmd _cmd;
	private final SearchTerm _searchterm;

	
	InternalRpcSearchIterator(InternalRpcClient client, int atOnce, Attribute attribute) throws IOException {
		this(client, atOnce, SearchTerm.simple(attribute));
	}
	
	InternalRpcSearchIterator(InternalRpcClient client, int atOnce, SearchTerm searchterm) throws IOException {
		
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Create search iterator, atOnce: " + atOnce + ", term: " + searchterm);
		}
		
		final SecurityGuardProxy sg = client.reserveSG();
		// Without a security guard no executor can be built, so construction fails with an
		// unknown-node error before any field is set.
		if(sg == null) {
			_logger.warning("Cannot get security guard for the server");
			throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
		}
		
		this._client = client;
		this._searchterm = searchterm;
		this._term = new mxsSearchTerm(searchterm.convertToRpcTerm());
		this._ce = _client.getCommandExecutor().getSecureComplete(sg);
		this._cmd = new SearchObjectsCmd(_term, atOnce);
		// The first batch is fetched eagerly, so server errors surface from the constructor as
		// IOException.
		getNextBunch();
	}

	private void getNextBunch() throws IOException {
		
		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Get next bunch for term: {0}", _term);
		}
		
		long start = System.currentTimeMillis();
		_ce.executeCommand(_cmd);
		long stop = System.currentTimeMillis();
		
		final resMxsObjectIdList res = _cmd.getResult();
		// A null result adds nothing; hasNext then decides from the command's hasMore flag whether
		// to fetch again.
		if(res == null) {
			_logger.warning("Null result in SearchIterator!");
			return;
		}
		
		final mxsString[] ids = res.value.objectArray.value;
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Got bunch of blob infos, how many? " + ids.length + " for term: "+ _term+ " in [ms]: " + 
					(stop - start));
		}
		
		start = System.currentTimeMillis();
		for(int i= 0; i < ids.length; i++) {
			final String entry = ids[i].value;
			// For an entry "abc\nxyz" the key becomes "abc" while the whole entry is queued; an
			// entry without a newline is its own key.
			final int indexOf = entry.indexOf("\n");
			final String blobid;
			if(indexOf == -1) {
				blobid = entry;
			}
			else { 
				blobid = entry.substring(0, indexOf);
			}
			
			// add succeeds only for a key not already cached, so a repeated ID from a later batch
			// is skipped.
			if(_cache.add(blobid)) {
				//it is not duplicated BY ID
				_lastBunch.add(entry);
			}
		}
		stop = System.currentTimeMillis();
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("Put "+ ids.length +" object into cache, took [ms]: " + 
					(stop - start));
		}
	}
	
	@Override
	public boolean hasNext() {
		if(_lastBunch.size() > 0) {
			return true;
		}
		// A loop rather than a single fetch, because a batch made entirely of duplicates or a null
		// result leaves the list empty while more may follow.
		while(_cmd.hasMore()) {
			try {
				getNextBunch();
			} catch (IOException e) {
				_logger.log(Level.WARNING, "Error accessing search, term: "+ _searchterm, e);
				throw new RuntimeException("Failed to get search results", e);
			}
			if(_lastBunch.size() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String next() {
		final String res;
		if(_lastBunch.size() > 0) {
			res = _lastBunch.remove(0);
		}
		else if(hasNext()) {
			// hasNext has just filled the list, so this recursive call takes the first branch and
			// returns its head.
			res = next();
		}
		else {
			throw new NoSuchElementException();
		}
		if(_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Return next(): {0}", res);
		}
		return res;
	}

	@Override
	public void remove() {
		assert(false);
	}

	public String dumpContent() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Timestamp: ");
		sb.append(System.currentTimeMillis());
		sb.append("\nIterators cache content:\n");
		sb.append(_cache.toString());
		sb.append("\nElements in list: ");
		sb.append(_lastBunch.size());
		sb.append(", elements: ");
		sb.append(StringUtils.join(_lastBunch));
		sb.append("\ncontinuation cookie has more?: ");
		sb.append(", last error code: ");
		// Reads the error code the command recorded on its last execution.
		sb.append(_cmd.get_errorCode().value.value);
		
		return sb.toString();
	}
	
}
