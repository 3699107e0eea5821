package com.om.mxs.client.japi;

/**
 * Interface to a MXFS File attributes view
 *
 * @see MXFSFileAttributes
 *
 */
public interface MXFSFileAttributeView {
	/**
	 * @return The name of this file attribute view.
	 */
    String name();

    /**
	 * Reads the basic file attributes as a bulk operation.
	 * @return An instance of {@link MXFSFileAttributes} representing this object underlying file properties.
	 */
    MXFSFileAttributes readAttributes();    
}
