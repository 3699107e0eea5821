package com.om.mxs.client.japi.audit;

import java.util.Map;

public interface AuditEntry
{
    public long getUid();  /* unique identifier to the audit record */

    public long getTimestamp();  /* epoch timestamp */

    public Map<String,Object> getProps(); /* user props */
}
