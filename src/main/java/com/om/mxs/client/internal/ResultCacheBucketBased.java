/*
 * Records which object IDs have been seen, keeping a list of integer indexes for each 36-character
 * bucket prefix. Both add and contains split an ID into bucket and index through getObjectID. Add
 * reports whether the ID was new, and contains looks the ID up. The counting methods and toString
 * walk the bucket map.
 */
package com.om.mxs.client.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
class ResultCacheBucketBased extends ResultCache {
	/**
	 * Bucket ID to its indexes. Add appends an index only after checking for it, so each list
	 * holds no duplicates.
	 */
	private final Map<String, List<Integer>> _cache = new HashMap<String, List<Integer>>();
	/**
	 * A keySet is a live view backed by the map, so buckets put later are visible through it.
	 */
	private final Set<String> _cacheKeyView = _cache.keySet();

	@Override
	public boolean add(String objectId) {
		// A null ID throws NullPointerException here, and a malformed ID throws
		// NumberFormatException; either way nothing is added.
		ObjectID ob = getObjectID(objectId);
        if (_cacheKeyView.contains(ob.bucketID)) {
            List<Integer> coll = _cache.get(ob.bucketID);
            // Lookup is a linear scan, so its cost grows with the number of indexes in the bucket.
            if (coll.contains(ob.indexID)) {
                return false;
            } else {
                coll.add(ob.indexID);
                return true;
            }
        } else {
            List<Integer> coll = new ArrayList<Integer>();
            coll.add(ob.indexID);
            _cache.put(ob.bucketID, coll);
            return true;
        }
	}

	protected int getNumberOfBuckets () {
		return _cache.keySet().size();
	}

	boolean contains(String objectId) {
		// Unlike add, contains answers false for null instead of throwing.
		if (objectId == null) {
			return false;
		}

		ObjectID ob = getObjectID(objectId);

		if (_cacheKeyView.contains(ob.bucketID)) {
			List<Integer> coll = _cache.get(ob.bucketID);
			if (coll.contains(ob.indexID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the size - this is the sum of the elements for all buckets.
	 */
	int getNumberOfResults() {
		int size = 0;
		// Walks every bucket and sums its list size. Because lists hold no duplicates, the sum
		// equals the number of distinct IDs added.
		for (Iterator<String> iterator = _cache.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			List<Integer> coll = _cache.get(key);
			size += coll.size();
		}
		return size;
	}

	static ObjectID getObjectID(String objectId) {
		if (objectId == null) {
			throw new NullPointerException("ObjectId cannot be null");
		}

		// The last dash must sit right after a 36-character prefix. For a 36-character prefix
		// followed by "-42", the bucket is the prefix and the index is 42. A shorter or longer
		// prefix is rejected, and a non-numeric tail fails inside Integer.valueOf.
		final int index = objectId.lastIndexOf("-");

		if (index == 36) {
			ObjectID ob = new ObjectID();
			ob.bucketID = objectId.substring(0, 36);
			ob.indexID = Integer.valueOf(objectId.substring(37));

			return ob;
		}
		throw new NumberFormatException("Invalid format of objectId: " + objectId);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		int bucketsNum = 0;
		int indexesNum = 0;
		// Counts buckets and indexes by walking the map directly, so they can be printed beside
		// the totals from getNumberOfBuckets and getNumberOfResults.
		for (Iterator<String> iterator = _cache.keySet().iterator(); iterator.hasNext();) {
			bucketsNum++;
			String key = iterator.next();
			sb.append("bucket: ");
			sb.append(key);
			sb.append("\n");

			List<Integer> coll = _cache.get(key);

			for (Iterator<Integer> iterator2 = coll.iterator(); iterator2.hasNext();) {
				indexesNum++;
				Integer indexID = iterator2.next();
				sb.append("\t\t\t\t");
				sb.append(indexID);
				sb.append("\n");
			}
		}

		sb.append("\nNumber of buckets = ");
		sb.append(this.getNumberOfBuckets());
		sb.append("\nNumber of indexes = ");
		sb.append(this.getNumberOfResults());

		sb.append("\nReal number of buckets = ");
		sb.append(bucketsNum);
		sb.append("\nReal number of indexes = ");
		sb.append(indexesNum);


		sb.append("\n");
		return sb.toString();
	}

	static class ObjectID {
		String bucketID;
		Integer indexID;
	}


}
