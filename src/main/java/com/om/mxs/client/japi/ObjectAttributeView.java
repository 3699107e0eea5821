package com.om.mxs.client.japi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;

/**
 * Vault oriented interface to an object attribute view.
 *
 */
public interface ObjectAttributeView extends AttributeView {
	/**
	 * Writes bytes and the indexation status for a specific buffer in this view.
	 *
	 * @param name The name of the attribute to be written.
	 * @param src The source buffer for the data.
     * @param searchable A boolean indicating whether the metadata field should be indexed/searchable.
	 * @return The number of bytes written, possibly zero.
	 * <br>The source buffer index is advanced by number of bytes written, keeping its limit unchanged.
	 * @throws IOException In case of any error.
	 */
	 int write(String name, ByteBuffer src, boolean searchable) throws IOException;

	/**
	 * Writes bytes and the indexation status for a specific buffer in this view.
	 *
	 * @param name The name of the attribute to be written.
	 * @param src The source buffer for the data.
	 * @param searchable A boolean indicating whether the metadata field should be indexed/searchable.
	 * @param blocking Set to true to wait for attribute to be metadata update to complete.
	 * @return The number of bytes written, possibly zero.
	 * <br>The source buffer index is advanced by number of bytes written, keeping its limit unchanged.
	 * @throws IOException In case of any error.
	 */
	int write(String name, ByteBuffer src, boolean searchable, boolean blocking) throws IOException;	
	
	/**
	   * Will be used to gather system, application and object type metadata.
	   * @param batchSize The number of attributes fetched per operation
	   * @return A set of attributes
	   * @throws IOException If an error occurs during the operation
	 */
	Set<Attribute> set(int batchSize) throws IOException;

	/**
	   * Will be used to gather system, application and object type metadata.
	   * @return A set of attributes
	   * @throws IOException If an error occurs during the operation
	 */
	Set<Attribute> set() throws IOException;
	
	/**
	   * Will be used to gather system, application and object type metadata.
	   * @param batchSize The number of attributes fetched per operation
	   * @return A metadata iterator
	   * @throws IOException If an error occurs during the operation
	 */
	Iterator<Attribute> iterator(int batchSize) throws IOException;

	/**
	   * Will be used to gather system, application and object type metadata.
	   * @return A metadata iterator
	   * @throws IOException If an error occurs during the operation
	 */
	Iterator<Attribute> iterator() throws IOException;
}
