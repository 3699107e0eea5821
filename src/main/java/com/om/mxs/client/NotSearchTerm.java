/*
 * Represents the negation of one search term, held as a one-element compound term array.
 */
package com.om.mxs.client;

import java.util.Arrays;

public class NotSearchTerm extends CompoundSearchTerm {

	public NotSearchTerm(SearchTerm term) {
		super(new SearchTerm[] { term });
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof NotSearchTerm) {
			// Equal when both wrapped term arrays match element by element, using each element's
			// equals.
			return Arrays.equals(getTerms(), ((NotSearchTerm) o).getTerms());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		throw new RuntimeException("not yet implemeneted");
	}
}
