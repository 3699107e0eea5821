/*
 * Internal entry points gated by a non-null vault context: createIterator merges a time range and
 * an optional caller term into one AND search and wraps it in an iterator over the vault's client,
 * while encode turns an entry description into Attributes.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Client;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.util.Iterator;

public class AuditInternalUtils
{
    private AuditInternalUtils()
    {
    }
    
    public static Iterator<AuditEntry> createIterator(Vault.VaultInternalContext vc, long from, long to, AuditSearchTerm term) throws IOException
    {
        if(vc == null)
        {
            throw new NullPointerException("Invalid vault context (null). This method is for internal use only");
        }

        Client client = vc.getClient();

        AuditSearchTerm finalTerm = buildFinalTerm(from, to, term);

        return new AuditEntryIterator(client, finalTerm);
    }
    
    public static Attribute[] encode(Vault.VaultInternalContext vc, AuditEntryDescription entry)
    {
        if(vc == null)
        {
            throw new NullPointerException("Invalid vault context (null). This method is for internal use only");
        }

        return AuditEntryStringEncoder.toAttributes(entry);
    }

    private static AuditSearchTerm buildFinalTerm(long from, long to, AuditSearchTerm term)
    {
        // count starts at 1 for the marker term and rises to 2 for the from bound, which is always
        // added; for example to of 0 plus a caller term gives 3 slots.
        int count = 1;
        count++;
        // A to value of zero or less means no upper bound is added.
        if(to > 0) count++;
        if(term != null) count++;

        AuditSearchTerm[] and = new AuditSearchTerm[count];
        int i=0;

        // The case-sensitive marker term always comes first, ahead of the time bounds.
        and[i++] = AuditSearchTerm.isEqual(AuditConstants.MXS_AUDIT_SEARCH,"", false);
        and[i++] = AuditSearchTerm.createFrom(from);
        if(to > 0) and[i++] = AuditSearchTerm.createTo(to);
        // i ends equal to count, so the array holds no null slots.
        if(term != null) and[i++] = term;

        return AuditSearchTerm.and(and);
    }
}
