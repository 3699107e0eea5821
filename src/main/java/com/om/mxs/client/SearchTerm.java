package com.om.mxs.client;

import com.om.mxs.client.japi.audit.AuditSearchInternalContext;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsUInt32;
import com.om.mxs.client.stubs.term;
import com.om.mxs.client.stubs.termArray;

import java.io.UnsupportedEncodingException;

/** The superclass for the subtypes that represent search terms. Create subclasses with the static factory methods "simple", "AND", "OR" and "NOT".*/
public abstract class SearchTerm {

    private static SearchTerm simple (final String fullKey, final byte[] fullVal) {
        return new SimpleSearchTerm (fullKey, fullVal);
    }


    /** Create a simple search term defined by key value. */
    public static SearchTerm simple (final String key, final Object value) {
        return new SimpleSearchTerm (key, value);
    }


    /** Create a simple search term defined by attribute. */
    public static SearchTerm simple (final Attribute attribute) {
        return new SimpleSearchTerm (attribute);
    }


    /** Create a simple search term defined by key value, using the operation of the given audit search context. */
    public static SearchTerm simple (final String key, final Object value, final AuditSearchInternalContext context) {
        // Checked here so a missing context fails with a clear message rather than inside getOp.
        // The value is still type encoded; only the operator comes from the context.
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        return new SimpleSearchTerm (key, value, false, context.getOp());
    }


    /**
     * Creates a compound search term where all subordinate terms are true. The subordinate terms may be either simple or compound, eg,
     * <pre>
     * SearchTerm.AND(new SearchTerm[] {SearchTerm.simple("meta.flag", "green"), SearchTerm.simple("meta.priority", "high")})
     * </pre>
     */
    public static SearchTerm AND (final SearchTerm[] terms) {
        return new AndSearchTerm (terms);
    }


    /**
     * Creates a compound search term where at least one subordinate term is true. The subordinate terms may be either simple or compound, eg,
     * <pre>
     * SearchTerm.OR(new SearchTerm[] {SearchTerm.simple("meta.flag", "green"), SearchTerm.NOT(SearchTerm.simple("meta.condition", "damage"))})
     * </pre>
     */
    public static SearchTerm OR (final SearchTerm[] terms) {
        return new OrSearchTerm (terms);
    }


    /**
     * Creates a compound search term where the subordinate (simple) term is not true, eg,
     * <pre>
     * SearchTerm.NOT(SearchTerm.simple("meta.condition", "damage"))
     * </pre>
     */
    public static SearchTerm NOT (final SearchTerm term) {
        return new NotSearchTerm(term);
    }



    /**
     * Stringify for debugging
     */
    @Override
    public final String toString () {
        // Output looks like AND[ ,<a=1>,<b=2> ], with a comma before every child, including the
        // first.
        final StringBuffer sb = new StringBuffer();
        if (this instanceof SimpleSearchTerm) {
            SimpleSearchTerm st = (SimpleSearchTerm)this;
            sb.append("<");
            sb.append(st.getKey());
            sb.append("=");
            sb.append(st.getValue());
            sb.append(">");
        }

        else if (this instanceof AndSearchTerm) {
            AndSearchTerm t = (AndSearchTerm)this;
            sb.append("AND[ ");
            SearchTerm[] terms = t.getTerms();
            for (int i = 0; i < terms.length; i++) {
                sb.append(",");
                sb.append(terms[i].toString());
            }
            sb.append(" ]");
        }

        else if (this instanceof OrSearchTerm) {
            OrSearchTerm t = (OrSearchTerm)this;
            sb.append("OR[ ");
            SearchTerm[] terms = t.getTerms();
            for (int i = 0; i < terms.length; i++) {
                sb.append(",");
                sb.append(terms[i].toString());
            }
            sb.append(" ]");
        }

        else if (this instanceof NotSearchTerm) {
            NotSearchTerm t = (NotSearchTerm)this;
            sb.append("NOT[ ");
            SearchTerm[] terms = t.getTerms();
            for (int i = 0; i < terms.length; i++) {
                sb.append(",");
                sb.append(terms[i].toString());
            }
            sb.append(" ]");
        }

        else {
            sb.append("UnknownSearchTerm: " + getClass().getName());
        }
        return sb.toString();
    }


