package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.mem.BufferManagerFactory;
import com.om.mxs.client.mem.ByteBufferPool;
import com.om.mxs.util.OID;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents an Attribute of an object
 * 
 */
public class Attribute implements Serializable {
	/**
	 * Generated serial number
	 */
	private static final long serialVersionUID = -2429919277199356674L;
	/**
	 * One shared pool. Each encoding borrows one buffer and gives it back in a finally block.
	 */
	private final static ByteBufferPool _bb64K = BufferManagerFactory.getByteBufferPoolOnHeap_64K();
	private final String _key;
	private final boolean _searchable;
	private final boolean _isSysSpecial;
	private boolean _searchableInCDB;
	private final byte[] _encoded;
	private Object _valueObj; // could be typed (when read from MXS) or not-typed (when constructed).
	private boolean _objectTypeOK = true;
	private boolean _fromMxsApi;
	private Byte _type = null;

	/**
	 * Size asked of the pool for one encoding; the whole encoded value has to fit in that buffer.
	 */
	private static final int MAX_BUFFER_SIZE = 64 * 1024;
	/*-
		Primitive-valued constructors below.
		
		System attributes (keys starting with "__mxs__") are encoded without a type byte,
		all other attributes are encoded with a leading type byte.
	 */

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, boolean value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		// The content-DB flag starts equal to the searchable flag; only the six-argument
		// constructor and the setter make them differ.
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		// _isSysSpecial must be set before encoding, since it picks non-typed or typed output.
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, byte value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		if (_isSysSpecial) {
			_encoded = encodeIntoBinaryVersion(value);
		} else {
			_encoded = TypedAttribute.encodeTyped(value);
		}
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, int value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, long value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, float value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, double value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	/**
	 * @param key
	 * @param value
	 */
	public Attribute(String key, byte[] value) {
		this(key, value, true);
	}

	/**
	 * Warning ! Making an attribute searchable does not make sense in some cases,
	 * like a binary value, which ends up being stored as binary data, not as text.
	 * 
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, byte[] value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_valueObj = value;
		// determine public-ness ..
		_isSysSpecial = isSystemAttr();
		_encoded = _isSysSpecial ? TypedAttribute.encodeNonTyped(value) : TypedAttribute.encodeTyped(value);
	}

	public Attribute(String key, String value) {
		this(key, value, true);
	}

	/**
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, String value, boolean searchable) {
		validateKey(key);
		_key = key;
		_searchable = searchable;
		_searchableInCDB = searchable;
		_isSysSpecial = isSystemAttr();
		_valueObj = value;
		// system attributes are stored without the type byte
		if (_isSysSpecial) {
			_encoded = TypedAttribute.encodeNonTyped(value);
		} else {
			// For non-system keys this writes typed data through the pooled buffer.
			_encoded = encodeIntoBinaryVersion(value);
		}
	}

	/**
	 * Creates a searchable text attribute.
	 * 
	 * @param key   The attribute name.
	 * @param value The text value, wrapped into a {@code Text} instance.
	 * @return The constructed attribute.
	 */
	public static Attribute buildTextAttribute(String key, String value) {
		return buildTextAttribute(key, value, true);
	}

	/**
	 * Creates a text attribute. The String {@code value} is wrapped into a
	 * {@code Text} instance, which gets typed-encoded.
	 * 
	 * @param key
	 * @param value
	 * @param searchable
	 * @return The constructed attribute.
	 * 
	 * @see com.om.mxs.client.Attribute#buildTextAttribute(String, String)
	 */
	public static Attribute buildTextAttribute(String key, String value, boolean searchable) {
		validateKey(key);
		// Text goes in as an Object that is not yet encoded, so it is typed-encoded unless the key
		// is a system key.
		return new Attribute(key, new Text(value), false, searchable);
	}

	/*
	 * ------------------------------ Typed Constructors:
	 * ---------------------------------------------
	 */

	/**
	 * Creates a searchable attribute from a not yet encoded value.
	 * 
	 * @param key
	 * @param value
	 */
	public Attribute(String key, Object value) {
		this(key, value, true);
	}

	/**
	 * Creates an attribute from a not yet encoded value.
	 * 
	 * @param key
	 * @param value
	 * @param searchable
	 */
	public Attribute(String key, Object value, boolean searchable) {
		// With constructedFromMxsApi false, even a byte[] value is encoded rather than taken as
		// already encoded.
		this(key, value, false, searchable);
	}

