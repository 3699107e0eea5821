/*
 * Gives random read and write access to one object within a transaction by switching between two
 * modes. Reads are served by a MemoryMappedObject; writes go to an AsyncObjectOutputStreamNew with
 * an explicit offset. _pos is the logical position. seek() only records it and sets _seeked, and
 * the next read repositions the mapped reader from it. Entering write mode or calling setLength
 * disposes the reader, and the next read builds a fresh one. A partly consumed block is kept in
 * _data/_dataIndex between reads. close() drains the reader so its digest is complete, then closes
 * the output stream.
 */
package com.om.mxs.client.rao;

import static com.om.mxs.client.api.MxsErrors.MXSERR_BADTRANSMISSION;
import static com.om.mxs.client.api.MxsErrors.MXSERR_INVALIDPARAMETER;

import com.om.mxs.client.AsyncObjectOutputStreamNew;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.internal.command.CancelStreamCmd;
import com.om.mxs.client.internal.command.CloseWithDigestCmd;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsInt64;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.Params;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.ByteArrayPoolManager;
import org.acplt.oncrpc.OncRpcException;

class RandomAccessObjectAsyncImpl implements RandomAccessObject {
	private static final Logger _logger=Logger.getLogger(RandomAccessObjectAsyncImpl.class.getName());
    private static final int PACKET_SIZE=128*1024;
	
	private String _objectId;
	private final long _txId;
	private final Params _params;
	
	private final WorkPermit _permit;
	private final byte[] _cookie;
	private final CommandExecutor _ce;
	private final mxsrpcClient _rpcClient;
	private final WorkNode _node;
	
	private final AsyncObjectOutputStreamNew _os;
	private final String _digestName;
	private final int _bytesPerCall;
	
	private MemoryMappedObject _mmo;
	private long _pos=0;
	
	private boolean _seeked=false;
	private boolean _writeMode=false;
	private boolean _closed=false;
	
	private byte[] _data;
	private int _dataIndex;
	
