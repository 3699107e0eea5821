/*
 * Shared constants: buffer sizes in bytes, string keys for operations and policy settings, yes/no
 * values and integer open-mode codes. Every field of an interface is implicitly public, static and
 * final, including the ones declared without those words.
 */
package com.om.mxs.client;

/**
 * Internal constants
 * 
 */
public interface Constants {

	/**
	 * Sizes are built from 64 KiB: 65536, then 2 × 65536 = 131072, then 16 × 65536 = 1048576
	 * bytes.
	 */
	public static final int _64KB = 64 * 1024;
	public static final int _128KB = 2 * _64KB;
	public static final int _1MB = 16 * _64KB;

	// MXS operation constants
	static final String OP_WRITE = "operation.write";
	/**
	 * These keys lack the public modifier but are still public because they belong to an
	 * interface.
	 */
	static final String OP_READ = "operation.read";
	static final String OP_READ_METADATA = "operation.readmetadata";
	static final String OP_READWRITE = "operation.readwrite";
	static final String OP_DELETE = "operation.delete";
	static final String OP_DELETE_FORCEFULLY = "operation.deleteforcefully";
	static final String OP_UPDATE = "operation.update";
	static final String OP_SEARCH = "operation.search";
	static final String OP_MONITORING = "operation.monitoring";
	static final String OP_MAKEOFFLINE = "operation.makeoffline";
	static final String OP_MAKEONLINE = "operation.makeonline";
	static final String OP_MAKEONLINE_BG = "operation.makeonlinebg";
	static final String OP_WRITELINKED = "operation.writelinked";
	
	// MXS policy constants
	public static final String PO_COMPLIANCE_TYPE = "policy.compliance.type";
	public static final String PO_THRESHOLD = "policy.compliance.threshold";
	public static final String PO_SYNC = "policy.sync.synchronous";
	public static final String PO_REMOTE_STOR = "policy.sync.remotestore";
	public static final String PO_SYNC_DELETION = "policy.sync.deletion";
	public static final String PO_FIXED = "policy.type.fixed";
	public static final String PO_RAID_LEVEL = "policy.protection.raidlevel";
	public static final String PO_MIRROR = "policy.protection.mirror";

	public static final String FORBIDDEN = "no";
	public static final String ALLOWED = "yes";

	/**
	 * Starts with the same "__mxs__" prefix as DbKeys.MXS, but spells it out rather than reusing
	 * that constant.
	 */
	public final static String MXS_USER_AUDIT = "__mxs__user_audit";

	/**
	 * Open-mode codes run from 0 to 8 without gaps. Zero is the invalid code, so an int field left
	 * at its default value equals OPEN_WRITE_INVALID.
	 */
	public final int OPEN_WRITE_INVALID = 0;
	public final int OPEN_WRITE_CREATE = 1;
	public final int OPEN_WRITE_UPDATE = 2;
	public final int OPEN_WRITE_TRUNCATE = 3;
	public final int OPEN_RAO_R = 4;
	public final int OPEN_RAO_RW = 5;
	public final int OPEN_MAKE_OFFLINE = 6;
	public final int OPEN_MAKE_ONLINE = 7;
	public final int OPEN_WRITE_CREATE_LINKED = 8;

	public static final String VAULT_PARAMS_OBJECT_ID = "00000000-0000-0000-0000-000000000001-1";
	
	/**
	 * Defaults to _1MB, which is 1048576 bytes, so changing _1MB also changes this value.
	 */
	public static final int DEFAULT_READ_CHUNK_BYTES = _1MB;
}
