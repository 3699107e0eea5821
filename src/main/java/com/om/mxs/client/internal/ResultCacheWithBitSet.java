/*
 * Records seen object IDs by setting one bit per index in a BitSet kept for each bucket prefix,
 * and add returns true only when that bit was newly set.
 */
package com.om.mxs.client.internal;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
class ResultCacheWithBitSet extends ResultCache {
	private static final int INITIAL_BITSET_SIZE = 1000;
	private final Map<String, BitSet> _map = new HashMap<String, BitSet>();

	@Override
	public boolean add(String objectId) {
		// Splits by fixed position without checking for the dash. A short ID throws from
		// substring, and a non-numeric tail throws NumberFormatException.
		String bucketID = objectId.substring(0, 36);
		bucketID = bucketID.intern();
		int indexID = Integer.parseInt( objectId.substring(37) );
		BitSet bs = _map.get(bucketID);
		if( bs == null )
		{
			bs = new BitSet(INITIAL_BITSET_SIZE);
			_map.put(bucketID, bs);
			bs.set(indexID);
			// new bucket! - so new object ID
			return true;
		}
		else if ( bs.get(indexID) )
		{
			// object ID in hash
			return false;
		}
		else
		{
			// new object ID
			bs.set(indexID);
			return true;
		}
	}
}
