package com.om.mxs.client.japi;

import static com.om.mxs.client.api.MxsErrors.MXSERR_INVALIDOBJECT;
import static com.om.mxs.client.api.MxsErrors.MXSERR_TOMBSTONE;
import static com.om.mxs.client.api.MxsErrors.MXSERR_UNABLETOLOCKOBJECT;

import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.japi.data.NewObjectOutputStream;
import com.om.mxs.client.japi.data.ObjectEventNotifier;
import com.om.mxs.client.japi.data.ReadableObjectChannel;
import com.om.mxs.client.japi.data.ReadableSeekableObjectChannel;
import com.om.mxs.client.japi.data.SeekableObjectChannel;
import com.om.mxs.client.japi.data.TruncableObjectChannel;
import com.om.mxs.client.japi.data.WritableObjectChannel;
import com.om.mxs.client.japi.metadata.AttributeViewBridge;
import com.om.mxs.client.japi.metadata.MXFSFileAttributeViewImpl;
import com.om.mxs.client.japi.utils.MetadataUtils;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.util.Set;

/**
 * Field representing an MXS object.
 *
 */
@SuppressWarnings("WeakerAccess")
public class MxsObject {
    private final Vault _vault;
    private String _objectId = null;
    private ObjectEventNotifier.ObjectEventListener _eventListener = null;

    private final AttributeViewBridge _userMetadataView;
    private final MXFSFileAttributeView _mxfsMetadataView;

    /**
     * Creates a new instance of an object associated with the Vault given as parameter. This instance can then be used to create a new object.
     * @param vault The valut to use for creation
     */
    MxsObject(Vault vault) {
        // The ID starts as null. It is filled in by the event listener once a stream or channel
        // creates the object.
        this(vault, null);
    }

    /**
     * Creates a new instance of the MxsObject to manipulate the object identified by supplied id.
     * @param vault The vault containing the object
     * @param id The object identifier
     */
    MxsObject(Vault vault, String id) {
        _vault = vault;
        _objectId = id;
        // The concrete AttributeViewBridge type is kept because setObjectId and set(int) are
        // needed by the listener and the create paths.
        _userMetadataView = (AttributeViewBridge) AttributeViewBridge.getInstance(this);
        _mxfsMetadataView = new MXFSFileAttributeViewImpl(this);

        // Fires when a stream or channel created from this instance reports a new object. The ID
        // is adopted only while it is still null, so a later creation through the same instance
        // never replaces the first ID. The user metadata view is repointed too, so later attribute
        // reads and writes reach the new object.
        _eventListener = new ObjectEventNotifier.ObjectEventListener() {            
            @Override
	        public void objectCreated(String objectId) {
	                // A non-null ID means the instance already refers to an object, and the event
	                // is ignored.
	                if (getId() == null){
	                	setId(objectId);
	                	_userMetadataView.setObjectId(objectId);
	                }
            }
        };
    }

    /**
     * Value associated with the object, might be null if the object has not been created yet.
     * @return The ID associated with this object.
     */
    public String getId() {
        return _objectId;
    }

    /**
     * Don't use this method, only for internal library use.
     *
     * @param id Created object ID.
     */
    private void setId(String id) {
        this._objectId = id;
    }

    /**
     * @return The {@link Vault} instance used by this object during creation
     */
    public Vault getVault() { 
    	return _vault; 
    }    
    
