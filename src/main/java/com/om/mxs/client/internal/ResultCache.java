package com.om.mxs.client.internal;

import java.io.Serializable;

/**
 * Remembers the object ids a search has already returned.
 */
@SuppressWarnings("serial")
public abstract class ResultCache implements Serializable {

	/** @return true the first time {@code objectId} is added */
	public abstract boolean add(String objectId);

	public static ResultCache getNewCache() {
		return new ResultCacheWithSet();
	}
}
