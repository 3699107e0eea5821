/*
 * Wraps the client library's search terms behind static factories. The simple-term factories build
 * one name and value condition, while the AND, OR and NOT factories unwrap the inner term of each
 * given wrapper and combine them into a new client term. The private constructor leaves these
 * factories as the only way to make an instance, and getInternalTerm hands the inner term back to
 * classes in this package.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.AndSearchTerm;
import com.om.mxs.client.NotSearchTerm;
import com.om.mxs.client.OrSearchTerm;
import com.om.mxs.client.SimpleSearchTerm;

import java.nio.ByteBuffer;

/**
 * Defines an interface to the SearchTerm class in the Java client
 */
public class SearchTerm {

    private com.om.mxs.client.SearchTerm _term;

    public static SearchTerm createSimpleTerm(String name, ByteBuffer value) {
        int length = 0;
        byte[] bytes = null;
        // A null buffer gives a null byte array. Otherwise the remaining bytes are copied and the
        // buffer's position moves to its limit, so a buffer at position 2 with limit 10 yields 8
        // bytes and ends at position 10.
        if (value != null) {
        	length = value.remaining();
            bytes = new byte[length];
            value.get(bytes);
        }
        return new SearchTerm(new SimpleSearchTerm(name, bytes));
    }

    public static SearchTerm createSimpleTerm(String name, String value) {
        return new SearchTerm(new SimpleSearchTerm(name, value));
    }

    public static SearchTerm createSimpleTerm(String name, boolean value) {
        return new SearchTerm(new SimpleSearchTerm(name, new Boolean(value)));
    }

    public static SearchTerm createSimpleTerm(String name, int value) {
        return new SearchTerm(new SimpleSearchTerm(name, new Integer(value)));
    }

    public static SearchTerm createSimpleTerm(String name, long value) {
        return new SearchTerm(new SimpleSearchTerm(name, new Long(value)));
    }

    public static SearchTerm createSimpleTerm(Attribute attribute) {
        return new SearchTerm(new SimpleSearchTerm(attribute.getInternalAttribute()));
    }

    public static SearchTerm createANDTerm(SearchTerm[] terms) {
        com.om.mxs.client.SearchTerm[] clientTerms = new com.om.mxs.client.SearchTerm[terms.length];
        // Order is kept. A null array or element throws NullPointerException, and an empty array
        // passes on zero terms.
        for (int i=0; i<terms.length; i++) {
            clientTerms[i] = terms[i]._term;
        }
        return new SearchTerm(new AndSearchTerm(clientTerms));
    }

    public static SearchTerm createORTerm(SearchTerm[] terms) {
        com.om.mxs.client.SearchTerm[] clientTerms = new com.om.mxs.client.SearchTerm[terms.length];
        for (int i=0; i<terms.length; i++) {
            clientTerms[i] = terms[i]._term;
        }
        return new SearchTerm(new OrSearchTerm(clientTerms));
    }

    public static SearchTerm createNOTTerm(SearchTerm term) {
        return new SearchTerm(new NotSearchTerm(term._term));
    }

    private SearchTerm(com.om.mxs.client.SearchTerm term) {
        _term = term;
    }

    com.om.mxs.client.SearchTerm getInternalTerm() {
        return _term;
    }

}
