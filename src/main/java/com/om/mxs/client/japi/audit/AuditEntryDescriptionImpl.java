/*
 * Holds a map of audit properties and converts it into an Attribute array, one Attribute per map
 * entry, for the string encoder's toAttributes.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.Attribute;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AuditEntryDescriptionImpl extends AuditEntryDescription
{
    private final Map<String,Object> props;

    AuditEntryDescriptionImpl(Map<String, Object> props)
    {
        // The map is kept as given, not copied, so later caller changes show up in toAttributes.
        this.props = props;
    }
    
    Attribute[] toAttributes()
    {
        List<Attribute> attrs = new LinkedList<>();
        
        Set<Map.Entry<String, Object>> set = props.entrySet();

        for(Map.Entry<String,Object> entry : set)
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            Attribute attribute = new Attribute(key, value);
            attrs.add(attribute);
        }
        
        // Array order follows the map's own iteration order; an empty map gives an empty array.
        return attrs.toArray(new Attribute[attrs.size()]);
    }
}
