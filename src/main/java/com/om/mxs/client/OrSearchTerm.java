package com.om.mxs.client;

import java.util.Arrays;

/** Compound search term where any true simple search term causes the entire search term to be true. Arguments can be simple or compound. */
public class OrSearchTerm extends CompoundSearchTerm {

    /** Construct compound search term with array of subordinate terms. The subordinate terms may be either simple or compound. */
    public OrSearchTerm (final SearchTerm[] terms) {
        super(terms);
    }



    @Override
    public boolean equals (final Object o) {
        if (o instanceof OrSearchTerm) {
            return Arrays.equals(getTerms(), ((OrSearchTerm)o).getTerms());
        }
        else {
            return false;
        }
    }



    @Override
    public int hashCode () {
        throw new RuntimeException("not yet implemenetd");
    }
}
