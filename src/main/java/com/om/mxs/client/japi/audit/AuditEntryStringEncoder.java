/*
 * Decodes an audit entry from a delimited string by splitting it into key/value pairs and feeding
 * valid ones to a full-entry builder, and encodes a description into Attributes by delegating to
 * its implementation class.
 */
package com.om.mxs.client.japi.audit;

import com.om.mxs.client.Attribute;

/**
 *  AUDIT ENTRY STRING ENCODER
 *
 *  map is concatenated as string, using char 29 as delimiter, and char 31 as key/value separator
 *
 **/
class AuditEntryStringEncoder
{
    private static final String U1D = "\u001d";
    private static final String U1F = "\u001f";

    static AuditEntry decode(String str)
    {
        // Null and empty input both give null, not an entry with no properties.
        if(str == null)
        {
            return null;
        }

        if(str.isEmpty())
        {
            return null;
        }

        // For a string like a, char 31, 1, char 29, b, char 31, 2 this split gives two pairs, and
        // the next split turns them into key a with value 1 and key b with value 2.
        String[] kvs = str.split(U1D);

        AuditEntryDescription.Builder b = AuditEntryDescription.newFullEntryBuilder();

        for(String kv : kvs)
        {
            String[] keyvalue = kv.split(U1F);

            // A pair with no separator, or with an extra char 31 inside the value, is dropped;
            // split also discards trailing empty parts, so a key followed only by char 31 yields
            // length 1.
            if(keyvalue.length != 2)
            {
                continue;
            }

            /* entries with an empty key or value are skipped */
            if(keyvalue[0].isEmpty() || keyvalue[1].isEmpty())
            {
                continue;
            }

            b.add(keyvalue[0], keyvalue[1]);
        }

        return b.buildAuditEntry();
    }

    static Attribute[] toAttributes(AuditEntryDescription entry)
    {
        if(entry == null)
        {
            throw new NullPointerException("Entry cannot be null");
        }
        
        // Only AuditEntryDescriptionImpl instances can be encoded; any other subclass gets
        // IllegalArgumentException.
        if(entry instanceof AuditEntryDescriptionImpl)
        {
            AuditEntryDescriptionImpl impl = (AuditEntryDescriptionImpl) entry;
            return impl.toAttributes();
        }
        
        throw new IllegalArgumentException("Invalid type: " + entry.getClass() + " of entry: " + entry);
    }
}