	/**
	 * Construct an attr, optionally from an already encoded byte-array.
	 * 
	 * @param key
	 * @param value
	 * @param constructedFromMxsApi
	 *            {@code true}: a {@code byte[]} value is taken as already encoded;
	 *            {@code false}: the value gets encoded
	 * @param isSearchable
	 * @param isSearchableInCDB
	 * @param decodeLazily
	 *            {@code true}: decode typed data safely; {@code false}: decode
	 *            unsafely
	 */
	public Attribute(String key, Object value, boolean constructedFromMxsApi, boolean isSearchable,
			boolean isSearchableInCDB, boolean decodeLazily) {
		validateKey(key);
		_key = key;
		_searchable = isSearchable;
		_searchableInCDB = isSearchableInCDB;
		// Must come before either branch, because encodeIntoBinaryVersion and the system-key check
		// below read it.
		_isSysSpecial = isSystemAttr();
		if (!constructedFromMxsApi) {
			_valueObj = value;
			_encoded = encodeIntoBinaryVersion(_valueObj);
		} else {
			if (value instanceof byte[]) {
				// The caller's array is kept without copying, and getEncodedValue hands out the
				// same array.
				_encoded = (byte[]) value; // use the explicitly encoded bytes
				if (_isSysSpecial) { // _isSysSpecial identifies __mxs__...
					// The type of a system value read from MXS is unknown here. It stays raw bytes
					// until getValue(datatype) decodes it.
					_objectTypeOK = false;
					_valueObj = value; // just make valueObj the bytes
				} else {
					if (!decodeLazily) {
						// decodeAttribute always passes decodeLazily false, so it takes this
						// branch.
						_valueObj = TypedAttribute.getTypedDataUnsafe(_encoded);
					} else {
						_valueObj = TypedAttribute.getTypedData(_encoded);
					}
				}
			} else {
				_valueObj = value;
				_encoded = encodeIntoBinaryVersion(_valueObj);
			}
		}
	}

	/**
	 * @param key
	 * @param value
	 * @param constructedFromMxsApi {@code true}: a {@code byte[]} value is taken as
	 *                              already encoded; {@code false}: the value gets
	 *                              encoded
	 * @param isSearchable
	 */
	public Attribute(String key, Object value, boolean constructedFromMxsApi, boolean isSearchable) {
		// Both searchable flags get the same value, and decoding uses getTypedData.
		this(key, value, constructedFromMxsApi, isSearchable, isSearchable, true);
	}

	public String getKey() {
		return _key;
	}

	/**
	 * Returns the value of the Attribute.
	 */
	public Object getValue() {
		return _valueObj;
	}

	/**
	 * Returns the used type of a given Attribute, contained in its key/value-pair.
	 */
	public byte getType() {
		// Computed on the first call and cached; later changes to _valueObj do not recompute it.
		if (_type == null) {
			if (isSystemAttr())
				// determine the type byte from the value object
				_type = TypedAttribute.getTypeOfObject(_valueObj);
			else {
				// typed data carries its type in the first byte
				_type = (_encoded.length == 0) ? 0 : _encoded[0];
			}
		}
		return _type;
	}

	/**
	 * Returns the value of the Attribute.
	 * 
	 * @param datatype the data type to decode non-typed encoded bytes into
	 */
	public Object getValue(Object datatype) {
		 // Only system attributes built from already encoded bytes reach this block. A null
		 // datatype returns the raw bytes, or null when they are empty. A decode failure returns
		 // null and leaves the flag false, so a later call with another datatype can try again.
		 // After a success the result is cached and later datatypes are ignored.
		 if(!_objectTypeOK){
			 if(datatype == null){
				 if(_encoded != null && _encoded.length != 0) {
					 return _encoded;
				 }else{
					 return null;
				 }
			 }
			 ByteBuffer buffer = ByteBuffer.wrap(_encoded);
			 try{
				 _valueObj = TypedAttribute.readNonTypedData(datatype, buffer);
			 }catch(Exception e){
				 return null;
			 }
			 _objectTypeOK = true;
		 }
		 return _valueObj;	
	}

	/**
	 * Returns whether the Attribute value is searchable in the MXS
	 * compliance/metadata DB.
	 */
	public boolean isSearchable() {
		return _searchable;
	}

	/**
	 * Returns whether the Attribute value is searchable in the MXS <strong>content
	 * DB</strong>.
	 */
	public boolean isSearchableInContentDb() {
		return _searchableInCDB;
	}