	RandomAccessObjectAsyncImpl(String objectId,int bytesPerCall,long txId,Params params,mxsrpcClient rpcClient,WorkPermit permit,mxsBytes cookie,CommandExecutor ce,WorkNode node) throws IOException{
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Create async RAO for: "+objectId+", txid: "+txId);
		_rpcClient=rpcClient;
		_objectId=objectId;
		_txId=txId;
		_node=node;
		// Round the bytes per call up to whole packets, at least one
		int blocks=bytesPerCall/PACKET_SIZE;
		int mod=bytesPerCall%PACKET_SIZE;
		if(blocks==0 || mod!=0){
			blocks++;
		}
		// For example 300000 bytes gives 2 packets plus a remainder, so 3 packets or 393216 bytes;
		// 262144 stays 262144; 0 gives one packet, 131072.
		_bytesPerCall=blocks*PACKET_SIZE;
		
		_permit=permit;
		_params=params;
		_cookie=cookie.value;
		_ce=ce;
		// Digest algorithm name read from the params; each reader created later uses it.
		_digestName=_params.get("digest");

		// Both the reader and the output stream exist from the start, so the object begins in read
		// mode.
		_mmo=createMMO();
		_os=createOutputStream();
	}
	/**
	 * Any error from disposing the reader is swallowed so that the superclass finalizer still
	 * runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		try{
			destroyMMO();
		}catch(Throwable e){}
		super.finalize();
	}

	@Override
	public void cancel() throws IOException{
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Cancel async random access to object: "+_objectId+", txid: "+_txId);
		if(_closed)
			return;
		try{
			Command cmd=new CancelStreamCmd(_objectId, _txId,_cookie);
			_ce.executePartial(cmd, _permit);
		}finally{
			try{
				destroyMMO();
			}finally{
				_os.cancel();
			}
		}
		_closed=true;
		_logger.fine("Random access cancelled to object: "+_objectId);
	}

	@Override
	public void close() throws IOException {
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Close random access to object "+_objectId+", txid: "+_txId);
		if(_closed)
			return;
		try{
			if(_mmo!=null)
				_mmo.drain();
		}catch(Exception e){
			_logger.log(Level.WARNING,"Cannot empty mmo, oid: "+_objectId,e);
		}finally{
			destroyMMO();
		}
		if(_os!=null){
			_os.close();
		}else{
			CloseWithDigestCmd cmd=CommandFactory.newCloseWithDigest(_objectId, _txId, _mmo.digest(), _cookie, _node);
			_ce.executePartial(cmd, _permit);
		}
		if(_objectId==null || _objectId.isEmpty()){//new object
			_objectId=_os.getObjectId();
		}
		_closed=true;
		_logger.fine("Random access closed to object: "+_objectId);
	}
	@Override
	public void flush() throws IOException {
		// Currently not used
	}
	
	/**
	 * Rejects negative offsets with an INVALIDPARAMETER tag. Otherwise it drops the partly
	 * consumed block and defers repositioning of the reader to the next read.
	 */
	@Override
	public void seek(long offset) throws IOException {
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Seek to position "+offset+", object: "+_objectId);
		if(offset<0)
			throw new IOException("Seek to negative offset not possible: "+offset,new TaggedIOException(MXSERR_INVALIDPARAMETER));
		_data=null;
		_dataIndex=-1;
		_pos=offset;
		_seeked=true;
	}
	@Override
	public long getPos() {
		return _pos;
	}
	/**
	 * Returns -1 at end of object, else the byte as an unsigned value 0..255.
	 */
	@Override
	public int read() throws IOException {
		checkStreamStatus();
		byte[] b=new byte[1];
		if(read(b, 0, b.length)==-1)
			return -1;
		return b[0] & 0xFF;
	}
	@Override
	public int read(byte[] b) throws IOException {
		checkStreamStatus();
		return read(b,0,b.length);
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkStreamStatus();
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Read into array of size: "+b.length+", off: "+off+", len="+len+". Current state: "+this);
		// Coming from write mode, or after the reader was disposed, a new reader is built and
		// forced to reposition to _pos.
		if(_writeMode || _mmo==null){
			_mmo=createMMO();
			_writeMode=false;
			_seeked=true;
		}
		if(_seeked){
			if(_logger.isLoggable(Level.FINER)) _logger.log(Level.FINER, "Seeking to pos: "+_pos);
			_mmo.position(_pos);
			_data=null;
			_dataIndex=-1;
			_seeked=false;
		}
		int dstPos=off;
		int dstRemains=len;
		int res;
		int toCopy;
		try{
			while(dstRemains>0){
				if(_data==null){
					_data=_mmo.getNext();
					_dataIndex=0;
				}
				// getNext() gives null only when the held blocks don't cover the wanted offset.
				if(_data==null)
					throw new IOException("Could not read, timeout on waiting for data");
				toCopy=_data.length-_dataIndex;
				if(dstRemains<toCopy)
					toCopy=dstRemains;
				System.arraycopy(_data, _dataIndex, b, dstPos, toCopy);
				_dataIndex+=toCopy;
				// A fully consumed block goes back to the pool; a partly consumed one is kept for
				// the next call.
				if(_dataIndex>=_data.length){
					ByteArrayPoolManager.returnBlock(_data);
					_data=null;
				}
				dstPos+=toCopy;
				dstRemains-=toCopy;
			}
			res=dstPos-off;
			_pos+=res;
		}catch(EOFException e){
			// Bytes copied before end of object still count and advance _pos.
			int readNow=dstPos-off;
			res=(readNow==0)?-1:readNow;
			if(res>0)
				_pos+=res;
			if(_logger.isLoggable(Level.FINE)) _logger.fine("EOF, readNow "+readNow+" return bytes read: "+res);
		}
		
		return res;
	}
	
