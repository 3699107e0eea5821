package com.om.mxs.client.japi;

import java.nio.ByteBuffer;

/**
 * Object representing key-value pair
 *
 */
@SuppressWarnings("WeakerAccess")
public class Attribute {
    private final com.om.mxs.client.Attribute _attribute;

    /**
     * Creates a hash code for this attribute based on {@link com.om.mxs.client.Attribute#hashCode()}.
     * @return The hash code
     */
    @Override
    public int hashCode() {
	return _attribute.hashCode();
    }

    /**
     * Determines whether this attribute is equal to supplied attribute based on {@link com.om.mxs.client.Attribute#equals(Object object)}.
     * @param obj The object to compare this attribute with
     * @return true if attributes are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
	if (obj instanceof Attribute) {
	    return _attribute.equals(((Attribute) obj).getInternalAttribute());
	}
	return false;
    }

    /**
     * Creates a new Attribute using named binary data.
     * @param key Attribute key
     * @param value Attribute value
     * @param searchable Whether the attribute is searchable in the Content-DB
     */
    public Attribute(String key, ByteBuffer value, boolean searchable) {
	int length = 0;
	byte[] bytes = null;
	if (value != null) {
		length = value.remaining();
		bytes = new byte[length];
		value.get(bytes);
    }
	_attribute = new com.om.mxs.client.Attribute(key, bytes, searchable);
    _attribute.setSearchableInContentDb(searchable);
}	
public Attribute(String key, ByteBuffer value) {
	this(key, value,true);
    }

public Attribute(String key, String value, boolean searchable) {
		_attribute = new com.om.mxs.client.Attribute(key, value, searchable);
	}

public static Attribute createTextAttribute(String key, String value) {
	com.om.mxs.client.Attribute attr = 
		com.om.mxs.client.Attribute.buildTextAttribute(key, value);
	return new Attribute(attr);
}

public static Attribute createTextAttribute(String key, String value, boolean searchable) {
	com.om.mxs.client.Attribute attr = 
		com.om.mxs.client.Attribute.buildTextAttribute(key, value, searchable);
	return new Attribute(attr);
}

    public Attribute(String key, String value) {
	this(key, value, true);
}
    
    public Attribute(String key, boolean value, boolean searchable) {
		_attribute = new com.om.mxs.client.Attribute(key, value, searchable);
}

    public Attribute(String key, boolean value) {
	this(key, value, true);
    }

    public Attribute(String key,int value, boolean searchable) {
		_attribute = new com.om.mxs.client.Attribute(key, value, searchable);
	}
    public Attribute(String key,int value) {
	this(key, value, true);
    }
    
    public Attribute(String key,long value, boolean searchable) {
		_attribute = new com.om.mxs.client.Attribute(key, value, searchable);
	}
	
    public Attribute(String key,long value) {
	this(key, value, true);
    }    
    
    public Attribute(String key,float value, boolean searchable) {
		_attribute = new com.om.mxs.client.Attribute(key, value, searchable);
	}
    
    public Attribute(String key,float value) {
	this(key, value, true);
    }

	Attribute(com.om.mxs.client.Attribute attribute) {
		_attribute = attribute;
	}

	com.om.mxs.client.Attribute getInternalAttribute() {
		return _attribute;
	}

	/**
	 * Returns the key associated for this attribute.
	 * @return The key associated with this attribute.
	 */
	public String getKey() {
		return _attribute.getKey();
	}

	/**
	 * Returns the value associated with this attribute.
	 * @return The value associated with this attribute.
	 * @see #getValue(Object)
     */
	public Object getValue() {
		Object result = null;
		Object value = _attribute.getValue();
		if (value instanceof byte[]) {
			result = ByteBuffer.wrap((byte[])value);
		}
		else {
			result = value;
		}
		return result;
	}

	/**
	 * Returns the value associated with this attribute.
	 * @param type The type of the value as per supported by attributes: String.class, Boolean.TYPE, ByteBuffer, etc...
	 * @return The value associated with this attribute cast to the correct type.
	 */
	public Object getValue(Object type) {
		Object result = null;
		if (type instanceof ByteBuffer) {
			type = new byte[0];
		}
		Object value = _attribute.getValue(type);
		if (value instanceof byte[]) {
			result = ByteBuffer.wrap((byte[])value);
		}
		else {
			result = value;
		}		
		return result;
	}
	
    public void setSearchableInContentDB( boolean searchable) {
    	_attribute.setSearchableInContentDb(searchable);
    }
}