	/**
	 * Sets whether the Attribute value will be searchable in the MXS content DB.
	 */
	public void setSearchableInContentDb(boolean isSearchable) {
		_searchableInCDB = isSearchable;
	}

	/**
	 * Returns the internal encoded value of this attribute.
	 */
	public byte[] getEncodedValue() {
		return _encoded;
	}

	/**
	 * Returns the raw bytes without the possible type-byte.
	 */
	public byte[] getDecodedValue() {
		byte[] byteValue;

		if (_isSysSpecial) {
			// System attributes carry no type byte, so the stored array itself is returned.
			byteValue = _encoded;
		} else {
			// bytes belong to typed data
			byteValue = extractPureData(_encoded);
		}

		return byteValue;
	}

	/**
	 * Builds an attribute from its already encoded value.
	 * 
	 * @param key
	 * @param encodedValByteArr
	 * @param isSearchable
	 * @param isSearchbleInCDB
	 * @return The decoded attribute.
	 */
	public static Attribute decodeAttribute(String key, byte[] encodedValByteArr, boolean isSearchable,
			boolean isSearchbleInCDB) {

		return new Attribute(key, encodedValByteArr, true, isSearchable, isSearchbleInCDB, false);
	}

	/**
	 * Compares key and searchability flags, then the values. Values of attributes
	 * with the same origin are compared by their encoded bytes, otherwise by the
	 * bytes without the type prefix.
	 */
	@Override
	public boolean equals(Object o) {
		// --
		if (o == null || !(o instanceof Attribute))
			return false;

		final Attribute attr = (Attribute) o;
		if (!getKey().equals(attr.getKey()))
			return false;

		if (this.isSearchable() != attr.isSearchable())
			return false;

		if (this.isSearchableInContentDb() != attr.isSearchableInContentDb())
			return false;
		// --

		if (!this._fromMxsApi && !attr._fromMxsApi) {
			return Arrays.equals(this._encoded, attr._encoded);
		}

		if (this._fromMxsApi && attr._fromMxsApi) {
			return Arrays.equals(this._encoded, attr._encoded);
		}

		byte[] nonTypedThis = !(this._fromMxsApi) ? getDecodedValue() : this._encoded;
		byte[] nonTypedThat = !(attr._fromMxsApi) ? attr.getDecodedValue() : attr._encoded;

		// A null payload and an empty payload count as equal to each other.
		if (nonTypedThis == null || nonTypedThis.length == 0) {
			if (nonTypedThat != null && nonTypedThat.length != 0) {
				// --
				return false;
			} else {
				return true;
			}
		}
		// --
		return Arrays.equals(nonTypedThis, nonTypedThat);
	}

	/**
	 * Strips the type byte (and the length prefix, where present) from typed
	 * encoded data.
	 */
	private static byte[] extractPureData(byte[] encodedValue) {
		// Layout: a type byte, then fixed-size data, or for types 6, 7 and 9 a 4-byte big-endian
		// length followed by that many bytes. Example: {2, a, b, c, d} gives {a, b, c, d}; {6, 0,
		// 0, 0, 3, x, y, z} gives {x, y, z}. Type 0 gives null. Bytes past the computed size are
		// ignored. An empty array throws on index 0, and an unknown type throws RuntimeException.
		int pos = 1;
		int size = 0;
		byte type = encodedValue[0];
		switch (type) {
		case 0:
			return null;
		case 1:
			size = 1;
			break;
		case 2:
			size = 4;
			break;
		case 3:
			size = 8;
			break;
		case 4:
			size = 4;
			break;
		case 5:
			size = 8;
			break;
		case 6:
		case 7:
		case 9: {
			// variable length data: type byte followed by an int length
			ByteBuffer srcBuffer = ByteBuffer.wrap(encodedValue);
			srcBuffer.get();
			int len = srcBuffer.getInt();
			pos += 4;
			size = len;
			break;
		}
		default:
			throw new RuntimeException("Unrecognized type: " + type);
		}
		byte[] result = new byte[size];
		System.arraycopy(encodedValue, pos, result, 0, result.length);
		return result;
	}

	private byte[] encodeIntoBinaryVersion(Object value) {
		final ByteBufferPool pool = _bb64K;
		final ByteBuffer buffer = pool.take(MAX_BUFFER_SIZE);
		try {
			// --
			if (_isSysSpecial)
				TypedAttribute.writeNonTypedData(value, buffer);
			else
				TypedAttribute.writeTypedData(value, buffer);
			// --
			return extractBinaryValue(buffer);
			// --
		} catch (Exception e) {
			// Any failure from the writer comes back as an unchecked exception naming the key.
			throw new RuntimeException("Could not encode value of key: " + _key, e);
		} finally {
			pool.give(buffer);
		}
	}

