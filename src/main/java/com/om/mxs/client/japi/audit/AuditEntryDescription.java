/*
 * Collects key/value pairs for an audit record through a nested builder. A plain builder rejects
 * keys with the system prefix, while the full builder accepts them and keeps them in a separate
 * map. build() yields a description from a copy of the custom properties, and buildAuditEntry()
 * hands both maps to an entry.
 */
package com.om.mxs.client.japi.audit;

import java.util.HashMap;
import java.util.Map;

public abstract class AuditEntryDescription
{
    AuditEntryDescription()
    {
    }

    public static final Builder newBuilder()
    {
        return new Builder(false); /* simple */
    }
    
    static final Builder newFullEntryBuilder()
    {
        return new Builder(true); /* full entries: full, complete, incl. system-level attributes */
    }

    public static final class Builder
    {
        private final Map<String,Object> props;
        
        private final Map<String,String> system;

        private Builder(boolean full)
        {
            props = new HashMap<>();

            // Null for plain builders, and this null is what makes add() reject system-prefixed
            // keys.
            system = full ? new HashMap<>() : null;
        }

        /**
         * Add both custom, and "system" properties (special, starting with "__mxs__").
         * @param key Key
         * @param value Value
         *
         */
        public Builder add(String key, String value)
        {
            // A null key fails here with NullPointerException, before any other check. A repeated
            // key replaces the earlier value.
            boolean sysAttr = key.startsWith(AuditConstants.__MXS__);

            if(system == null && sysAttr)
            {
                throw new IllegalArgumentException("Key cannot start with prefix: " + AuditConstants.__MXS__);
            }

            if(value == null)
            {
                throw new IllegalArgumentException("Value cannot be null");
            }

            if(sysAttr)
            {
                system.put(key, value);
            }
            else
            {
                props.put(key, value);
            }
            return this;
        }

        public AuditEntryDescription build()
        {
            // Copying the map means later add() calls on this builder do not change a description
            // already built.
            return new AuditEntryDescriptionImpl(new HashMap<>(props));
        }
        
        AuditEntry buildAuditEntry()
        {
            return new AuditEntryImpl(system, props);
        }
    }
}
