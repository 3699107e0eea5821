package com.om.mxs.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An object or cluster id; wraps its string unchanged.
 */
public class OID {

	private static final String NIL = "00000000-0000-0000-0000-000000000000";
	private final String _id;

	/** The nil id. */
	public OID() {
		this(null);
	}

	/** Wraps {@code id}; null gives the nil id. */
	public OID(String id) {
		_id = (id == null) ? NIL : id;
	}

	/** A random UUID. */
	public static OID generateOID() {
		return new OID(UUID.randomUUID().toString());
	}

	/** The 16 bytes of the UUID. */
	public byte[] toByteArray() {
		UUID u = UUID.fromString(_id);
		return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof OID) && _id.equals(((OID) o)._id);
	}

	@Override
	public int hashCode() {
		return _id.hashCode();
	}

	@Override
	public String toString() {
		return _id;
	}
}
