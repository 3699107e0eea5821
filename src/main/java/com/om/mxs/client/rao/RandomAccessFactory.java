/*
 * Static factory methods build the asynchronous read/write driver, handler and offset-based
 * random-access object for one object id and transaction. The first two read the "digest" entry
 * from params and pass only that name on. The third passes params itself.
 */
package com.om.mxs.client.rao;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.IOException;

public class RandomAccessFactory {

	/**
	 * The blocks count and the digest name are passed to the driver constructor unchanged.
	 */
	public static AsyncReadWriteDriver getAsyncReadDriver(mxsrpcClient client,CommandExecutor ce,String oid,long txId,Params params,WorkPermit permit,byte[] cookie,WorkNode node,int blocks) throws IOException{
		String digestName=params.get("digest");
		return new AsyncReadWriteDriver(client, ce,oid,txId, permit, cookie, digestName,node,blocks);
	}
	
	/**
	 * Takes the same arguments as the driver method above but returns the handler implementation.
	 */
	public static AsyncReadWriteHandler getAsyncReadWriteHandler(mxsrpcClient client,CommandExecutor executor,String objectId,long txid,Params params,WorkPermit permit,byte[] cookie,WorkNode node,int blocks) throws IOException{
		String digestName=params.get("digest");
		return new AsyncReadWriteHandlerImpl(client, executor, objectId, txid, permit, cookie, digestName,node,blocks);
	}
	
	/**
	 * Unlike the other two, this method declares no IOException and takes no blocks count.
	 */
	public static RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(mxsrpcClient client,CommandExecutor ce,String oid,long txId,Params params,WorkPermit permit,byte[] cookie,WorkNode node){
		return new RandomAccessObjectWithOffsetsBasic(client, oid, txId, params, permit, cookie, ce,node);
	}
}
