/*
 * Serves an object's bytes in order from a chosen offset, fetching them as blocks from
 * asynchronous read jobs and passing each block fetched to a digest calculator. position() records
 * the wanted offset, and getNext() then checks whether it lies in the current job's window [_from,
 * _to). If not, it starts a new job there, then either pulls blocks until one covers the offset or
 * scans the blocks already held. drain() pushes the rest of the current job into the digest, and
 * dispose() cancels the job and drops the held blocks. The job factory interface decides where
 * jobs come from; the default one builds RPC read jobs.
 */
package com.om.mxs.client.rao;

import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsrpcAsyncClient;
import com.om.mxs.client.stubs.mxsrpcClient;
import com.om.mxs.client.utils.DigestCalculator;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

class MemoryMappedObject {
	
	private static final Logger _logger=Logger.getLogger(MemoryMappedObject.class.getName());

	/**
	 * Builds a read job that starts at offset and covers up to bytes bytes; it is called each time
	 * the wanted offset leaves the current window.
	 */
	interface AsyncReadJobFactory{
		AsyncReadJob createNewJob(long offset,int bytes);
	}

	static class DefaultAsyncReadJobFactory implements AsyncReadJobFactory{
		private final long _txId;
		private final mxsrpcClient _rpcclient;
		private final mxsrpcAsyncClient _arpcclient;	
		private final byte[] _cookie;
		private final String _oid;	
		
		/**
		 * The cookie is taken once from the permit here and reused by every job this factory
		 * creates; if the async client cannot be derived, the RPC error is wrapped in an
		 * IOException naming the oid.
		 */
		public DefaultAsyncReadJobFactory(String oid,long txid,mxsrpcClient rpcclient,WorkPermit permit) throws IOException{
			_oid=oid;
			_txId=txid;
			_rpcclient=rpcclient;
			_cookie=permit.authenticate().value;
			try {
				_arpcclient=mxsrpcAsyncClient.getFrom(_rpcclient);
			} catch (OncRpcException e) {
				throw new IOException("Could not create asynchronous client, oid: "+_oid,e);
			}
		}

		@Override
		public AsyncReadJobImpl createNewJob(long offset, int bytes) {
			return new AsyncReadJobImpl(offset, bytes, _txId, _arpcclient, _cookie);
		}
		
	}
	private final AsyncReadJobFactory _jobFactory;
	private final DigestCalculator _dc;
	private final int _bytesToMap;
	
	/**
	 * Blocks received from the current job, in order, with the first one starting at _from;
	 * _mappedBytes is their total length.
	 */
	private List<byte[]> _mapped;
	private AsyncReadJob _job;
	
	private long _from=0;
	/**
	 * End of the window the current job was asked for (_from + _bytesToMap), unlike getTo(), which
	 * returns the end of the data actually received.
	 */
	private long _to=0;
	private long _mappedBytes=0;
	/**
	 * Next object offset that getNext() will return data for; it advances by the length of each
	 * returned array.
	 */
	private long _wantedOffset=0;
	
	MemoryMappedObject(AsyncReadJobFactory factory,String digestName,int bytesToMap){
		_jobFactory=factory;
		_bytesToMap=bytesToMap;
		_dc=DigestCalculator.getCalculator(digestName);
		if(_logger.isLoggable(Level.FINE))_logger.fine("Create MemoryMappedObject: "+this+", bytes to map: "+_bytesToMap+", digest used: "+_dc.toString());
		_from=0;
		_to=_bytesToMap;
		_wantedOffset=0;
		_mappedBytes=0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(_logger.isLoggable(Level.FINE))_logger.fine("Finalize MemoryMappedObject: "+this);
		super.finalize();
		dispose();
	}

	/**
	 * Reads the rest of the current job into the digest, so the digest also covers data the caller
	 * never read; used before closing.
	 */
	void drain() throws IOException{
		drainJob();
	}
	
	/**
	 * The job reference and the blocks are cleared in finally, so the object is emptied even if
	 * cancel() throws.
	 */
	public synchronized void dispose(){
		if(_logger.isLoggable(Level.FINE))_logger.fine("Dispose MemoryMappedObject: "+this+", job: "+_job);
		try{
			if(_job!=null){
				_job.cancel();
			}
		}finally{
			_job=null;
			if(_mapped!=null){
				_mapped.clear();
				_mapped=null;
			}
			_mappedBytes=0;
		}
	}
	
