/*
 * Builds random access objects; both the synchronous and the asynchronous entry points return the
 * same async implementation. The synchronous one fixes the bytes per call at Constants._128KB, and
 * the asynchronous one takes the caller's value and unwraps the cookie.
 */
package com.om.mxs.client.rao;

import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

public class RandomAccessObjectFactory {

	public static RandomAccessObject getRandomAccessObjectSync(String objectId,long txId,Params params,mxsrpcClient worker,WorkPermit permit,byte[] cookie,CommandExecutor ce,WorkNode node){
		return createRandomAccessObject(objectId, txId, Constants._128KB, params, worker, permit, cookie, ce,node);
	}

	public static RandomAccessObject getRandomAccessObjectAsync(String objectId,long txId,int bytesPerCall,Params params,mxsrpcClient worker,WorkPermit permit,mxsBytes cookie,CommandExecutor ce,WorkNode node){
		return createRandomAccessObject(objectId, txId, bytesPerCall, params, worker, permit, cookie.value, ce,node);
	}
	
	/**
	 * An IOException from construction, such as failing to create the asynchronous RPC client, is
	 * rethrown unchecked as a RuntimeException.
	 */
	private static RandomAccessObject createRandomAccessObject(String objectId,long txId,int bytesPerCall,Params params,mxsrpcClient worker,WorkPermit permit,byte[] cookie,CommandExecutor ce,WorkNode node){
		try {
			return new RandomAccessObjectAsyncImpl(objectId, bytesPerCall, txId, params, worker, permit, new mxsBytes(cookie),ce,node);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