    /**
     * Convert rpc term to a term in the api.
     * The rpc term contain the complete term tree, which needs to be copied into the new
     * component terms, since the API doesn't know about the RPC classes.
     */
    static SearchTerm convertFromRpcTerm (final term rpcterm) {
        // get and convert all the rpc terms first
        term[] kids = rpcterm.array.value;
        // Children are converted first, depth first, so each compound operator below receives
        // finished subterms.
        SearchTerm[] convertedKids = new SearchTerm[kids.length];
        for (int i = 0; i < kids.length; i++) {
            convertedKids[i] = convertFromRpcTerm (kids[i]);
        }

        // create the new search term based on operation
        int rpcop = rpcterm.xoperator.value;
        // Any term with no children is read as a simple term, whatever its operator. EQ is used
        // only to choose the branch, and the new term keeps its real operator from xoperator.
        if (kids.length == 0) {
            rpcop = SimpleSearchOp.EQ.ordinal();
        }
        SimpleSearchOp[] values = SimpleSearchOp.values();
        // The operator travels as the enum ordinal, so the order of SimpleSearchOp is part of the
        // wire format. An ordinal outside the enum's range fails here with an index exception.
        SimpleSearchOp op = values[rpcop];
        switch (op) {
            case EQ:
                try {
                    // The value arrives already type encoded, so it is decoded, not encoded again.
                    return new SimpleSearchTerm (new String(rpcterm.key.value, "UTF-8"), rpcterm.value.value, true, values[rpcterm.xoperator.value]);
                }
                catch (java.io.UnsupportedEncodingException e) {
                    throw new RuntimeException(e.getMessage());
                }
            case AND:
                return AND (convertedKids);
            case OR:
                return OR (convertedKids);
            case NOT:
                // Only the first child is used, and any further children are dropped. A NOT always
                // has a child here, because a childless term takes the EQ branch.
                return NOT(convertedKids[0]);
        }
        throw new RuntimeException("Illegal term.value.xoperator: " + rpcterm.xoperator.value);
    }


    /** Convert term in API to rpc term */
    final term convertToRpcTerm () {
        term term = new term();

        // A leaf carries its key, encoded value and operator with an empty child array. The empty
        // array is what makes convertFromRpcTerm read it back as a simple term.
        if (this instanceof SimpleSearchTerm) {
            SimpleSearchTerm st = (SimpleSearchTerm)this;
            try {
                term.key = new mxsBytes(st.getKey().getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage());
            }
            term.value = new mxsBytes(st.getEncodedValue());
            term.array = new termArray(new term[0]);
            term.xoperator = new mxsUInt32(st.getOperation().ordinal());
        }
        else {
            int rpcop;
            SearchTerm[] kids;

            if (this instanceof AndSearchTerm) {
                rpcop = SimpleSearchOp.AND.ordinal();
                kids =  ((AndSearchTerm)this).getTerms();
            }

            else if (this instanceof OrSearchTerm) {
                rpcop = SimpleSearchOp.OR.ordinal();
                kids =  ((OrSearchTerm)this).getTerms();
            }

            else if (this instanceof NotSearchTerm) {
                rpcop = SimpleSearchOp.NOT.ordinal();
                kids =  ((NotSearchTerm)this).getTerms();
            }

            else {
                throw new RuntimeException("Unknown SearchTerm subtype: " + getClass().getName());
            }

            // Children are converted recursively and keep their order.
            term[] convertedKids = new term[kids.length];
            for (int i = 0; i < kids.length; i++) {
                convertedKids[i] = kids[i].convertToRpcTerm();
            }

            // Compound terms send an empty key and an empty value; only the operator and the
            // children carry meaning.
            try {
                term.key = new mxsBytes(("".getBytes("UTF-8")));
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage());
            }
            term.value = new mxsBytes(new byte[0]);
            term.array = new termArray(convertedKids);
            term.xoperator = new mxsUInt32 (rpcop);
        }
        return  term;
    }
}
