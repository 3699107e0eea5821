package com.om.mxs.client;

/**
 * Holds special object keys defined by API, like: ObjectKeys.LOCKED
 */
public interface ObjectKeys {

	/** used to mark all MXS metadata keys;, valid for all objects */
	final String MXS = "__mxs__";
	/** used for LOCK-ed object */
	final String LOCKED = MXS+"locked";
	/** used to mark if an object is created in a compliant store; valid for all objects; string true or false */
	final String IN_COMPLIANT_STORE = MXS+"inCompliantStore";
	/** used to get tenant default retention period, as configured by tenant admin; valid for all objects;returns long */
	final String STORES_CURRENT_RETENTION_PERIOD = MXS+"storesCurrentRetentionPeriod";
	/** used to get the current time of the cluster; valid for all objects; returns string */
	final String CLUSTERS_CURRENT_TIME           = MXS+"clustersCurrentTime";
	/** used to get the objects Id; string */
	final String OBJECT_ID = MXS+"id";
	/** used to get the objects creation time; string */
	final String OBJECT_CREATION_TIME = MXS+"creationTime";
	/** used to get the objects modified time; string */
	final String OBJECT_MODIFIED_TIME = MXS+"modifiedTime";
	/** used to get the objects last access time; string */
	final String OBJECT_ACCESSED_TIME = MXS+"accessedTime";
	/** used to get the objects length; long */
	final String OBJECT_LENGTH = MXS+"length";
	/** used to get the objects calculated adler32; string, is called to force recalculation*/
	final String OBJECT_CALC_ADLER32 = MXS+"calc_adler32";
	/** used to get the objects calculated md5; string, is called to force recalculation*/
	final String OBJECT_CALC_MD5 = MXS+"calc_md5";
	/** used to get the objects checksum errors; string */
	final String OBJECT_CHECKSUM_ERROR = MXS+"checksum_error";
	/** used to get the objects location; string */
	final String OBJECT_LOCATION = MXS+"location";
	/** used to get the objects online status; string */
	final String OBJECT_ONLINE = MXS+"online";
	/** used to get the object reference to linked objects with ID; long */
	final String OBJECT_LINKFROM = MXS+"linkfrom";
	/** used to get the objects linked object; long */
	final String OBJECT_LINKTO = MXS+"linkto";
	/** used to trigger indexing of an object*/
	final String OBJECT_INDEXED = MXS+"indexed";
	/** used to get the object has replica status; string */
	final String OBJECT_HAS_REPLICA = MXS+"objecthasreplica";
	/** used to get the vaults quota; long */
	final String VAULT_SPACE_QUOTA_BYTES = MXS+"vaultquotabytes";
	/** used to get the vault space used in bytes; long */
	final String VAULT_SPACE_USED_BYTES = MXS+"vaultspaceusedbytes";
	/** used to get user has tag status; string */
	final String USER_HAS_TAG = MXS+"userHasTag=";
	/** used to get user capabilities status; string */
	final String USER_CAPABILITIES = MXS+"userCapabilities";
	
	
	final String MXFS = "MXFS_";
	/** used to get the metadata creation time; long */
	final String MXFS_CREATION_TIME = MXFS+"CREATION_TIME";
	/** used to get the metadata modification time; long */
	final String MXFS_MODIFICATION_TIME = MXFS+"MODIFICATION_TIME";
	/** used to get the metadata access time; long */
	final String MXFS_ACCESS_TIME = MXFS+"ACCESS_TIME";
	/** used to get the metadata archive time; long */
	final String MXFS_ARCHIVE_TIME = MXFS+"ARCHIVE_TIME";
	/** used to get the metadata creation year; long */
	final String MXFS_CREATIONYEAR = MXFS+"CREATIONYEAR";
	/** used to get the metadata creation month; long */
	final String MXFS_CREATIONMONTH = MXFS+"CREATIONMONTH";
	/** used to get the metadata creation day; long */
	final String MXFS_CREATIONDAY = MXFS+"CREATIONDAY";
	/** used to get the metadata arch year; long */
	final String MXFS_ARCHYEAR = MXFS+"ARCHYEAR";
	/** used to get the metadata arch month; long */
	final String MXFS_ARCHMONTH = MXFS+"ARCHMONTH";
	/** used to get the metadata arch day; long */
	final String MXFS_ARCHDAY = MXFS+"ARCHDAY";
	/** used to get the metadata application ID;string */
	final String APPLICATION_ID = "MXS_APPLICATION_ID";

	
}
