/*
 * Plain holder for an object id, its attributes and a duration.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;

import java.util.TreeMap;

class ObjectMeta {
 
    String oid;
    /**
     * TreeMap keeps attribute names in sorted order.
     */
    TreeMap<String, Attribute> attrs;
    long tookMs;
    
}
