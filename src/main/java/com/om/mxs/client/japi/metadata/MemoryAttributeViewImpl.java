/*
 * Keeps an object's attributes entirely in memory, in one map keyed by each Attribute's key. The
 * typed setters build an Attribute from the name, value and searchable flag, then hand it to the
 * private setAttribute, which sets the content-DB flag and stores it, replacing any entry with the
 * same key. The typed getters go through getAttributeFromMap, which throws a TaggedIOException
 * carrying MXSERR_INVALIDATTRIBUTE for an unknown name, before reading the stored value. The
 * listing, set and iterator methods all read the same map, so their order is the HashMap's
 * iteration order rather than insertion order.
 */
package com.om.mxs.client.japi.metadata;

import static com.om.mxs.client.api.MxsErrors.MXSERR_INVALIDATTRIBUTE;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.internal.TaggedIOException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MemoryAttributeViewImpl implements ObjectTypedAttributeViewImpl {
	/**
	 * Holds one Attribute per key; a later put with the same key replaces the earlier one.
	 */
	Map<String, Attribute> attributes = new HashMap<String, Attribute>();

	public MemoryAttributeViewImpl() {
	}

	public Attribute[] getAttributes() {
		return attributes.values().toArray(new Attribute[0]);
	}

	public String getAttribute(String name, String defaultValue)
			throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		Object v = attribute.getValue();
		// A null or String value is returned as it is; any other stored type is turned into text
		// by decoding its decoded byte form as UTF-8.
		return (v == null || v instanceof String) ? (String) v : new String(attribute.getDecodedValue(), StandardCharsets.UTF_8);
	}

	public String getTextAttribute(String name) throws IOException {
		return getAttribute(name, "");
	}

	public boolean getAttribute(String name, boolean defaultValue)
			throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		// The stored value must be a Boolean for this cast to succeed; the same holds for the
		// Integer, Long and Float getters below.
		Boolean value = (Boolean) attribute.getValue(Boolean.valueOf(defaultValue));
		return value.booleanValue();
	}

	public int getAttribute(String name, int defaultValue) throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		Integer value = (Integer) attribute.getValue(new Integer(defaultValue));
		return value.intValue();
	}

	public long getAttribute(String name, long defaultValue) throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		Long value = (Long) attribute.getValue(new Long(defaultValue));
		return value.longValue();
	}

	public float getAttribute(String name, float defaultValue)
			throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		Float value = (Float) attribute.getValue(new Float(defaultValue));
		return value.floatValue();
	}

	public void setAttribute(String name, String value, boolean searchable)
			throws IOException {
		// The three-argument setters use searchable for both the search flag and the content-DB
		// flag.
		setAttribute(name, value, searchable, searchable);
	}

	public void setAttribute(String name, String value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = new Attribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void setTextAttribute(String name, String value) throws IOException {
		setTextAttribute(name, value, true, true);
	}

	public void setTextAttribute(String name, String value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = Attribute.buildTextAttribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void setAttribute(String name, boolean value, boolean searchable)
			throws IOException {
		setAttribute(name, value, searchable, searchable);
	}

	public void setAttribute(String name, boolean value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = new Attribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void setAttribute(String name, int value, boolean searchable)
			throws IOException {
		setAttribute(name, value, searchable, searchable);
	}

	public void setAttribute(String name, int value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = new Attribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void setAttribute(String name, long value, boolean searchable)
			throws IOException {
		setAttribute(name, value, searchable, searchable);
	}

	public void setAttribute(String name, long value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = new Attribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void setAttribute(String name, float value, boolean searchable)
			throws IOException {
		setAttribute(name, value, searchable, searchable);
	}

	public void setAttribute(String name, float value, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		Attribute attr = new Attribute(name, value, searchable);
		setAttribute(attr, searchableInContentDB);
	}

	public void removeAttribute(String name) throws IOException {
		// Removing a name that is not present leaves the map unchanged.
		attributes.remove(name);
	}

	public List<String> list() throws IOException {
		List<String> result = new ArrayList<String>();
		// Returns a separate list, so changes to it do not reach the map.
		result.addAll(attributes.keySet());
		return result;
	}

	public ByteBuffer getAttribute(String name, ByteBuffer dst)
			throws IOException {
		Attribute attribute = getAttributeFromMap(name);
		byte[] value = attribute.getDecodedValue();
		// dst must have at least value.length bytes remaining; its position advances past the
		// copied bytes and it is returned unflipped.
		dst.put(value);
		return dst;
	}

	private Attribute getAttributeFromMap(String name) throws IOException {
		Attribute attribute = attributes.get(name);
		if (attribute == null) {
			throw new TaggedIOException(MXSERR_INVALIDATTRIBUTE);
		}
		return attribute;
	}

	public int size(String name) throws IOException {
		return 0;
	}

	public void setAttribute(String name, ByteBuffer src, boolean searchable)
			throws IOException {
		setAttribute(name, src, searchable, searchable);

	}

	public void setAttribute(String name, ByteBuffer src, boolean searchable,
			boolean searchableInContentDB) throws IOException {
		int length = 0;
		Attribute attr;
		if (src != null) {
			// Copies only the bytes between position and limit and moves src's position to its
			// limit; for example, position 2 and limit 10 copy 8 bytes.
			length = src.remaining();
			byte[] bytes = new byte[length];
			src.get(bytes);
			attr = new Attribute(name, bytes, searchable);
		} else {
			// A null buffer is passed through as a null value.
			attr = new Attribute(name, src, searchable);
		}
		setAttribute(attr, searchableInContentDB);
	}

	public Set<Attribute> set(int atOnce) throws IOException {
		// Returns a snapshot, so later changes to the map do not show in it.
		return new LinkedHashSet<Attribute>(attributes.values());
	}

	public Iterator<Attribute> iterator(int atOnce) throws IOException {
		// Iterates the live map values, so removing through this iterator removes the attribute
		// from the view.
		return attributes.values().iterator();
	}

	private void setAttribute(Attribute attr, boolean searchableInContentDB) {
		// The content-DB flag is set before storing, so the stored Attribute always carries the
		// flag passed in.
		attr.setSearchableInContentDb(searchableInContentDB);
		attributes.put(attr.getKey(), attr);
	}

	public void setAttribute(Attribute attribute) throws IOException {
		// Stores the Attribute exactly as given, without touching its content-DB flag.
		attributes.put(attribute.getKey(), attribute);
	}

	public void setAttributes(Collection<Attribute> attributes)
			throws IOException {
		for (Attribute attr : attributes) {
			// If the collection holds two attributes with the same key, the later one wins.
			this.attributes.put(attr.getKey(), attr);
		}
	}
}
