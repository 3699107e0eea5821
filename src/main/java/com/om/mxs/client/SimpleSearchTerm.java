package com.om.mxs.client;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SimpleSearchTerm extends SearchTerm {

    private final String _fullKey;
    private final byte[] _encodedValue;
    private final Object _valueObj;
    private final SimpleSearchOp _op;


    /** Construct equality search term defined by key and value objects. Simple search terms are associated with a single object key. */
    public SimpleSearchTerm (final String key, final Object value) {
        this(key, value, false);
    }


    /** Construct equality search term defined by attribute. */
    public SimpleSearchTerm (final Attribute attribute) {
        this(attribute.getKey(), attribute.getValue(), false);
    }


    /** Construct equality search term defined by key and value bytes that previously were type encoded. */
    SimpleSearchTerm (final String fullKey, final byte[] fullVal) {
        this(fullKey, fullVal, true);
    }


    /** Construct equality search term defined by key and value. */
    SimpleSearchTerm (final String key, final Object value, final boolean encoded) {
        this(key, value, encoded, SimpleSearchOp.EQ);
    }


    /** Construct search term defined by key, value and operator. */

    SimpleSearchTerm (final String key, Object value, final boolean encoded, final SimpleSearchOp op) {
        _fullKey = key;
        _op = op;
        if ( ! encoded) {
            _valueObj = value;
            // Scratch buffer of 64512 bytes (64 KiB less 1 KiB); the encoded value has to fit in
            // it.
            final ByteBuffer buffer = ByteBuffer.wrap(new byte[64 * 1024 - 1024]);
            // internal "__mxs__" keys carry untyped values
            if (_fullKey.startsWith(DbKeys.MXS)) {
                // A null value under an internal key is sent as a single zero byte, while getValue
                // still returns null.
                if (_valueObj == null) {
                    value = new byte[] {0};
                }
                TypedAttribute.writeNonTypedData(value, buffer);
            }
            else {
                TypedAttribute.writeTypedData(value, buffer);
            }
            // Copies exactly the bytes written, up to the buffer position, into an array of that
            // size.
            final byte[] bytes = new byte[buffer.position()];
            buffer.flip();
            buffer.get(bytes);
            _encodedValue = bytes;
        }
        else {
            _encodedValue = (byte[]) value;
            // Internal keys keep their raw bytes as the value object, since those values carry no
            // type.
            if (_fullKey.startsWith(DbKeys.MXS)) {
                _valueObj = _encodedValue;
            }
            else {
                _valueObj = TypedAttribute.getTypedData(_encodedValue);
            }
        }
    }


    /** Returns the search term key. */
    public String getKey () {
        return _fullKey;
    }


    /** Returns the object associated with the search term key. */
    public Object getValue () {
        return _valueObj;
    }


    /** Returns the search term's encoded object value. */
    public byte [] getEncodedValue () {
        return _encodedValue;
    }


    SimpleSearchOp getOperation () {
        return _op;
    }


    @Override
    public boolean equals (final Object o) {
        if (o instanceof SimpleSearchTerm) {
            // Two terms are equal only when key, operator and encoded bytes all match; the decoded
            // value object is not compared.
            return _fullKey.equals(((SimpleSearchTerm)o)._fullKey) && _op == ((SimpleSearchTerm)o)._op &&
                java.util.Arrays.equals(_encodedValue, ((SimpleSearchTerm)o)._encodedValue);
        }
        else {
            return false;
        }
    }



    @Override
    public int hashCode () {

        // Hashes only the encoded bytes. Equal terms always have equal bytes, so this agrees with
        // equals.
        return  _encodedValue == null ? 0 : Arrays.hashCode(_encodedValue);
    }


}