	@Override
	public int read(ByteBuffer bb) throws IOException {
		checkStreamStatus();
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Read into ByteBuffer bytes: "+bb.remaining());
		if(_writeMode || _mmo==null){
			_mmo=createMMO();
			_writeMode=false;
			_seeked=true;
		}
		if(_seeked){
			_mmo.position(_pos);
			_data=null;
			_dataIndex=-1;
			_seeked=false;
		}
		int startPos=bb.position();
		int toCopy;
		int res;
		try{
			while(bb.remaining()>0){
				if(_data==null){
					_data=_mmo.getNext();
					_dataIndex=0;
				}
				if(_data==null)
					throw new IOException("Could not read, timeout on waiting for data");
				toCopy=_data.length-_dataIndex;
				if(bb.remaining()<toCopy)
					toCopy=bb.remaining();
				bb.put(_data, _dataIndex, toCopy);
				_dataIndex+=toCopy;
				if(_dataIndex>=_data.length){
					ByteArrayPoolManager.returnBlock(_data);
					_data=null;
					_dataIndex=-1;
				}
			}
			res=bb.position()-startPos;
			_pos+=res;
		}catch(EOFException e){
			int readNow=bb.position()-startPos;
			res=(readNow==0)?-1:readNow;
			if(res>0)
				_pos+=res;
			if(_logger.isLoggable(Level.FINE)) _logger.fine("EOF, readNow "+readNow+" return bytes read: "+res);
		}
		return res;
	}

	@Override
	public void setLength(long length) throws IOException {
		checkStreamStatus();
		if(!_writeMode){
			destroyMMO();
			_writeMode=true;
			_seeked=true;	
		}
		try{
			_rpcClient.rpcTruncate_2(new mxsInt64(_txId), new mxsInt64(length),new mxsBytes(_cookie));
		}catch(OncRpcException e){
			_logger.log(Level.WARNING,"Could not truncate: "+_objectId+" to size: "+length+", transport layer error",e);
			throw new TaggedIOException(MXSERR_BADTRANSMISSION, e);
		}
	}
	
	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte)b});
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b,0,b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkStreamStatus();
		if(!_writeMode){
			destroyMMO();
			_writeMode=true;
			_seeked=true;
		}
		if(_seeked){
			_os.write(_pos,b, off, len);
			_seeked=false;
		}else{
			_os.write(_pos,b,off,len);	
		}
		_pos+=len;
	}

	@Override
	public String getObjectId() {
		return _objectId;
	}

	private AsyncObjectOutputStreamNew createOutputStream() {
		// The stream shares this object's RPC client, permit, transaction, params, executor and
		// node.
		return new AsyncObjectOutputStreamNew(_objectId, _rpcClient, _permit, _txId, 5,_params,_ce,_node);
	}
	
	/**
	 * Each new reader gets its own job factory, which authenticates the permit again for its
	 * cookie.
	 */
	private MemoryMappedObject createMMO() throws IOException{
		return new MemoryMappedObject(new MemoryMappedObject.DefaultAsyncReadJobFactory(_objectId,_txId,_rpcClient,_permit), _digestName, _bytesPerCall);
	}
	
	/**
	 * Safe to call repeatedly; leaves _mmo null, which makes the next read build a new reader.
	 */
	private void destroyMMO(){
		if(_mmo!=null){
			_mmo.dispose();
			_mmo=null;
		}
	}

	@Override
	public String toString() {
		return "RandomAccessObjectAsyncImpl [_objectId=" + _objectId + ", _txId=" + _txId + ", _node=" + _node
				+ ", _bytesPerCall=" + _bytesPerCall + ", _pos=" + _pos + ", _seeked=" + _seeked + ", _writeMode="
				+ _writeMode + ", _closed=" + _closed + ", _dataIndex=" + _dataIndex + "]";
	}
	
    /**
     * Guards every read, write and setLength after close or cancel.
     */
    private void checkStreamStatus() throws IOException{
    	if(_closed)
    		throw new IOException("Stream closed");
    }
}
