/*
 * Presents an object's user attributes through ObjectTypedAttributeView and passes each read and
 * write to one backing implementation. That backing holds the attributes in memory when the object
 * had no id at construction, and uses a server view for its id otherwise. setObjectId swaps in a
 * server view, so values staged in memory are not carried over. Typed reads pass a default of the
 * matching type to pick the overload, and methods without a batch size use 20. The blocking flag
 * of every write overload is ignored.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MetadataIterator;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Utils;
import com.om.mxs.client.japi.Vault;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user attribute view of an object: staged in memory while the object has no id, on the server once it has one.
 */
public class AttributeViewBridge implements ObjectTypedAttributeView {
    private final Vault _vault;
    /**
     * Volatile so that a backing set by setObjectId on one thread is seen by others without
     * locking; each method reads the field once.
     */
    private volatile ObjectTypedAttributeViewImpl _impl;

    private AttributeViewBridge(MxsObject o) {
        _vault = o.getVault();
        // For example, an object whose getId() returns null gets the in-memory backing; any
        // non-null id gets a server view for that id.
        _impl = o.getId() == null ? new MemoryAttributeViewImpl() : new ServerAttributeViewImpl(_vault, o.getId());
    }

    public static ObjectTypedAttributeView getInstance(MxsObject o) {
        return new AttributeViewBridge(o);
    }

    /** Switches to the server view of the created object; the staged attributes are dropped. */
    public void setObjectId(String id) {
        _impl = new ServerAttributeViewImpl(_vault, id);
    }

    @Override
    public String name() {
        return "user";
    }

    @Override
    public List<String> list() throws IOException {
        return _impl.list();
    }

    @Override
    public int size(String name) throws IOException {
        return _impl.size(name);
    }

    @Override
    public void delete(String name) throws IOException {
        _impl.removeAttribute(name);
    }

    @Override
    public int read(String name, ByteBuffer dst) throws IOException {
        // The result is how far getAttribute advanced dst: a position of 10 before and 14 after
        // returns 4.
        int start = dst.position();
        _impl.getAttribute(name, dst);
        return dst.position() - start;
    }

    @Override
    public int write(String name, ByteBuffer src) throws IOException {
        // Two-argument writes default searchable to true; the typed writeX(key, value) methods
        // below do the same.
        return write(name, src, true);
    }

    @Override
    public int write(String name, ByteBuffer src, boolean searchable) throws IOException {
        // Counts the bytes consumed as the advance of src's position, in the same way read does
        // for dst.
        int start = src.position();
        _impl.setAttribute(name, src, searchable);
        return src.position() - start;
    }

    @Override
    public int write(String name, ByteBuffer src, boolean searchable, boolean blocking) throws IOException {
        // blocking is dropped here and in every other four-argument write.
        return write(name, src, searchable);
    }

    @Override
    public Set<Attribute> set() throws IOException {
        return set(20);
    }

    @Override
    public Set<Attribute> set(int batchSize) throws IOException {
        // A LinkedHashSet keeps the order of the backing's set and drops converted attributes that
        // compare equal.
        Set<Attribute> result = new LinkedHashSet<Attribute>();
        for (com.om.mxs.client.Attribute a : _impl.set(batchSize)) {
            result.add(Utils.toAttribute(a));
        }
        return result;
    }

    @Override
    public Iterator<Attribute> iterator() throws IOException {
        return iterator(20);
    }

    @Override
    public Iterator<Attribute> iterator(int batchSize) throws IOException {
        return new MetadataIterator(_impl.iterator(batchSize));
    }

    @Override
    public String readString(String key) throws IOException {
        // The empty string selects the String-typed overload; readBoolean, readInt, readLong and
        // readFloat do the same with false, 0, 0L and 0f.
        return _impl.getAttribute(key, "");
    }

    @Override
    public boolean readBoolean(String key) throws IOException {
        return _impl.getAttribute(key, false);
    }

    @Override
    public int readInt(String key) throws IOException {
        return _impl.getAttribute(key, 0);
    }

    @Override
    public long readLong(String key) throws IOException {
        return _impl.getAttribute(key, 0L);
    }

    @Override
    public float readFloat(String key) throws IOException {
        return _impl.getAttribute(key, 0f);
    }

    @Override
    public String readText(String key) throws IOException {
        return _impl.getTextAttribute(key);
    }

    @Override
    public void writeString(String key, String value) throws IOException {
        writeString(key, value, true);
    }

    @Override
    public void writeString(String key, String value, boolean searchable) throws IOException {
        _impl.setAttribute(key, value, searchable);
    }

    @Override
    public void writeString(String key, String value, boolean searchable, boolean blocking) throws IOException {
        writeString(key, value, searchable);
    }

    @Override
    public void writeBoolean(String key, boolean value) throws IOException {
        writeBoolean(key, value, true);
    }

    @Override
    public void writeBoolean(String key, boolean value, boolean searchable) throws IOException {
        _impl.setAttribute(key, value, searchable);
    }

    @Override
    public void writeBoolean(String key, boolean value, boolean searchable, boolean blocking) throws IOException {
        writeBoolean(key, value, searchable);
    }

    @Override
    public void writeInt(String key, int value) throws IOException {
        writeInt(key, value, true);
    }

    @Override
    public void writeInt(String key, int value, boolean searchable) throws IOException {
        _impl.setAttribute(key, value, searchable);
    }

    @Override
    public void writeInt(String key, int value, boolean searchable, boolean blocking) throws IOException {
        writeInt(key, value, searchable);
    }

    @Override
    public void writeLong(String key, long value) throws IOException {
        writeLong(key, value, true);
    }

    @Override
    public void writeLong(String key, long value, boolean searchable) throws IOException {
        _impl.setAttribute(key, value, searchable);
    }

    @Override
    public void writeLong(String key, long value, boolean searchable, boolean blocking) throws IOException {
        writeLong(key, value, searchable);
    }

    @Override
    public void writeFloat(String key, float value) throws IOException {
        writeFloat(key, value, true);
    }

    @Override
    public void writeFloat(String key, float value, boolean searchable) throws IOException {
        _impl.setAttribute(key, value, searchable);
    }

    @Override
    public void writeFloat(String key, float value, boolean searchable, boolean blocking) throws IOException {
        writeFloat(key, value, searchable);
    }

    @Override
    public void writeText(String key, String value) throws IOException {
        // Calls the two-argument setTextAttribute, unlike the other two-argument writes, which go
        // through their three-argument forms.
        _impl.setTextAttribute(key, value);
    }

    @Override
    public void writeText(String key, String value, boolean searchable, boolean blocking) throws IOException {
        // searchable fills both trailing parameters of setTextAttribute, and blocking is not
        // passed on.
        _impl.setTextAttribute(key, value, searchable, searchable);
    }

    @Override
    public void writeAttribute(Attribute attribute) throws IOException {
        // Converts the public attribute to the internal type before storing it.
        _impl.setAttribute(Utils.getInternalAttribute(attribute));
    }

    @Override
    public void writeAllAttributes(Collection<Attribute> attributes) throws IOException {
        // Attributes are converted in iteration order and stored in one setAttributes call instead
        // of one call each.
        List<com.om.mxs.client.Attribute> internal = new ArrayList<com.om.mxs.client.Attribute>();
        for (Attribute a : attributes) {
            internal.add(Utils.getInternalAttribute(a));
        }
        _impl.setAttributes(internal);
    }
}
