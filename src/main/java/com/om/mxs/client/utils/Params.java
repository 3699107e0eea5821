/*
 * Wraps a key-value map that StringUtils.parseKeyValues builds from a string with the given
 * separator, and offers lookup by key.
 */
package com.om.mxs.client.utils;

import java.util.Map;

public class Params {
    
    private Map<String, String> _params;
    
    private Params() {
        
    }
    
    public static Params decode(String value, String tokenizer) {
        Params p = new Params();
        p._params = StringUtils.parseKeyValues(value, tokenizer);
        return p;
    }
    
    /**
     * Returns null when the name is absent.
     */
    public String get(String name) {
        return _params.get(name);
    }
    
    public String toString() {
        return "Params ["+"_params="+_params+"]";
    }
}