	private static byte[] extractBinaryValue(ByteBuffer the_encoded_bb) {

		// position() is the number of bytes written; flip rewinds to 0 so exactly those bytes are
		// copied out.
		byte[] bytes = new byte[the_encoded_bb.position()];
		the_encoded_bb.flip(); // buffer is ready-to-read

		the_encoded_bb.get(bytes, 0, bytes.length);
		// --
		return bytes;
	}

	/**
	 * @return the hash code of the key
	 */
	public int hashCode() {
		// Hashes only the key, which is consistent with equals because equal attributes share a
		// key.
		return getKey().hashCode();
	}

	/* *******************************
	 * Some util stuff
	 * 
	 * ********************************
	 */

	public static Attribute getRandomAttribute() {
		return getRandomAttribute(true);
	}

	public static Attribute getRandomAttribute(boolean searchable) {
		return new Attribute(OID.generateOID().toString(), OID.generateOID().toByteArray(), searchable);
	}

	public static Attribute[] getSomeAttributes() {
		return getSomeAttributes(10);
	}

	public static Attribute[] getSomeTypedAttributes() {
		return getSomeTypedAttributes(10);
	}

	public static Attribute[] getSomeAttributes(int maxNumberOfAttr) {
		// A count of zero or less gives null, not an empty array.
		if (maxNumberOfAttr <= 0)
			return null;

		final Attribute[] attrs = new Attribute[maxNumberOfAttr];
		for (int i = 0; i < attrs.length; i++) {
			attrs[i] = getRandomAttribute();
		}

		return attrs;
	}

	/**
	 * Produces attributes of various typed values.
	 * 
	 * @see com.om.mxs.client.TypedAttribute#encodeTyped(Object)
	 */
	public static Attribute[] getSomeTypedAttributes(int numberOfAttr) {
		if (numberOfAttr <= 0)
			return null;

		final Attribute[] attrs = new Attribute[numberOfAttr];
		for (int i = 0; i < attrs.length; i++) {
			Attribute a = null;
			// i % 7 is 0..6, so cases 4 and 5 fall to the default and produce String values.
			switch (i % 7) {
			case 0: {
				// null
				a = new Attribute(OID.generateOID().toString(), (Object) null);
				break;
			}
			case 1: {// bool
				a = new Attribute(OID.generateOID().toString(), true);
				break;
			}
			case 2: {
				// int
				a = new Attribute(OID.generateOID().toString(), 453543);
				break;
			}
			case 3: {
				// long
				a = new Attribute(OID.generateOID().toString(), 45454545L);
				break;
			}
			case 6: {
				// byte[]
				final int ch = 100;
				byte[] byRand= new byte[ch];

				for (int j = 0; j < ch; j++) {
					byRand[j] = 106;
				}

				a = new Attribute(OID.generateOID().toString(), byRand);
				break;
			}
			case 9: {
				// create a list
				a = new Attribute(OID.generateOID().toString(), new ArrayList());
				break;
			}
			default: {
				a = new Attribute(OID.generateOID().toString(), OID.generateOID().toString());
				break;
			}
			}

			attrs[i] = a;
		}

		return attrs;
	}

	/*-
	 * Checks if an attr contains a key defining it as internal.
	 */
	private boolean isSystemAttr() {
		return isSystemAttr(this._key);
	}

	private static boolean isSystemAttr(String the_key) {
		// A key with this prefix is a system attribute, and that fixes its encoding for the
		// attribute's whole life.
		return the_key.startsWith(DbKeys.MXS);
	}

	private static void validateKey(String key) {
		// Only null is rejected; an empty key passes. The tagged error is wrapped so callers see
		// an unchecked exception.
		if (key == null) {
			TaggedIOException e = new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String toString() {
		// --
		return "attr={k: " + getKey()+ ", "
				+ "v: " + (_valueObj==null?null:_valueObj.toString())+ ", "
				+ "s: " + _searchable + ", "
				+ "sc: " + _searchableInCDB
				+ "}";
	}


	/**
	 * Wrapper class for {@code String} values of text attributes.
	 * 
	 * @see com.om.mxs.client.Attribute#buildTextAttribute(String, String)
	 * 
	 */
	static class Text implements Serializable {
		String value;

		public Text(String value) {
			this.value = value;
		}
	}

}
