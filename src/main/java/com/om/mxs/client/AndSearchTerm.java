package com.om.mxs.client;

import java.util.Arrays;

/** Compound search term that is true when all its subordinate terms are true. Arguments can be simple or compound. */
public class AndSearchTerm extends CompoundSearchTerm {

    /** Construct compound search term with array of subordinate terms. The subordinate terms may be either simple or compound. */
    public AndSearchTerm (final SearchTerm[] terms) {
        super(terms);
    }

    @Override
    public boolean equals (final Object o) {
        if (o instanceof AndSearchTerm) {
            return Arrays.equals(getTerms(), ((AndSearchTerm)o).getTerms());
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode () {
        return Arrays.hashCode(getTerms());
    }
}
