package com.om.mxs.client.japi;

import java.io.IOException;
import java.util.Collection;

/**
 * Interface for accessing typed object attributes through the {@link MxsObject} instance.
 *
 */
@SuppressWarnings("WeakerAccess")
public interface ObjectTypedAttributeView extends ObjectAttributeView {
	/**
	 * Reads a string attribute from the specified object.
	 * @param key The key corresponding to the attribute.
	 * @return The <code>String</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	String readString(String key) throws IOException;

	/**
	 * Reads a boolean attribute from the specified object.
	 * @param key The key corresponding to the attribute.
	 * @return The <code>boolean</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	boolean readBoolean(String key) throws IOException;

	/**
	 * Reads an integer attribute.
	 *
	 * @param key The key corresponding to the attribute.
	 * @return The <code>int</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	int readInt(String key) throws IOException;

	/**
	 * Reads a long attribute.
	 * @param key The key corresponding to the attribute.
	 * @return The <code>long</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	long readLong(String key) throws IOException;

	/**
	 * Reads a float attribute.
	 * @param key The key corresponding to the attribute.
	 * @return The <code>float</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	float readFloat(String key) throws IOException;

	/**
	 * Reads a textual attribute.
	 * @param key The key corresponding to the attribute.
	 * @return The <code>String</code> associated with the key.
	 * @throws IOException If unexpected error occurs
	 */
	String readText(String key) throws IOException;
	
	/**
     * Stores a metadata field using supplied key and value as <i>String</i> data.
     * @param key The attribute name to be added/modified
     * @param value The attribute value to be added/modified
     * @throws IOException If unexpected error occurs
     */
    void writeString(String key, String value) throws IOException;
    
    /**
     * Stores a metadata field using supplied key and value as <i>String</i> data.
     * @param key The attribute name to be added/modified
     * @param value The attribute value to be added/modified
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @throws IOException If unexpected error occurs
     */
     
    void writeString(String key, String value, boolean searchable) throws IOException;
    /**
     * Stores a metadata field using supplied key and value as <i>String</i> data.
    * @param key The attribute name to be added/modified
     * @param value The attribute value to be added/modified
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
     
    void writeString(String key, String value, boolean searchable, boolean blocking) throws IOException;

    /**
     * Stores a boolean attribute.
     * @param key The key associated with this attribute
     * @param value The value that this attribute will be set to.
     * @throws IOException If unexpected error occurs
     */
    void writeBoolean(String key, boolean value) throws IOException;

    /**
     * Stores a boolean attribute.
     *
     * @param key The key associated with this attribute
     * @param value The value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @throws IOException If unexpected error occurs
     */
    void writeBoolean(String key, boolean value, boolean searchable) throws IOException;

    /**
     * Stores a boolean attribute.
     *
     * @param key The key associated with this attribute
     * @param value The value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
    void writeBoolean(String key, boolean value, boolean searchable, boolean blocking) throws IOException;

    /**
     * Stores an integer attribute.
     * @param key The key associated with this attribute
     * @param value The integer value that this attribute will be set to.
     * @throws IOException If unexpected error occurs
     */
    void writeInt(String key, int value) throws IOException;

    /**
     * Stores an integer attribute.
     *
     * @param key The key associated with this attribute
     * @param value The integer value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @throws IOException If unexpected error occurs
     */
    void writeInt(String key, int value, boolean searchable) throws IOException;

    /**
     * Stores an integer attribute.
     *
     * @param key The key associated with this attribute
     * @param value The integer value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
    void writeInt(String key, int value, boolean searchable, boolean blocking) throws IOException;
    
    /**
     * Stores a long attribute.
     * @param key The key associated with this attribute
     * @param value The long value that this attribute will be set to.
     * @throws IOException If unexpected error occurs
     */
    void writeLong(String key, long value) throws IOException;

    /**
     * Stores a long attribute.
     *
     * @param key The key associated with this attribute
     * @param value The long value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @throws IOException If unexpected error occurs
     */
    void writeLong(String key, long value, boolean searchable) throws IOException;

    /**
     * Stores a long attribute.
     *
     * @param key The key associated with this attribute
     * @param value The long value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
    void writeLong(String key, long value, boolean searchable, boolean blocking) throws IOException;
    
    /**
     * Stores a float attribute.
     * @param key The key associated with this attribute
     * @param value The float value that this attribute will be set to.
     * @throws IOException If unexpected error occurs
     */
    void writeFloat(String key, float value) throws IOException;

    /**
     * Stores a float attribute.
     *
     * @param key The key associated with this attribute
     * @param value The float value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @throws IOException If unexpected error occurs
     */
    void writeFloat(String key, float value, boolean searchable) throws IOException;

    /**
     * Stores a float attribute.
     *
     * @param key The key associated with this attribute
     * @param value The float value that this attribute will be set to.
     * @param searchable A boolean indicating whether the attribute should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
    void writeFloat(String key, float value, boolean searchable, boolean blocking) throws IOException;
    
    /**
     * Stores a text metadata field using supplied key and value.
     * <br>Use {@link #readText(String)} to retrieve the corresponding text attribute from a string key.
     * <br>Use {@link #readString(String)} to retrieve a string attribute.
     * @param key The attribute name to be added/modified
     * @param value The attribute value to be added/modified
     * @throws IOException If unexpected error occurs
     */
     void writeText(String key, String value) throws IOException;

    /**
     * Stores a text metadata field using supplied key and value.
     * <br>Use {@link #readText(String)} to retrieve the corresponding text attribute from a string key.
     * <br>Use {@link #readString(String)} to retrieve a string attribute.
     * @param key The attribute name to be added/modified
     * @param value The attribute value to be added/modified
     * @param searchable A boolean indicating whether the metadata field should be indexed/searchable.
     * @param blocking Set to true to wait for attribute to be metadata update to complete.
     * @throws IOException If unexpected error occurs
     */
     void writeText(String key, String value, boolean searchable, boolean blocking) throws IOException;
     

    /**
     * Writes all the attributes in list to the object.
     * <br>Useful when several attributes are to be set in one go.
     * @param attributes The list of attributes to be set.
     * @throws IOException If unexpected error occurs
     */
    void writeAllAttributes(Collection<Attribute> attributes) throws IOException;

    /**
     * Writes an attribute to the object.
     * @param attribute The attribute to be set
     * @throws IOException If unexpected error occurs
     */
    void writeAttribute(Attribute attribute) throws IOException;
    
}
