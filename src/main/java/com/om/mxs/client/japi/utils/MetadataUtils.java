/*
 * Converts an array of public attributes to internal ones with Utils.getInternalAttribute, keeping
 * index order; an empty array gives an empty result.
 */
package com.om.mxs.client.japi.utils;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Utils;

public class MetadataUtils {

	/** The internal attributes behind the given public ones. */
	public static com.om.mxs.client.Attribute[] toInternalAttributeArray(Attribute[] attributes) {
		com.om.mxs.client.Attribute[] result = new com.om.mxs.client.Attribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			result[i] = Utils.getInternalAttribute(attributes[i]);
		}
		return result;
	}
}
