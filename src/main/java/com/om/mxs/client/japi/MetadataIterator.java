package com.om.mxs.client.japi;

import java.util.Iterator;

/**
 * Used for iterating Attribute objects, wrapping each internal attribute into an {@link Attribute}.
 *
 */
@SuppressWarnings("WeakerAccess")
public class MetadataIterator implements Iterator<Attribute>{
	private Iterator<com.om.mxs.client.Attribute> _iterator;

	/**
	 * Creates a new MetadataIterator wrapping the supplied iterator.
	 * @param iterator An iterator to a listing of metadata/attributes.
	 */
	public MetadataIterator(Iterator<com.om.mxs.client.Attribute> iterator) {
		_iterator = iterator;
	}

	/**
	 * Returns true if this iterator has more elements.
	 * @see Iterator#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return _iterator.hasNext();
	}

	/**
	 * Returns the next object in the iteration.
	 * @see Iterator#next()
	 */
	@Override
	public Attribute next() {
		com.om.mxs.client.Attribute attribute = _iterator.next();
		return new Attribute(attribute);
	}

	/**
	 * Removes the last returned element through the underlying iterator.
	 * @see Iterator#remove()
	 */
	@Override
	public void remove() {
		_iterator.remove();
	}
}
