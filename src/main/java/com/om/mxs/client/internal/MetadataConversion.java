/*
 * Translates client Attribute objects to and from RPC stub structures. Encoding wraps the UTF-8
 * bytes of the key, the attribute's encoded value and two searchable flags into an attributeV2
 * inside an mxsAttributeV2. Decoding reverses this through Attribute.decodeAttribute.
 * populateExcludeRemoved is the read path and adds the decoded attributes to a collection the
 * caller supplies.
 */
package com.om.mxs.client.internal;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.stubs.attributeV2;
import com.om.mxs.client.stubs.mxsAttributeV2;
import com.om.mxs.client.stubs.mxsBool;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsMetadataListV2;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Converts between {@link Attribute} and the RPC metadata structures {@link mxsAttributeV2} and
 * {@link mxsMetadataListV2}.
 */
public class MetadataConversion 
{
	/**
	 * These two flag objects are reused by every encoded attribute instead of being created per
	 * call.
	 */
	private static final mxsBool BOOL_FALSE = new mxsBool(false);
	private static final mxsBool BOOL_TRUE  = new mxsBool(true);

	public static mxsMetadataListV2 encodeToList(Attribute[] attrs)
	{
		mxsAttributeV2[] converted = encodeToArray(attrs);
		return new mxsMetadataListV2(converted);
	}
	
    private static mxsAttributeV2[] encodeToArray(Attribute[] attributes)
    {
    	// A null array yields an empty array, so encodeToList(null) produces an empty metadata
    	// list.
    	if(attributes == null)
    		return new mxsAttributeV2[0];
    	mxsAttributeV2[] result = new mxsAttributeV2[attributes.length];
    	for(int i=0; i<attributes.length; i++)
    	{
    		result[i] = encode(attributes[i]);
    	}
    	return result;
    }
    
	public static mxsAttributeV2 encode(Attribute attribute)
    {
		attributeV2 attr = new attributeV2();
        attr.key = encode(attribute.getKey());
		attr.value = new mxsBytes(attribute.getEncodedValue());
		attr.searchable = attribute.isSearchable() ? BOOL_TRUE : BOOL_FALSE;
		attr.searchableInCDB = attribute.isSearchableInContentDb() ? BOOL_TRUE : BOOL_FALSE;
		return new mxsAttributeV2(attr);
    }
	
	public static mxsBytes encode(String s)
	{
		mxsBytes result = null;
		try
		{
			// Every Java platform must support UTF-8, so the catch below is not expected to run in
			// practice.
			result = new mxsBytes(s.getBytes("UTF-8")); 
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException(e);
		}  
		return result;
	}
    
    private static Attribute decode(mxsAttributeV2 attribute)
    {
    	String key;
		try
		{
			// The key bytes are decoded as UTF-8, which mirrors encode(String).
			key = new String(attribute.value.key.value, "UTF-8");
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException(e.getMessage());
		}
		
        return Attribute.decodeAttribute(
    		key, 
    		attribute.value.value.value, 
    		attribute.value.searchable.value,
    		attribute.value.searchableInCDB.value
    	);
    }
    
    // attributes with an empty value are treated as removed and skipped
    public static void populateExcludeRemoved(Collection<Attribute> c, mxsAttributeV2[] attributes)
    {
    	for(int i = 0; i < attributes.length; i++)
		{
    		// The raw value bytes are checked before decoding, so an entry with an empty value
    		// never reaches decodeAttribute. The kept entries are added in array order.
    		if( attributes[i].value.value.value.length != 0 )
    		{
    			Attribute a = decode(attributes[i]);
    			c.add(a);
    		}
		}
    }
}
