/*
 * Holds a vault's total and used capacity in bytes, fixed at construction; either can be null
 * because both are boxed Longs.
 */
package com.om.mxs.client;

/**
 * Capacity figures of a vault, in bytes.
 */
public class VaultStats {

	private final Long _totalCapacity;
	private final Long _usedCapacity;

	public VaultStats(Long totalCapacity, Long usedCapacity) {
		_totalCapacity = totalCapacity;
		_usedCapacity = usedCapacity;
	}

	public Long getTotalCapacity() {
		return _totalCapacity;
	}

	public Long getUsedCapacity() {
		return _usedCapacity;
	}
}
