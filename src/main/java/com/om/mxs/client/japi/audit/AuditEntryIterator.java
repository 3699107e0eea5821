/*
 * Iterates audit records that match an audit search term. The constructor converts the term to a
 * client-level SearchTerm and opens the client's audit lookup iterator, so an IOException from the
 * lookup surfaces at construction. hasNext() delegates to that iterator, and next() decodes each
 * returned string into an AuditEntry.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.Client;
import com.om.mxs.client.CompoundSearchTerm;
import com.om.mxs.client.SearchTerm;
import com.om.mxs.client.SimpleSearchTerm;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class AuditEntryIterator implements Iterator<AuditEntry>
{
    private final Client _client;

    private final SearchTerm _term; /* client-level search term */
    private final Iterator<String> _it;

    AuditEntryIterator(Client client, AuditSearchTerm term) throws IOException
    {
        this._client = client;
        this._term = convertToSearchTerm(term);

        // The lookup is opened only here. Every later hasNext()/next() call reads from this same
        // iterator, so iteration cannot be restarted.
        _it = _client.lookupAuditsIterator(100, _term);
    }

    @Override
    public boolean hasNext()
    {
        return _it.hasNext();
    }

    @Override
    public AuditEntry next()
    {        
        String str = _it.next();
        // A null string from the lookup is treated as the end of results rather than returned as
        // an entry.
        if(str == null)
        {
            throw new NoSuchElementException();
        }
        
        AuditEntry entry = AuditEntryStringEncoder.decode(str);
        // A string the encoder cannot decode also ends iteration with NoSuchElementException, even
        // if hasNext() just returned true.
        if(entry == null)
        {
            throw new NoSuchElementException();
        }

        return entry;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    private static SearchTerm convertToSearchTerm(AuditSearchTerm term)
    {
        return term.getSearchTerm();
    }

    private static void inspectTerm(SearchTerm term, TermValidationResult res)
    {
        if(term == null)
        {
            throw new NullPointerException("Search term cannot be null");
        }

        if(term instanceof SimpleSearchTerm)
        {
            SimpleSearchTerm st = (SimpleSearchTerm)term;
            if(AuditConstants.MXS_AUDIT_FROM_EPOCH.equals(st.getKey()))
            {
                res.hasEpochFrom = true;
            }
        }
        else if(term instanceof CompoundSearchTerm)
        {
            CompoundSearchTerm cs = (CompoundSearchTerm)term;
            SearchTerm[] terms = cs.getTerms();
            for(SearchTerm st : terms)
            {
                inspectTerm(st, res);
            }
        }
    }

    private static class TermValidationResult
    {
        boolean hasEpochFrom;   
    }
    
}
