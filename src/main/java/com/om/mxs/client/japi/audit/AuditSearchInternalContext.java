/*
 * Wraps one non-null SimpleSearchOp so audit terms can hand the operator to SearchTerm as a
 * context object; the package-private constructor keeps creation inside this package.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.SimpleSearchOp;

public final class AuditSearchInternalContext
{
    private final SimpleSearchOp _op;

    AuditSearchInternalContext(SimpleSearchOp op)
    {
        if(op == null)
        {
            throw new NullPointerException("Operation cannot be null");
        }
        
        _op = op;
    }

    public SimpleSearchOp getOp()
    {
        return _op;
    }
}
