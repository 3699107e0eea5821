/*
 * Read-only audit entry made from lookup results, holding user properties plus a string map of
 * system attributes from which the timestamp and uid are parsed on each call.
 */
package com.om.mxs.client.japi.audit;

import java.util.Collections;
import java.util.Map;

/** 
 * internal audit as a result of "audit lookup" operations
 */
class AuditEntryImpl implements AuditEntry
{
    private final Map<String,Object> _props;

    private final Map<String,String> _system; /* system attributes. currently, only "__mxs__" props are allowed */

    AuditEntryImpl(Map<String,String> system, Map<String,Object> props)
    {
        // A null system map is allowed and makes the getters return their defaults; a null props
        // map makes unmodifiableMap throw NullPointerException.
        _system = system == null ? null : Collections.unmodifiableMap(system);

        _props = Collections.unmodifiableMap(props);
    }

    @Override
    public Map<String, Object> getProps()
    {
        return _props;
    }

    @Override
    public long getTimestamp()
    {
        // A missing system map or time key gives 0; a present but non-numeric value makes
        // parseLong throw NumberFormatException.
        if(_system == null)
        {
            return 0;
        }
        String s = _system.get(AuditConstants.MXS_TIME);
        if(s == null)
        {
            return 0;
        }
        return Long.parseLong(s);
    }

    @Override
    public long getUid()
    {
        // Uid uses -1, not 0, as its missing value.
        if(_system == null)
        {
            return -1;
        }
        String s = _system.get(AuditConstants.MXS_LONGID);
        if(s == null)
        {
            return -1;
        }
        return Long.parseLong(s);
    }
}
