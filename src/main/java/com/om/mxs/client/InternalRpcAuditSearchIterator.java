package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.internal.command.SearchAuditsCmd;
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

/**
 * This class implements the interface for accessing the results of an audit query.
 * Results are fetched from the server in bunches; further bunches are loaded
 * while iterating as long as the server reports more results.
 */
public class InternalRpcAuditSearchIterator implements Iterator<String> {

    /**
     * The logger to send information to
     */
    private final static Logger _logger = Logger.getLogger(InternalRpcAuditSearchIterator.class.getName());
    /**
     * The client used to access the server
     */
    private final InternalRpcClient _client;
    /**
     * Holds the ids fetched but not yet returned, consumed from the front in server order.
     */
    private final List<String> _lastBunch = new ArrayList<String>();
    private final CommandExecutor.CommandExecutorReusable _ce;
    private final SearchAuditsCmd _cmd;
    private final SearchTerm _searchterm;

    /**
     * The first bunch is fetched here, so failures of the initial query surface as IOException
     * from the constructor.
     */
    InternalRpcAuditSearchIterator(InternalRpcClient client, int atOnce, SearchTerm searchterm) throws IOException {
        _searchterm = searchterm;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Create search iterator, atOnce: " + atOnce
                    + ", term: " + searchterm);
        }
        // Get the security guard from the server, to do an authenticated call
        SecurityGuardProxy sg = client.reserveSG();
        // Without a security guard no authenticated call is possible, and this fails with
        // MXSERR_UNKNOWNNODE.
        if (sg == null) {
            _logger.warning("Cannot get security guard for the server");
            throw new TaggedIOException(MxsErrors.MXSERR_UNKNOWNNODE);
        }
        _client = client;
        mxsSearchTerm mxsTerm = new mxsSearchTerm(searchterm.convertToRpcTerm());
        // The same executor and command object are used for every bunch. hasNext() reads whether
        // more results remain from that command.
        _ce = _client.getCommandExecutor().getSecureComplete(sg);
        _cmd = CommandFactory.newSearchAudit(mxsTerm, atOnce);
        getNextBunch();
    }

    /**
     * Calls the server to get the next batch of Ids
     */
    private void getNextBunch() throws IOException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, "Get next bunch for term: {0}", _searchterm);
        }

        long start = System.currentTimeMillis();
        _ce.executeCommand(_cmd);
        long stop = System.currentTimeMillis();

        resMxsObjectIdList res = _cmd.getResult();
        // A null result adds nothing. Whether more is fetched then depends only on _cmd.hasMore().
        if (res == null) {
            _logger.warning("Null result in SearchIterator!");
            return;
        }
        mxsString[] ids = res.value.objectArray.value;
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Got bunch of blob infos, how many? " + ids.length + " for term: " + _searchterm
                    + " in [ms]: " + (stop - start));
        }

        start = System.currentTimeMillis();
        // Ids are appended, so earlier bunches are returned first.
        for (int i = 0; i < ids.length; i++) {
            _lastBunch.add(ids[i].value);
        }
        stop = System.currentTimeMillis();

        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Put " + ids.length + " object into cache, took [ms]: " + (stop - start));
        }
    }

    /**
     * Tests whether the result set contains any more items. If the set is empty
     * but there is a reference to the next set of data, then the next set of data
     * is inspected instead. When the data is depleted and there is no reference
     * to a next set, then false is returned.
     *
     * @return true when there are more elements to return, false for end-of-set
     */
    @Override
    public boolean hasNext() {
        // Quick response if there is a bunch object in the cache
        if (_lastBunch.size() > 0) {
            return true;
        }

        // Try to get objects based on the currently available continuation cookie
        while (_cmd.hasMore()) {
            // Get results with the current query and continuation cookie
            try {
                getNextBunch();
            } catch (IOException e) {
                _logger.log(Level.WARNING, "Error accessing search, term: " + _searchterm, e);
                // Iterator.hasNext cannot throw checked exceptions, so the IOException is wrapped.
                throw new RuntimeException("Failed to get search results", e);
            }
            // If we got a bunch with stuff, return it right away
            if (_lastBunch.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the next id from this search result.
     *
     * @return the next id
     */
    @Override
    public String next() {
        String res;
        if (_lastBunch.size() > 0) {
            // Removing from the front of an ArrayList shifts the remaining ids each time.
            res = _lastBunch.remove(0);
        } else if (hasNext()) {
            // hasNext() returning true means the list is now non-empty, so this recursion goes
            // only one level deep.
            res = next();
        } else {
            throw new NoSuchElementException();
        }
        return res;
    }

    /**
     * Remove is not supported for iterating over the resultset.
     */
    @Override
    public void remove() {
        // This does nothing unless assertions are enabled, in which case it throws AssertionError.
        assert (false);
    }

    /**
     * Returns a string of the content of this object for debugging purpose only,
     * as it is not optimized for performance at all.
     *
     * @return a string representation of this object
     */
    public String dumpContent() {
        // This is for debugging; it joins every buffered id into one string.
        StringBuffer sb = new StringBuffer(1024);
        sb.append("AuditIterator:\n");
        sb.append("\nElements in list: ");
        sb.append(_lastBunch.size());
        sb.append(", elements: ");
        sb.append(StringUtils.join(_lastBunch));
        sb.append("\ncontinuation cookie has more?: ");
        sb.append(", last error code: "
                + _cmd.get_errorCode().value.value);
        return sb.toString();
    }
}
