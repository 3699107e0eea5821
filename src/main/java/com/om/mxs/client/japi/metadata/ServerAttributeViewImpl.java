/*
 * Stores and reads metadata attributes of one object held in a vault by turning each typed call
 * into an Attribute and passing it, with the object id, to the client obtained from the vault.
 * Typed setters build the Attribute, and the three-flag forms copy searchable into the
 * content-database flag. All typed setters then go through the private setAttribute(Attribute,
 * boolean), which marks the content-database flag before adding the attribute. Getters and
 * enumeration call the client directly, and no state is kept besides the vault and the id set at
 * construction.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Attribute;
import com.om.mxs.client.Client;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ServerAttributeViewImpl implements ObjectTypedAttributeViewImpl {
    /**
     * Vault and object id are fixed per instance, so one view serves exactly one object.
     */
    private final Vault vault;
    private final String objectId;

    public ServerAttributeViewImpl(Vault vault, String id) {
        this.vault = vault;
        this.objectId = id;
    }

    /**
     * Fetched through Utils on each call instead of being stored in a field.
     */
    private Client getClient() {
        return Utils.getVaultClient(this.vault);
    }


    public String getAttribute(String name, String defaultValue)
            throws IOException {
        // The client's result is cast to String, so a value of another type raises
        // ClassCastException here.
        return (String) getClient().getAttribute(this.objectId, name,
                defaultValue);
    }

    public String getTextAttribute(String name) throws IOException {
        // Delegates to the String getter with the empty string as the default.
        return getAttribute(name, "");
    }

    public boolean getAttribute(String name, boolean defaultValue)
            throws IOException {
        return getClient().getAttribute(this.objectId, name, false);
    }

    public int getAttribute(String name, int defaultValue) throws IOException {
        return getClient().getAttribute(this.objectId, name, 0);
    }

    public long getAttribute(String name, long defaultValue) throws IOException {
        return getClient().getAttribute(this.objectId, name, 0L);
    }

    public float getAttribute(String name, float defaultValue)
            throws IOException {
        return getClient().getAttribute(this.objectId, name, 0.0F);
    }

    public void setAttribute(String name, String value, boolean searchable)
            throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    public void setAttribute(String name, String value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void setTextAttribute(String name, String value) throws IOException {
        // Both flags default to true, so plain text attributes are searchable and marked
        // searchable in the content database.
        setTextAttribute(name, value, true, true);
    }

    public void setTextAttribute(String name, String value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = Attribute.buildTextAttribute(name, value,
                searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void setAttribute(String name, boolean value, boolean searchable)
            throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    public void setAttribute(String name, boolean value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void setAttribute(String name, int value, boolean searchable)
            throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    public void setAttribute(String name, int value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void setAttribute(String name, long value, boolean searchable)
            throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    public void setAttribute(String name, long value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void setAttribute(String name, float value, boolean searchable)
            throws IOException {
        setAttribute(name, value, searchable, searchable);
    }

    public void setAttribute(String name, float value, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = new Attribute(name, value, searchable);
        setAttribute(attr, searchableInContentDB);
    }

    public void removeAttribute(String name) throws IOException {
        getClient().removeAttribute(this.objectId, name);
    }

    public Set<Attribute> set(int atOnce) throws IOException {
        return getClient().getAttributes(this.objectId, atOnce);
    }
    
    public Iterator<Attribute> iterator(int atOnce) throws IOException {
        return getClient().getAttributesIterator(this.objectId, atOnce);
    }
    
    
    

    public List<String> list() throws IOException {
        List<String> result = new ArrayList<String>();
        // Block size 20 is the atOnce value given to the client, and the keys are collected in the
        // order the returned set iterates.
        int blockSize = 20;
        // get the attributes in blocks of blockSize
        Set<Attribute> attributes = getClient().getAttributes(this.objectId, blockSize);
        for (Attribute attribute : attributes) {
            result.add(attribute.getKey());
        }
        
        return result;
    }

    public ByteBuffer getAttribute(String name, ByteBuffer dst)
            throws IOException {
        // A null from the client leaves dst as it was. Otherwise put copies the bytes at dst's
        // position and advances it, and throws BufferOverflowException if dst has too little room,
        // so callers must size dst and flip it before reading.
        byte[] value = getClient().getAttribute(this.objectId, name);

        if (value != null) {
            dst.put(value);
        }

        return dst;
    }
    
    public int size(String name) throws IOException {
        return 0;
    }

    public void setAttribute(String name, ByteBuffer src, boolean searchable)
            throws IOException {
        setAttribute(name, src, searchable, searchable);
    }

    public void setAttribute(String name, ByteBuffer src, boolean searchable,
            boolean searchableInContentDB) throws IOException {
        Attribute attr = null;
        if (src != null) {
            // All remaining bytes of src are copied, which moves src's position to its limit; a
            // buffer already at its limit yields an empty array.
            byte[] bytes = new byte[src.remaining()];
            src.get(bytes);
            attr = new Attribute(name, bytes, searchable);
        } else {
            // A null src is handed to Attribute unchanged.
            attr = new Attribute(name, src, searchable);
        }
        setAttribute(attr, searchableInContentDB);
    }

    private void setAttribute(Attribute attr, boolean searchableInContentDB)
            throws IOException {
        // The flag is set before the add so the stored attribute carries it.
        attr.setSearchableInContentDb(searchableInContentDB);

        getClient().addAttribute(this.objectId, attr);
    }

    public void setAttribute(Attribute attribute) throws IOException {
        // Unlike the typed setters, this leaves the attribute's content-database flag as the
        // caller set it.
        getClient().addAttribute(this.objectId, attribute);
    }

    public void setAttributes(Collection<Attribute> attributes)
            throws IOException {
        // All attributes go to the client in one call as an array; an empty collection gives a
        // zero-length array.
        getClient().addAttribute(this.objectId,
                attributes.toArray(new Attribute[attributes.size()]));
    }

}
