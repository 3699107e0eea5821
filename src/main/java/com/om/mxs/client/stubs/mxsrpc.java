/*
 * Holds the ONC RPC program number, the protocol version numbers and the procedure numbers the
 * client stubs use to address the server, plus a string length limit. A name's suffix marks the
 * version it belongs to. Where both a _2 and a _3 name exist, they carry the same procedure
 * number. The two _4 names use numbers that no other name uses.
 */
package com.om.mxs.client.stubs;

public interface mxsrpc {
	public static final int MXSRPCVERSION_V4 =  0x4;
	public static final int MXSRPCVERSION_V3 =  0x3;
	/**
	 * The unsuffixed MXSRPCVERSION is 2, which matches the _2 suffix on most procedure names.
	 */
	public static final int MXSRPCVERSION =  0x2;


	//    program MXSRPCPROGRAM {
	//  			version MXSRPCVERSION {
	public static final int MXSRPCPROGRAM 	= 	0x23c34600; /* 600000000 */
	public static final int rpcGetWorkPermit_2 = 2;
	/**
	 * rpcAddMetadata_2 and _3 both resolve to 0x11, which is 17. The same pairing holds for the
	 * metadata list, open and update names.
	 */
	public static final int rpcAddMetadata_2 = 0x11;
	public static final int rpcAddMetadata_3 = 0x11;
	public static final int rpcAddMetadataList_2 = 0x29;
	public static final int rpcAddMetadataList_3 = 0x29;
	public static final int rpcAWrite_2	= 0x1e;
	public static final int rpcARaoWrite_2	=  0x27;
	public static final int rpcAWriteStatus_2	= 31;			 
	/**
	 * The values mix hex and decimal spelling. rpcAReadAt_2 is 42 and rpcARaoRead_2, written 0x2b,
	 * is 43. When adding a number, compare values, not spelling, so nothing collides.
	 */
	public static final int rpcAReadAt_2	=	 42;
	public static final int rpcARaoRead_2	=  0x2b;

	public static final int rpcCancelStream_2	= 0xf;
	public static final int rpcCloseRead_2	= 0xe;
	public static final int rpcCloseUpdate_2	= 0x1d;
	public static final int rpcCloseWriteDigest_2	= 0x21;
	public static final int rpcCloseWithDigest_2	= 0x25;
	public static final int rpcCloseWrite_2	= 0xb;
	public static final int rpcCreateUser_2	= 6;
	public static final int rpcCreateVault_2	= 3;

	public static final int rpcDeleteObjectForcefully_4 = 0x2d;
	public static final int rpcDeleteObject_2	= 0x10;
	public static final int rpcGetCapabilityList_2	= 25;
	public static final int rpcGetCapabilityValue_2	 = 24;
	public static final int rpcGetMetadataList_3	= 21;
	public static final int rpcGetMetadataList_2	= 21;
	public static final int rpcGetMetadataValue_2	= 0x14;
	public static final int rpcGetPolicyList_2	= 28;
	public static final int rpcGetPolicyValue_2	= 27;  
	public static final int rpcOpenInModeExt_3	= 36;
	public static final int rpcOpenInModeExt_2	= 36;
	public static final int rpcOpenInMode_3	= 32;
	public static final int rpcOpenInMode_2	= 32;
	public static final int rpcOpenRead_2 = 0xC;
	public static final int rpcOpenWrite_3	= 9;
	public static final int rpcOpenWrite_2	= 9;

	public static final int rpcPing_2 	= 1 ;
	public static final int rpcRead_2 	= 13;
	public static final int rpcReadAt_2	= 34;
	public static final int rpcRemoveMetadata_2 = 0x13;
	public static final int rpcRemoveUser_2	= 8;
	public static final int rpcRemoveVault_2	= 5;
	public static final int rpcSearch_2	= 22;
	public static final int rpcSetCapability_2	 = 23;
	public static final int rpcSetPolicy_2	 = 26;
	public static final int rpcTruncate_2	 = 40;
	public static final int rpcUpdateMetadata_2	=18;
	public static final int rpcUpdateMetadata_3	=18;
	public static final int rpcUpdateUser_2	= 7;
	public static final int rpcUpdateVault_2	= 4;
	public static final int rpcWrite_2 	= 10;
	public static final int rpcTriggerDestubbing_4 	= 0x2c;


	public static final int MAXSTRINGLEN = 256;
}
//  End of mxsrpc.java
