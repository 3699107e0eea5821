/*
 * Declares the operations of a client bound to one vault: creating and deleting objects, opening
 * streams and random-access handles at an offset, reading and writing typed attributes, searching
 * by a SearchTerm or a single Attribute, and reading vault statistics and user capabilities. Every
 * method except isDisposed, dispose and getVault declares IOException. ConnectionInfo is a plain
 * holder of public mutable fields with no checks of its own.
 */
package com.om.mxs.client;

import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A MatrixStore client bound to one vault (see {@link ClientFactory}).
 */
public interface Client {

	/** Connection parameters for {@link ClientFactory#createClient(ConnectionInfo)}. */
	public static class ConnectionInfo {
		/**
		 * The only field with an initial value; clusterId, protocol, addresses and the credential
		 * strings stay null until the caller sets them.
		 */
		public boolean internal = true;
		public OID clusterId;
		public String protocol;
		public List<String> addresses;
		public String datastore;
		public String user;
		public String password;
	}

	boolean isDisposed();

	void dispose();

	/**
	 * Unlike isDisposed, this check can itself fail with an IOException.
	 */
	boolean isConnected() throws IOException;

	String getVault();

	String createObject() throws IOException;

	String createObject(ByteSource source, Attribute[] metax) throws IOException;

	ObjectOutputStream createOutputStream(String objectId, long offset, Attribute[] acl, int mode) throws IOException;

	ObjectInputStream createInputStream(String objectId, long offset) throws IOException;

	ObjectInputStream createInputStream(String objectId, long offset, int readChunkBytes) throws IOException;

	void deleteObject(String objectId) throws IOException;

	void deleteObjectForcefully(String objectId) throws IOException;

	void makeOffline(String objectId) throws IOException;

	ObjectOutputStream makeOnline(String objectId) throws IOException;

	OperationInitResult initiateDestubbing(String objectId) throws IOException;

	byte[] getAttribute(String objectId, String tag) throws IOException;

	/**
	 * Overloads are chosen by the static type of the third argument: a literal 0 selects the int
	 * form, 0L the long form, 0f the float form, and a boxed Integer falls to this Object form,
	 * because subtyping is tried before unboxing.
	 */
	Object getAttribute(String objectId, String tag, Object datatype) throws IOException;

	boolean getAttribute(String objectId, String tag, boolean defaultValue) throws IOException;

	int getAttribute(String objectId, String tag, int defaultValue) throws IOException;

	long getAttribute(String objectId, String tag, long defaultValue) throws IOException;

	float getAttribute(String objectId, String tag, float defaultValue) throws IOException;

	/**
	 * Returns a Set, so attributes that compare equal appear once.
	 */
	Set<Attribute> getAttributes(String objectId, int atOnce) throws IOException;

	Iterator<Attribute> getAttributesIterator(String objectId, int atOnce) throws IOException;

	void addAttribute(String objectId, Attribute attr) throws IOException;

	void addAttribute(String objectId, Attribute[] attrs) throws IOException;

	void removeAttribute(String objectId, String tag) throws IOException;

	VaultStats getVaultStatistics() throws IOException;

	UserCapabilities getUserCapabilities() throws IOException;

	/**
	 * Results are object id strings in a Set, so each id appears once; an AndSearchTerm equals
	 * another only when their terms arrays match element by element and in order.
	 */
	Set<String> lookupObjects(int atOnce, SearchTerm searchTerm) throws IOException;

	Set<String> lookupObjects(int atOnce, Attribute metax) throws IOException;

	Iterator<String> lookupObjectsIterator(int atOnce, SearchTerm searchTerm) throws IOException;

	Iterator<String> lookupObjectsIterator(int atOnce, Attribute metax) throws IOException;

	/**
	 * Audits come only as an iterator; there is no Set form.
	 */
	Iterator<String> lookupAuditsIterator(int atOnce, SearchTerm searchTerm) throws IOException;

	RandomAccessObject getRandomAccessObject(String objectId, String mode) throws IOException;

	RandomAccessObject getRandomAccessObject(String objectId, String mode, int readChunkBytes, Attribute[] acl) throws IOException;

	RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(String objectId, String mode, Attribute[] acl) throws IOException;

	/**
	 * Takes the same id, mode and acl as the random-access getters, plus a maxOutstandingCalls
	 * count.
	 */
	AsyncRWDriver getAsyncReadDriver(String objectId, String mode, Attribute[] acl, int maxOutstandingCalls) throws IOException;

	AsyncReadWriteHandler getAsyncReadWriteHandler(String objectId, String mode, Attribute[] acl, int maxOutstandingCalls) throws IOException;

	void importObject(String objectId, long objectOffset, ByteSync sync) throws IOException;
}