    /**
     * Check whether this object exists or not in the MXS system.
     * @return <code>true</code> if the object corresponding to this pointer is found in the system.
     * @throws IOException If unexpected error occurs
     */
    public boolean exists() throws IOException{
        // A null ID returns false without contacting the server. An object counts as existing when
        // its "__mxs__length" attribute can be read.
        try {
            boolean result = false;
            if (_objectId != null){
                try {
                    _userMetadataView.readLong("__mxs__length");
                    result = true;
                } catch (IOException e) {
                    Throwable cause = e.getCause();
                    // Only a TaggedIOException cause is sorted by error code. Any other failure,
                    // including one with no cause, is rethrown.
                    if (cause != null && cause instanceof TaggedIOException) {
                        TaggedIOException te = (TaggedIOException) cause;
                        // Tombstoned and invalid objects are reported as not existing rather than
                        // as errors.
                        if (te.getError() == MXSERR_TOMBSTONE || te.getError() == MXSERR_INVALIDOBJECT) {
                            result = false;
                        }
                        else if (te.getError() == MXSERR_UNABLETOLOCKOBJECT) {
                            result = true;
                        }
                        else {
                            throw e;
                        }                    	
                    }
                    else {
                        throw e;
                    }
                }
            }
            return result;
        }
        catch (IOException e) {
            // Every IOException from this method, including the ones rethrown above, passes
            // through ExceptionUtils.wrap before leaving.
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Deletes this object in the MXS system.
     * @throws IOException If unexpected error occurs
     */
    public void delete() throws IOException {
        try {
            _vault.getClient().deleteObject(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Deletes this object forcefully in the MXS system.
     * @throws IOException If unexpected error occurs
     */
    public void deleteForcefully() throws IOException {
        try {
            _vault.getClient().deleteObjectForcefully(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Gets the object attribute view, will allow access to other views like{@link ObjectTypedAttributeView}.
     *
     * @return ObjectAttributeView instance which gives access to operations on custom objects attributes. 
     * <br>See {@link ObjectAttributeView} for details
     * @see ObjectTypedAttributeView
     */
    synchronized public ObjectTypedAttributeView getAttributeView() {
        return _userMetadataView;
    }
    
    /**
     * Gets the MatrixStore File/Folder attribute view, will allow access to other views like{@link MXFSFileAttributeView}.
     *
     * @return MXFSFileAttributeView instance which gives access to operations on MatrixStore File/Folder operations. 
     * @see MXFSFileAttributeView
     */
    synchronized public MXFSFileAttributeView getMXFSFileAttributeView() {
        return _mxfsMetadataView;
    }
    
    /**
     * Creates an input stream for reading data sequentially for this object using a default block size of 1Mb.
     * @return The input stream to retrieve data from this object
     * @throws IOException If unexpected error occurs
     */
    public MxsInputStream newInputStream() throws IOException {
        try {
        	// Reading always starts at offset 0 and uses the default chunk size.
        	return new MxsInputStreamImpl(_vault.getClient().createInputStream(_objectId, 0L, Constants.DEFAULT_READ_CHUNK_BYTES));
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Creates an input stream for reading data sequentially from this object specifying the read block size.
     * @param readChunkSize The amount bytes required to be read from the network at a time when streaming content out of MXS
     * @return The input stream to retrieve data from this object
     * @throws IOException If unexpected error occurs
     */
    public MxsInputStream newInputStream(int readChunkSize) throws IOException {
        try {
        	// Reading starts at offset 0. The chunk size sets how many bytes are fetched from the
        	// network at a time.
        	return new MxsInputStreamImpl(_vault.getClient().createInputStream(_objectId, 0L, readChunkSize));
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Creates an object output stream to sequentially write data to the MXS system.
     * <br>A new object is created if this object has no ID yet, otherwise the existing object is written.
     * @return The output stream to write data to the system
     * @throws IOException If unexpected error occurs
     */
    public MxsOutputStream newOutputStream() throws IOException {
        try {
        	// With no ID the stream creates a new object. With an ID it updates the existing one
        	// from offset 0.
        	int mode = Constants.OPEN_WRITE_CREATE;
        	com.om.mxs.client.Attribute[] attributes = null;
	    	if (_objectId == null){
	    		// Attributes already held in the user metadata view are sent with the creation
	    		// request, fetched 20 per batch. They are not sent when an existing object is
	    		// updated.
	    		Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);
	            attributes = MetadataUtils.toInternalAttributeArray(localAttributes);
	    	}
	    	else {
	    		mode = Constants.OPEN_WRITE_UPDATE;
	    	}
	        return new NewObjectOutputStream(_vault.getClient().createOutputStream(_objectId, 0L, attributes, mode), _eventListener);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /** 
     * Gets an object channel allowing read/write operations, it's a byte-oriented channel which cannot be repositioned and may only be open for reading or writing, but not both.. 
     * <br>{@link #newObjectChannel(AccessOption, int)} allows reading data with a non-default block size. This block size controls the amount bytes read from the network at a time when streaming content out of MXS. 
     * <br>Write operations are not effected by this value.
     *
     * @param accessOption The access mode option used for the channel. Passing other options than Create, Write or Read will result in an error.
     * @return The channel supplying access to the objects
     * @throws IOException If an unexpected error occurs
     */
    public MxsByteChannel newObjectChannel(AccessOption accessOption) throws IOException {
        try {
        	return newObjectChannel(accessOption, Constants.DEFAULT_READ_CHUNK_BYTES);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /** 
     * Gets an object channel allowing read/write operations. 
     *
     * @param readChunkSize The amount bytes required to be read from the network at a time when streaming content out of MXS
     * @param accessOption The access mode option used for the channel. Passing other options than Create, Write or Read will result in an error.
     * Create requires an object without ID, Write requires an object with an ID.
     * @return The channel providing streaming access to the objects
      * @throws IOException If an unexpected error occurs
     */
    public MxsByteChannel newObjectChannel(AccessOption accessOption, int readChunkSize) throws IOException {
        try {
            // CREATE is allowed only without an ID and WRITE only with one; either mismatch
            // throws. READ does no ID check here. TRUNCATE, or any other option, falls to the
            // default case and throws.
            switch(accessOption) {
	    		case CREATE:
	    			if (_objectId != null){
	    				throw new IOException("Invalid option");
	    			}
	    			else {
	    		    	// As in newOutputStream, pending user attributes go with the create
	    		    	// request.
	    		    	Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);                
	    		        com.om.mxs.client.Attribute[] attributes = MetadataUtils.toInternalAttributeArray(localAttributes);        					
						return new WritableObjectChannel(_vault.getClient().createOutputStream(_objectId, 0L, attributes, Constants.OPEN_WRITE_CREATE), _eventListener);
	    			}
	    		case WRITE:
	    			if (_objectId == null){
	    				throw new IOException("Invalid option");
	    			}
	    			else {
	    				return new WritableObjectChannel(_vault.getClient().createOutputStream(_objectId, 0L, null, Constants.OPEN_WRITE_UPDATE), _eventListener);
	    			}
				case READ:
					// The chunk size applies only to this read channel. The write channels above
					// ignore it.
					return new ReadableObjectChannel(_vault.getClient().createInputStream(_objectId, 0L, readChunkSize));
	    		default:
	    			throw new IOException("Invalid option: "+accessOption);
            }
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }    
    
    /**
     * Gets a seekable object channel allowing read/write operations. 
     * <br>Invalid combinations: 
     * <ul>
     * <li> {@link AccessOption}.TRUNCATE combined with any other option
     * </ul>
     *
     * @param accessOptions An enum set to tell the channel whether to create, write, read or truncate data in this object
     * @return The seekable channel to read/create/write data to the system
     * @throws IOException If an unexpected error occurs
     */
    public SeekableByteChannel newSeekableObjectChannel(Set<AccessOption> accessOptions) throws IOException {
        try {
        	return newSeekableObjectChannel(accessOptions, Constants.DEFAULT_READ_CHUNK_BYTES);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }   
    
    /**
     * Gets a seekable object channel allowing read/write operations with a reading block size. 
     * 
     * <br>Invalid combinations: 
     * <br> - {@link AccessOption}.TRUNCATE combined with any other option
     * 
     * @param readChunkSize Size of a chunk of data read from the system through the stream
     * @param accessOptions An enum set to tell the channel whether to create, write, read or truncate data in this object
     * @return  {@link SeekableByteChannel} The seekable channel to read/create/write data to the system
     * @throws IOException If unexpected error occurs
     */ 
    public SeekableByteChannel newSeekableObjectChannel(Set<AccessOption> accessOptions, int readChunkSize) throws IOException {
    	try {
	    	SeekableByteChannel channel = null;
	    	// Only a single READ or TRUNCATE option gets a dedicated channel. A single CREATE or
	    	// WRITE breaks out of the switch and is handled below.
	    	if (accessOptions.size() == 1){
	    		// A set has no indexed access, so the sole element is taken through an array.
	    		AccessOption accessOption = accessOptions.toArray(new AccessOption[0])[0];    		
	    		switch (accessOption){
	    			case READ:
	    				return new ReadableSeekableObjectChannel(getVault(), _objectId, readChunkSize);
	    			case TRUNCATE:
						return new TruncableObjectChannel(getVault(), _objectId);
	    			default:
	    				break;
	    		}
	    	}
	    	else if (accessOptions.contains(AccessOption.TRUNCATE)){
	    		throw new IOException("Invalid combination of TRUNCATE option");
	    	}
	    	if (channel == null){
	    		// Any set containing CREATE passes the pending user attributes and the current ID,
	    		// which may be null. Every other set, including an empty one or READ together with
	    		// WRITE, opens a plain SeekableObjectChannel.
	    		if (accessOptions.contains(AccessOption.CREATE)){
	    			Attribute[] localAttributes = _userMetadataView.set(20).toArray(new Attribute[0]);
	    	        com.om.mxs.client.Attribute[] attributes = MetadataUtils.toInternalAttributeArray(localAttributes);        					
					channel = new SeekableObjectChannel(getVault(), getId(), _eventListener, attributes);
	    		}
	    		else {
					channel = new SeekableObjectChannel(getVault(), _objectId, _eventListener);
	    		}
	    	}
	    	return channel;
    	}
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }  

    /**
     * Used to make this object <i>offline</i> in the MXS system.
     * @param applicationId If the value is not null, it is stored in the user metadata field <i>MXS_APPLICATION_ID</i> of the object.
     * @throws IOException The make offline operation completed with a failure.
     */
    public void makeOffline(String applicationId) throws IOException {
        try {
        	// The application ID is written before the offline request. If that write fails,
        	// makeOffline is never sent.
        	if (applicationId != null){
        		_userMetadataView.writeString("MXS_APPLICATION_ID", applicationId);
            }
            _vault.getClient().makeOffline(_objectId);
        }
        catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Used to make this object <i>online</i> in the MXS system.
     * @return An output stream for the make online operation
     * @throws IOException In case object not found or any unexpected error occurs
     */
    public MxsOutputStream makeOnline() throws IOException{
        try {
        	return new MxsOutputStreamImpl(_vault.getClient().makeOnline(_objectId));
        }
        catch (IOException e) {
        	throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Used to initiate asynchronously an online operation on a MatrixStore object from the MXS system
     * @return The result of the operation to initiate data access
     * @throws IOException In case object not found or any unexpected error occurs
     */
    public OperationInitResult submitMakeOnline() throws IOException{
        try {
        	return _vault.getClient().initiateDestubbing(_objectId);
        }
        catch (IOException e) {
        	throw ExceptionUtils.wrap(e);
        }
    }    
    
    /**
     * Used to check whether an object is <i>online</i> or <i>offline</i> in the MXS system.
     * @return <code>true</code> if the object is currently <i>online</i>.
     * @throws IOException If unexpected error occurs when reading the online status field.
     */
    public boolean isOnline() throws IOException {
        try {
        	boolean result = false;
            // A null ID returns false without a server call. It does not throw.
            if (_objectId != null) {
                result = _userMetadataView.readBoolean("__mxs__online");
            }
            return result;
        }
        catch (IOException e) {
	        throw ExceptionUtils.wrap(e);
        }
    }
    
    /**
     * Used to check whether an object is <i>indexed</i> in the MXS system.
     * @return <code>true</code> if the object is <i>indexed</i>.
     * @throws IOException If unexpected error occurs when reading the indexed status field.
     */
    public boolean isIndexed() throws IOException {
        try {
    		boolean result = false;
	        // Same rule as isOnline: no ID means false, with no server call.
	        if (_objectId != null){
	            result = _userMetadataView.readBoolean("__mxs__indexed");
	        }
	        return result;
        }
        catch (IOException e) {
	        throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Used to check whether this MatrixStore object has a replica or not.
     * @return <code>true</code> if a replica of this object exists on the MatrixStore
     * @throws IOException If an unexpected error occurs when reading the Replica copy status field.
     */
    public boolean hasReplicaCopy() throws IOException {
        try {
        	boolean hasReplica = false;
            // Same rule as isOnline: no ID means false, with no server call.
            if (_objectId != null){
            	hasReplica = _userMetadataView.readBoolean("__mxs__objecthasreplica");
            }
            return hasReplica;
        }
        catch (IOException e) {
	        throw ExceptionUtils.wrap(e);
        }
    }
    
}