	/**
	 * Example with a 1 MB window from 0, 131072-byte blocks and wanted offset 300000: blocks
	 * ending at 131072 and 262144 are kept and skipped, and the third block, starting at 262144,
	 * yields 93216 bytes from index 37856, after which the wanted offset is 393216.
	 */
	byte[] getNext() throws EOFException, IOException{
		if(_logger.isLoggable(Level.FINE))_logger.fine("Get next bytes from: "+this+", in MMO that maps from offset: "+_from);
		// A null job means this is the first call or dispose() ran; any offset outside the window
		// discards the held blocks and restarts fetching at that offset.
		if(_job==null || _wantedOffset<_from || _wantedOffset>=_to ){
			if(_logger.isLoggable(Level.FINE))_logger.fine("Wanted offset "+_wantedOffset+" outside current map scope, from: "+_from+", to: "+_to);
			createNewJob(_wantedOffset);
		}
		
		while(_wantedOffset>=_from+_mappedBytes){
			if(_logger.isLoggable(Level.FINE))_logger.fine("Wanted offset "+_wantedOffset+" not in map yet");
			try {
				byte[] b=_job.getNextBlock();
				_dc.update(_from, b, 0, b.length);
				// Start offset of the block just received, taken before _mappedBytes grows.
				long offset=_from+_mappedBytes;

				_mapped.add(b);
				_mappedBytes+=b.length;
				// The block ends at or before the wanted offset, so it stays held and the next
				// block is fetched.
				if(_from+_mappedBytes<=_wantedOffset)
					continue;
				byte[] res=getFromBlock(offset, b);
				if(_logger.isLoggable(Level.FINER))_logger.finer("Got data for wanted offset: "+_wantedOffset+" in block of size: "+b.length+" res has size: "+res.length);
				_wantedOffset+=res.length;
				return res;
			} catch (EndOfDataException e) {
				if(_logger.isLoggable(Level.FINE))_logger.fine("EndOfDataException: "+this+", mapped from offset: "+_from+" to: "+_to+", create new job and map now from: "+_wantedOffset);
				createNewJob(_wantedOffset);
			} catch (EndOfFileException e) {
				throw new EOFException();
			}
		}
		
		// Reached when the wanted offset is already covered by held blocks, for example after a
		// backward seek inside the window; a linear scan finds the block, and null is returned
		// with a warning if none matches.
		byte[] res=null;
		if(_logger.isLoggable(Level.FINE)) _logger.fine("Find data for offset: "+_wantedOffset);
		Iterator<byte[]> it=_mapped.iterator();
		long offset=_from;
		int index=0;
		while(it.hasNext()){
			byte[] b=it.next();
			if(_wantedOffset>=offset && _wantedOffset<offset+b.length){
				if(_logger.isLoggable(Level.FINE))_logger.fine("Found wanted offset: "+_wantedOffset+" at index: "+index+", block offset: "+offset);
				res=getFromBlock(offset,b);
				break;
			}
			offset+=b.length;
			index++;
		}
		if(res==null){
			_logger.warning("Null data when wanted offset was: "+_wantedOffset+", mmap: "+this);
		}else{
			if(_logger.isLoggable(Level.FINE))_logger.fine("Returns array of bytes: "+res.length);
			_wantedOffset+=res.length;	
		}
		
		return res;
	}
	
	/**
	 * Needs offset <= _wantedOffset < offset + b.length, which keeps off within int range. It
	 * returns the block itself when the offsets match, else a copy of its tail; for example offset
	 * 262144 and wanted 300000 give off 37856.
	 */
	private byte[] getFromBlock(long offset,byte[] b){
		byte[] res;
		if(_wantedOffset==offset)
			res=b;
		else{
			int off=(int)(_wantedOffset-offset);
			res=new byte[b.length-off];

			if(_logger.isLoggable(Level.FINE))
				_logger.fine("Need to copy partial array, off: "+off+", size: "+res.length);
			
			System.arraycopy(b, off, res, 0, res.length);
		}
		return res;
	}
	
	void setBlock(byte[] block){
		throw new UnsupportedOperationException();
	}

	/**
	 * Only records the offset; whether the window still fits is decided by the next getNext().
	 */
	void position(long offset){
		if(_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, "Seek mmo to offset: "+offset);
		_wantedOffset=offset;
	}
	
	/**
	 * The old job is first drained into the digest, with errors only logged, and then cancelled.
	 * The new window is [offset, offset + _bytesToMap) with nothing held yet.
	 */
	private void createNewJob(long offset){
		if(_logger.isLoggable(Level.FINE))_logger.fine("Create new job from offset: "+offset);
		if(_job!=null){
			try {
				drainJob();
			} catch (IOException e) {
				_logger.log(Level.WARNING,"Error on draining job: ",e);
			}
			_job.cancel();
		}
		_job=_jobFactory.createNewJob(offset, _bytesToMap);
		if(_mapped!=null)
			_mapped.clear();
		_mapped=new LinkedList<>();
		_from=offset;
		_to=_from+_bytesToMap;
		_mappedBytes=0;
	}

	/**
	 * Stops quietly on either end-of-data or end-of-file; any other IOException from the job
	 * reaches the caller.
	 */
	private void drainJob() throws IOException{
		if(_job!=null){
			try{
				while(true){
					byte[] b=_job.getNextBlock();
					if(_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE, "DrainJob updates mmo checksum with bytes: {0}",b.length);
					_dc.update(0, b, 0, b.length);
				}
			}catch(EndOfDataException e){
				if(_logger.isLoggable(Level.FINE))
					_logger.fine("End of data reached");
			}catch(EndOfFileException e){
				if(_logger.isLoggable(Level.FINE))
					_logger.fine("End of file reached");
			}
		}
	}
	
	public byte[] digest(){
		return _dc.digest();
	}

	@Override
	public String toString() {
		return "MemoryMappedObject [_from=" + _from + ", _to=" + _to + ", _mappedBytes=" + _mappedBytes + ", _wantedOffset="
				+ _wantedOffset+ ", _job="+_job+ ", _mapped="+_mapped+"]";
	}

	long getFrom(){
		return _from;
	}
	
	/**
	 * End of the data received so far, not the end of the requested window.
	 */
	long getTo(){
		return _from+_mappedBytes;
	}

	List<byte[]> getMapped() {
		return _mapped;
	}
}
