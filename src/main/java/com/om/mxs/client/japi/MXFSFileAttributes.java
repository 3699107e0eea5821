package com.om.mxs.client.japi;

/**
 * A set of attributes that are associated with an object available from the MXFS file system.
 *
 * @see MXFSFileAttributeView
 *
 */
public interface MXFSFileAttributes {
	/**
	 * @return The file name
	 */
	String getName();
	/**
	 * @return The parent to this file.
	 */
	String getParent();
	/**
	 * @return The time when this file was created or <code>null</code> if not defined.
	 */
	Long creationTime();
	/**
	 * @return The time when the file was last accessed or <code>null</code> if not defined.
	 */
	Long lastAccessTime();
	/**
	 * @return The time when the file was last modified or <code>null</code> if not defined.
	 */
	Long lastModifiedTime();
	/**
	 * @return A key that uniquely identifies the file or <code>null</code> if not available.
	 */
	Object fileKey();
	/**
	 * @return <code>true</code> if this object corresponds to a directory.
	 */
	boolean isDirectory();
	/**
	 * Tells whether the file is something other than a regular file, directory, or symbolic link.
	 * @return <code>true</code> if this file is something other than a regular file, directory, or symbolic link.
	 */
	boolean isOther();
	/**
	 * Tells whether the file is a regular file with opaque content.
	 * @return <code>true</code> if this object corresponds to a regular file.
	 */
	boolean isRegularFile();
	/**
	 * Tells whether the file is a symbolic link.
	 * @return <code>true</code> if this file is a symbolic link.
	 */
	boolean isSymbolicLink();
	/**
	 * @return file size, in bytes.
	 */
	long size();
}
