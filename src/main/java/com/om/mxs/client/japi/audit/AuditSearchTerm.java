/*
 * Builds audit search criteria as an immutable wrapper around a SearchTerm: factory methods make
 * simple key/value comparisons using a shared operator context chosen by the ignoreCase flag, and
 * and, or and not combine existing terms. The wrapped term is reachable only inside the package
 * through getSearchTerm.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.SearchTerm;
import com.om.mxs.client.SimpleSearchOp;

public class AuditSearchTerm
{
    /**
     * One shared context per operator, created once and reused by every term built with that
     * operator.
     */
    private static final AuditSearchInternalContext contextEquals = new AuditSearchInternalContext(SimpleSearchOp.EQ);

    private static final AuditSearchInternalContext contextEqualsIgnoreCase = new AuditSearchInternalContext(SimpleSearchOp.EQ_IC);

    private static final AuditSearchInternalContext contextGTE = new AuditSearchInternalContext(SimpleSearchOp.GTE);

    private static final AuditSearchInternalContext contextLT = new AuditSearchInternalContext(SimpleSearchOp.LT);

    private static final AuditSearchInternalContext contextEndsWith = new AuditSearchInternalContext(SimpleSearchOp.ENDS_WITH);

    private static final AuditSearchInternalContext contextEndsWithIgnoreCase = new AuditSearchInternalContext(SimpleSearchOp.ENDS_WITH_IC);
    
    private static final AuditSearchInternalContext contextHas = new AuditSearchInternalContext(SimpleSearchOp.HAS);

    private static final AuditSearchInternalContext contextHasIgnoreCase = new AuditSearchInternalContext(SimpleSearchOp.HAS_IC);

    private static final AuditSearchInternalContext contextStartsWith = new AuditSearchInternalContext(SimpleSearchOp.STARTS_WITH);

    private static final AuditSearchInternalContext contextStartsWithIgnoreCase = new AuditSearchInternalContext(SimpleSearchOp.STARTS_WITH_IC);

    private final SearchTerm term;

    private AuditSearchTerm(SearchTerm st)
    {
        this.term = st;
    }
    
    SearchTerm getSearchTerm()
    {
        return term;
    }

    /**
     * The from bound uses greater-or-equal and the to bound strict less-than, so with from 100 and
     * to 200 a value of 100 passes its test and 200 fails its test.
     */
    static AuditSearchTerm createFrom(long date)
    {
        SearchTerm term = SearchTerm.simple(AuditConstants.MXS_AUDIT_FROM_EPOCH, new Long(date), contextGTE);
        return new AuditSearchTerm(term);
    }

    static AuditSearchTerm createTo(long date)
    {
        SearchTerm term = SearchTerm.simple(AuditConstants.MXS_AUDIT_TO_EPOCH, new Long(date), contextLT);
        return new AuditSearchTerm(term);
    }

    /**
     * ignoreCase selects the _IC variant of the operator; the value is passed through unchanged.
     */
    public static AuditSearchTerm contains(String key, String value, boolean ignoreCase)
    {
        SearchTerm term = SearchTerm.simple(key, value, ignoreCase ? contextHasIgnoreCase : contextHas);
        return new AuditSearchTerm(term);
    }

    public static AuditSearchTerm startsWith(String key, String value, boolean ignoreCase)
    {
        SearchTerm term = SearchTerm.simple(key, value, ignoreCase ? contextStartsWithIgnoreCase : contextStartsWith);
        return new AuditSearchTerm(term);
    }

    public static AuditSearchTerm endsWith(String key, String value, boolean ignoreCase)
    {
        SearchTerm term = SearchTerm.simple(key, value, ignoreCase ? contextEndsWithIgnoreCase : contextEndsWith);
        return new AuditSearchTerm(term);
    }

    public static AuditSearchTerm isEqual(String key, String value, boolean ignoreCase)
    {
        SearchTerm term = SearchTerm.simple(key, value, ignoreCase ? contextEqualsIgnoreCase : contextEquals);
        return new AuditSearchTerm(term);
    }

    /**
     * Terms are combined in array order.
     */
    public static AuditSearchTerm and(AuditSearchTerm[] terms)
    {
        SearchTerm[] intTerms = extractTerms(terms);
        SearchTerm and = SearchTerm.AND(intTerms);
        return new AuditSearchTerm(and);
    }

    public static AuditSearchTerm or(AuditSearchTerm[] terms)
    {
        SearchTerm[] intTerms = extractTerms(terms);
        SearchTerm or = SearchTerm.OR(intTerms);
        return new AuditSearchTerm(or);
    }

    /**
     * A null term throws NullPointerException when its field is read.
     */
    public static AuditSearchTerm not(AuditSearchTerm term)
    {
        SearchTerm not = SearchTerm.NOT(term.term);
        return new AuditSearchTerm(not);
    }

    /**
     * A null array throws NullPointerException at terms.length, and a null element does so when
     * its term is read.
     */
    private static SearchTerm[] extractTerms(AuditSearchTerm[] terms)
    {
        // Copies each wrapped term into a new array of equal length in the same order; an empty
        // input gives an empty array, whose meaning is left to SearchTerm.AND or OR.
        SearchTerm[] res = new SearchTerm[terms.length];
        for(int i=0; i<terms.length; i++)
        {
            res[i] = terms[i].term;
        }
        return res;
    }

}
