/*
 * Declares the typed operations on the named attributes of a single object: getters that take a
 * default value or a destination buffer, setters that take a searchable flag and optionally a
 * second flag for the content database, whole-Attribute and bulk writes, removal and enumeration.
 * ServerAttributeViewImpl below implements it by forwarding calls to a vault client for a fixed
 * object id.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Attribute;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

interface ObjectTypedAttributeViewImpl
{
    /**
     * Fills the caller's dst with the stored bytes and returns that same buffer; in the shown
     * implementation a null value from the client leaves dst untouched.
     */
    ByteBuffer getAttribute(String name, ByteBuffer dst) throws IOException;

    String getAttribute(String name, String defaultValue) throws IOException;

    boolean getAttribute(String name, boolean defaultValue) throws IOException;

    int getAttribute(String name, int defaultValue) throws IOException;

    long getAttribute(String name, long defaultValue) throws IOException;

    float getAttribute(String name, float defaultValue) throws IOException;

    String getTextAttribute(String name) throws IOException;

    /**
     * The three-argument setters are the short form of the four-argument ones below; the shown
     * implementation reuses searchable as searchableInContentDB.
     */
    void setAttribute(String name, ByteBuffer src, boolean searchable)
            throws IOException;

    void setAttribute(String name, String value, boolean searchable)
            throws IOException;

    void setAttribute(String name, boolean value, boolean searchable)
            throws IOException;

    void setAttribute(String name, int value, boolean searchable)
            throws IOException;

    void setAttribute(String name, long value, boolean searchable)
            throws IOException;

    void setAttribute(String name, float value, boolean searchable)
            throws IOException;

    void setTextAttribute(String name, String value) throws IOException;

    void setAttribute(String name, ByteBuffer src, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, String value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, boolean value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, int value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, long value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(String name, float value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setTextAttribute(String name, String value, boolean searchable,
            boolean searchableInContentDB) throws IOException;

    void setAttribute(Attribute attribute) throws IOException;

    void setAttributes(Collection<Attribute> attributes) throws IOException;

    void removeAttribute(String name) throws IOException;

    int size(String name) throws IOException;

    /**
     * atOnce is a batch size passed through to the client when attributes are fetched.
     */
    Set<Attribute> set(int atOnce) throws IOException;

    Iterator<Attribute> iterator(int atOnce) throws IOException;

    /**
     * Returns attribute keys only, without their values.
     */
    List<String> list() throws IOException;
}
