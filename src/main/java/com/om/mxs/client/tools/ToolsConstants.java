/*
 * Attribute keys and the folder category value shared by the tools. The MXFS_ keys are file-system
 * attributes that PathMerger reads and writes. The __mxs__ keys are system attributes, such as the
 * creation time PathMerger uses to choose the oldest duplicate folder.
 */
package com.om.mxs.client.tools;

public abstract class ToolsConstants {
   
    /**
     * Compared with the parsed MXFS_CATEGORY value; any other value is treated as a file.
     */
    static final int MXFS_CATEGORY_FOLDER = 1; 
    
    static final String MXFS_CATEGORY = "MXFS_CATEGORY";
    static final String MXFS_FILENAME = "MXFS_FILENAME"; 
    static final String MXFS_PARENTOID = "MXFS_PARENTOID"; 
    static final String MXFS_INTRASH = "MXFS_INTRASH";    
    static final String MXFS_LINK_SRC = "MXFS_LINK_SRC"; 
    static final String MXFS_TIMESTAMP = "MXFS_TIMESTAMP"; 
    static final String MXFS_CREATION_TIME = "MXFS_CREATION_TIME"; 
    static final String MXFS_ACCESS_TIME = "MXFS_ACCESS_TIME"; 
    static final String MXFS_MODIFICATION_TIME = "MXFS_MODIFICATION_TIME"; 
    static final String MXS_CREATION_TIME = "__mxs__creationTime";
    static final String MXS_LENGTH = "__mxs__length";
    static final String MXS_ONLINE_STATUS = "__mxs__online";
    
    static final String MXS_RTN_ATTR = "__mxs__rtn_attr";
}
