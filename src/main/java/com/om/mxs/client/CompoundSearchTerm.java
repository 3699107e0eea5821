package com.om.mxs.client;

/**
 * Superclass for compound searching criteria.
 * 
 */
public abstract class CompoundSearchTerm extends SearchTerm {

	/**
	 * List of the dependent terms.
	 */
	private SearchTerm _terms[];

	/**
	 * Constructor taking the dependent terms as input.
	 * 
	 * @param terms
	 */
	public CompoundSearchTerm(SearchTerm terms[]) {
		_terms = terms;
	}

	/**
	 * Returns the dependent terms of this compound search term.
	 * 
	 * @return the dependent terms
	 */
	public SearchTerm[] getTerms() {
		return _terms;
	}

}
