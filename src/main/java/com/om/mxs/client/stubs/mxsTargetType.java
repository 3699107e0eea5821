package com.om.mxs.client.stubs;

//	typedef int mxsTargetType;
//	const VAULT  = 0x0;
//	const USER   = 0x1;
//	const OBJECT = 0x2;
//	const AUDIT  = 0x3;
public interface mxsTargetType 
{
    @SuppressWarnings("unused")
	public static final int VAULT  = 0x0;
    @SuppressWarnings("unused")
	public static final int USER   = 0x1;
    @SuppressWarnings("unused")
	public static final int OBJECT = 0x2;
    @SuppressWarnings("unused")
	public static final int AUDIT  = 0x3;
}  
// End of mxsTargetType.java
