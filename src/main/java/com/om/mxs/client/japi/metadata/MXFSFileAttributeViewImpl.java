/*
 * Builds a snapshot of an object's file and folder attributes. readAttributes reads the object's
 * attribute set once into a key-to-value map, and the nested Attributes answers every getter from
 * that map, so later changes to the object are not seen. An IOException from that read is rethrown
 * as UncheckedIOException.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MXFSFileAttributeView;
import com.om.mxs.client.japi.MXFSFileAttributes;
import com.om.mxs.client.japi.MxsObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The MatrixStore file/folder view of an object, read from its MXFS attributes in one bulk read.
 */
public class MXFSFileAttributeViewImpl implements MXFSFileAttributeView {
    private static final String LENGTH = "__mxs__length";

    private final MxsObject _object;

    public MXFSFileAttributeViewImpl(MxsObject object) {
        _object = object;
    }

    @Override
    public String name() {
        return "mxfs";
    }

    @Override
    public MXFSFileAttributes readAttributes() {
        Map<String, Object> values = new HashMap<String, Object>();
        try {
            for (Attribute a : _object.getAttributeView().set()) {
                // The length key is read with a long example so it comes back as a number; other
                // values are kept as stored.
                values.put(a.getKey(), LENGTH.equals(a.getKey()) ? a.getValue(0L) : a.getValue());
            }
        } catch (IOException e) {
            // Wrapped because readAttributes declares no checked exception.
            throw new UncheckedIOException(e);
        }
        return new Attributes(values, _object.getId());
    }

    private static class Attributes implements MXFSFileAttributes {
        private final Map<String, Object> _values;
        private final String _id;

        Attributes(Map<String, Object> values, String id) {
            _values = values;
            _id = id;
        }

        private String string(String key) {
            Object v = _values.get(key);
            return v == null ? null : v.toString();
        }

        /** A Number or decimal text as a Long, null when absent. */
        private Long number(String key) {
            Object v = _values.get(key);
            if (v == null) {
                return null;
            }
            // An Integer 42 becomes 42L, and text " 17 " is trimmed and parsed to 17; text that is
            // not a decimal number throws NumberFormatException.
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }

        @Override
        public String getName() {
            return string("MXFS_FILENAME");
        }

        @Override
        public String getParent() {
            return string("MXFS_PARENTOID");
        }

        @Override
        public Long creationTime() {
            return number("MXFS_CREATION_TIME");
        }

        @Override
        public Long lastAccessTime() {
            return number("MXFS_ACCESS_TIME");
        }

        @Override
        public Long lastModifiedTime() {
            return number("MXFS_MODIFICATION_TIME");
        }

        @Override
        public Object fileKey() {
            return _id;
        }

        @Override
        public boolean isDirectory() {
            Long category = number("MXFS_CATEGORY");
            // Only a category of exactly 1 marks a directory; an absent category gives false.
            return category != null && category == 1;
        }

        @Override
        public boolean isOther() {
            return false;
        }

        @Override
        public boolean isRegularFile() {
            // Whatever is neither a directory nor a link counts as a regular file; an object with
            // both category 1 and a link source reports both isDirectory and isSymbolicLink.
            return !isDirectory() && !isSymbolicLink();
        }

        @Override
        public boolean isSymbolicLink() {
            // Only the presence of the key matters, not its value.
            return _values.containsKey("MXFS_LINK_SRC");
        }

        @Override
        public long size() {
            Long size = number(LENGTH);
            // A missing length reports size 0.
            return size == null ? 0 : size;
        }
    }
}
