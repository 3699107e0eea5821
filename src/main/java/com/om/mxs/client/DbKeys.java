/*
 * Package-private search-term keys, each made by prefixing a name with "__mxs__". For example,
 * SEARCH_TERM_ALL is "__mxs__all".
 */
package com.om.mxs.client;

interface DbKeys {
	/**
	 * Changing this prefix changes every key below it.
	 */
	static final String MXS = "__mxs__";

	static final String SEARCH_TERM_ALL = MXS + "all";
	static final String SEARCH_TERM_DELETABLE = MXS + "deletable";
	static final String SEARCH_TERM_DELETED = MXS + "deleted";
	static final String SEARCH_TERM_DATE_FROM = MXS + "date-from";
	static final String SEARCH_TERM_TIME_FROM = MXS + "time-from";
	static final String SEARCH_TERM_DATE_TO = MXS + "date-to";
	static final String SEARCH_TERM_TIME_TO = MXS + "time-to";
	static final String SEARCH_TERM_CHECKSUM_ERROR = MXS + "checksum_error";
}
