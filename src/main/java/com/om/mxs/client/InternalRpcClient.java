/*
 * Client for an object-storage cluster that turns each public operation into an RPC command and
 * runs it through one CommandExecutor. The constructors clean the address list, settle on a
 * protocol name and TCP type, and build the Session, NodeFactory and executor in that order. Each
 * operation builds a command, gets the security-guard proxy from reserveSG, and runs the command
 * to completion. Streams, drivers and random-access objects are built by ObjectAccessFactory from
 * an open command that has already run. After dispose releases the proxy and the node factory,
 * reserveSG refuses every further call.
 */
package com.om.mxs.client;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.ClientErrorMsg;
import com.om.mxs.client.internal.NodeFactory;
import com.om.mxs.client.internal.NodeFactoryInterface;
import com.om.mxs.client.internal.SecurityGuardProxy;
import com.om.mxs.client.internal.Session;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.internal.command.Command;
import com.om.mxs.client.internal.command.CommandExecutor;
import com.om.mxs.client.internal.command.CommandFactory;
import com.om.mxs.client.internal.command.DeleteObjectCmd;
import com.om.mxs.client.internal.command.DeleteObjectForcefullyCmd;
import com.om.mxs.client.internal.command.GetMetadataListCmd;
import com.om.mxs.client.internal.command.GetMetadataValueCmd;
import com.om.mxs.client.internal.command.OpenRaoExtCmd;
import com.om.mxs.client.internal.command.OpenReadCmd;
import com.om.mxs.client.internal.command.OpenWriteExtCmd;
import com.om.mxs.client.internal.command.RemoveMetadataCmd;
import com.om.mxs.client.internal.command.TriggerDestubbingCommand;
import com.om.mxs.client.internal.command.UpdateMetadataCmd;
import com.om.mxs.client.japi.async.OperationInitResult;
import com.om.mxs.client.rao.AsyncRWDriver;
import com.om.mxs.client.rao.AsyncReadWriteHandler;
import com.om.mxs.client.rao.RandomAccessObject;
import com.om.mxs.client.rao.RandomAccessObjectWithOffsets;
import com.om.mxs.client.utils.ExceptionUtils;
import com.om.mxs.client.utils.RpcUtils;
import com.om.mxs.client.utils.StringUtils;
import com.om.mxs.util.OID;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalRpcClient implements Client {
	
	/**
	 * Trimmed, non-empty and de-duplicated copy of the constructor addresses, in HashSet order
	 * rather than input order; passed to the node factory whenever a security guard is requested.
	 */
	protected final String[] _addresses;
	/**
	 * TCP type derived from the validated protocol name, not from the raw argument; only used when
	 * asking the node factory for a security guard.
	 */
	protected final int _rpcProtocol;
	protected final String _protocolName;
	/**
	 * Set once by dispose and read by reserveSG; both methods are synchronized on this client, so
	 * no proxy can be reserved after disposal completes.
	 */
	protected boolean disposed = false;
	
	private final Session _session; 
    /**
     * Null until the first reserveSG call fills it from the node factory; after that the same
     * proxy is reused until dispose.
     */
    private SecurityGuardProxy _secguard;
    private final NodeFactoryInterface _nodefactory;
    protected boolean _verbose = false;
    protected boolean _debug = false;
    /**
     * Every command in this class goes through this executor with the reserved proxy; streams and
     * iterators get the same instance.
     */
    private final CommandExecutor _ce;    
    /**
     * Handed only to the add-metadata commands built by CommandFactory.newAddMd.
     */
    private final InternalClientContext _clientContext = new InternalClientContext();

    private static final Logger _logger = Logger.getLogger(InternalRpcClient.class.getName());
    	
    /**
     * Creates an RPC client with tcp protocol
     * 
     * @param vault
     *            The vault id to be targeted for saving objects clusterId=null
     * @param address
     *            The addresses of the cluster to connect, e.g.
     *            "10.1.1.2:52323"
     * @param user
     *            The user of the vault
     * @param password
     *            The users secret
     */
    public InternalRpcClient(boolean secure, final List<String> address, String vault,
            String user, String password) {
    	 // Uses a null cluster id, as the Javadoc notes; the list goes through the list-based
    	 // constructor, which turns it into an array.
    	 this(null, secure, address, vault, user, password);
    }
      
    /**
     * Creates an RPC client with tcp protocol and no credentials
     * 
     * @param clusterId the cluster id to use
     * @param addresses
     *            The addresses of the cluster specified as [IPADDR]:[PORT]
     */
    public InternalRpcClient(final OID clusterId, boolean secure, final String[] addresses) {
    	this(clusterId, secure, addresses, null, null, null);
    }
    
    /**
     * Creates an RPC client with tcp protocol and no credentials
     * 
     * @param clusterId the cluster id to use
     * @param addresses
     *            The addresses of the cluster specified as [IPADDR]:[PORT]
     */
    public InternalRpcClient(final OID clusterId, boolean secure, final List<String> addresses) {
	   this(clusterId, secure, addresses, null, null, null);
	}
    
    /**
     * Creates an RPC client with tcp protocol
     * 
     * @param clusterId the cluster id to use
     * @param addresses
     *            The addresses of the cluster to connect, e.g.
     *            "10.1.1.2:52323"
     * @param vault
     *            The vault id to be targeted for saving objects
     * @param user
     *            The user of the vault
     * @param password
     *            The users secret
     */
    public InternalRpcClient(final OID clusterId, boolean secure, final List<String> addresses,
            String vault, String user, final String password) {
    	// Null or blank entries stay in the array here; the main constructor filters them out.
    	this(clusterId, secure, addresses.toArray(new String[addresses.size()]), vault, user, password);
    }
    
    /**
     * Creates an RPC client with tcp protocol
     * 
     * @param clusterId the cluster id to use
     * @param addresses
     *            The addresses of the cluster to connect, e.g.
     *            "10.1.1.2:52323"
     * @param vault
     *            The vault id to be targeted for saving objects
     * @param user
     *            The user of the vault
     * @param password
     *            The users secret
     */
    public InternalRpcClient(final OID clusterId, boolean secure, final String[] addresses,
            String vault, String user, final String password) {    	
    	// The secure flag only chooses between the SRPC and RPC protocol names; everything else
    	// goes through the general constructor.
    	this(clusterId, (secure? RpcUtils.PROTO_NAME_SRPC : RpcUtils.PROTO_NAME_RPC), addresses, vault, user, password);    	
    }

    /**
     * Creates an RPC client with any supported protocol
     * 
     * @param clusterId the cluster id to use
     * @param addresses
     *            The addresses of the cluster to connect, e.g.
     *            "10.1.1.2:52323"
     * @param vault
     *            The vault id to be targeted for saving objects
     * @param user
     *            The user of the vault
     * @param password
     *            The users secret
     */
    public InternalRpcClient(final OID clusterId, String protocol, final String[] addresses,
    									String vault, String user, final String password) {

		// addresses must not be null. Null, blank and duplicate entries are dropped after
		// trimming, so {" a:1", "a:1", null, ""} becomes {"a:1"}.
		Set<String> addr = new HashSet<String>();
		for (int i = 0; i < addresses.length; i++) {
			String adr = addresses[i];
			if (adr != null) {
				adr = adr.trim();
				if (adr.length() > 0) {
					addr.add(adr);
				}
			}
		}
    	_addresses = addr.toArray(new String[addr.size()]);
    	// The name is normalised by RpcUtils first, and later async checks compare against this
    	// stored name, not against the argument.
    	_protocolName = RpcUtils.getValidProtocolName(protocol);
    	_rpcProtocol = RpcUtils.getTcpTypeForProtoName(_protocolName);
           	
    	// log entry inputs
    	StringBuffer sb = new StringBuffer();
    	// The log line is built from the raw input, so it still shows nulls and untrimmed entries.
    	for (int i=0; i < addresses.length; i++) {
    		sb.append(addresses[i]).append(", ");
    	}
    	if (_logger.isLoggable(Level.FINE)) {
    		_logger.log(Level.FINE, "Create new InternalRpcClient " + this + " and SG to: cluster=" + clusterId + ", protocol=" + _protocolName + ", rpcProtocol: "
    				 + _rpcProtocol + ", adr=" + sb.toString() + "vault=" + vault);
    	}
    	
    	// init session
    	_session = new Session(clusterId, vault, user, password, _protocolName); 
        // The factory gets this client, and it must exist before the executor, which takes both
        // the session and the factory.
        _nodefactory = new NodeFactory(this);
        _ce = new CommandExecutor(_session, _nodefactory);                
    }
    
     /*
     *  (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
    	// Releases the connection of a client that was never disposed explicitly; because of the
    	// disposed flag, a second call after dispose does nothing.
    	getLogger().log(Level.FINE, "Finalize client: " + this);
    	dispose();
    	super.finalize();    	
    }
    
    /**
     * clean up - close connections etc.
     */
    public synchronized void dispose() {    	
    	// Repeated calls return at once, so finalize and explicit disposal can both run.
    	if (disposed) return;     		
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "Disposing the client: " + this );
		}		
		// A failure closing the proxy is only logged, so the node factory is still disposed and
		// the flag is still set.
		try {
			SecurityGuardProxy sg = _secguard;
			if (sg != null) sg.dispose();
		} catch (Exception e) {
			getLogger().log(Level.WARNING, "Unexpected exception on closing secGuard: " + e.getMessage());
		}
		get_nodefactory().dispose();
		// Set only after both releases; if the factory dispose throws, the flag stays false and a
		// later call will try again.
		disposed = true;
    }

    public OID getClusterId() {
    	return _session.get_clusterId();
    }

    public String getUser() {
        return _session.get_user().value;
    }

    public String getPwd() {
        return _session.get_password().value;
    }

    public String[] getCluster() {
    	return _addresses;
    }

    public void setVerbose(boolean verbose) {
        _verbose = verbose;
    }
    
    public void setDebug(boolean debug) {
        _debug = debug;
    }

	@Override
	public String getVault() {
		return _session.get_vault().value;
	}

	/**
	 * Checks whether the security guard connection of this client is connected.
	 */
	public boolean isConnected() throws IOException {
		// This may fetch a new proxy from the node factory; a null proxy raises NOTCONNECTED
		// instead of returning false.
		SecurityGuardProxy sg = reserveSG();
		if (sg != null) {
			boolean connected = false;
			try {                
				connected = sg.isConnected();
			} catch (Exception e) {
				throw ExceptionUtils.wrap(e);
			}
			return connected;
		} else {
			throw new IOException(ClientErrorMsg.NOTCONNECTED);
		}
	}

	
	/**
	 * Creates an empty object (you can add data with offsets later on)
	 */
	public String createObject() throws IOException {
		// The cast picks the ByteSource overload and avoids an ambiguous call with a null
		// argument.
		return createObject((ByteSource) null);
	}

	/**
	 * Creates an object from the given input buffers (if you don't specify the
	 * buffers, the object will be empty).
	 */
	public String createObject(ByteSource source) throws IOException {
		return createObject(source, null);
	}
	
	public String createObject(ByteSource source, Attribute metax[]) throws IOException {
		// A null id with OPEN_WRITE_CREATE lets the server assign the id, which is returned.
		return createOrDatasyncObject(null, source, metax, Constants.OPEN_WRITE_CREATE);	        
	}
		
	public String createOrDatasyncObject(final String objectId, final ByteSource source, final Attribute[] metax, final int flags) throws IOException {

		if (_verbose) {
			log("createOrDatasyncObject(): objectid = " + objectId);
		}

		// A null source becomes SimpleByteSource(0, 0), so the write and close steps still run and
		// the object gets created.
		ByteSource src = (source == null) ? new SimpleByteSource(0, 0) : source;

		final String result;
		ObjectOutputStream stream = null;
		try {
			stream = createOutputStream(objectId, 0, metax, flags);
			// The source drives the loop: while nextOperation says CONTINUE, next() supplies the
			// next bytes. The extra nextOperation call afterwards tells ABORT apart from normal
			// completion.
			while (src.nextOperation() == Transaction.CONTINUE) {
				final byte[] bytes = src.next();
				stream.write(bytes);
			}
			if (src.nextOperation() == Transaction.ABORT) {
				// An aborted source cancels the write and returns null, skipping the verbose log
				// and the id check.
				stream.cancel();
				// Nulling the stream keeps the catch block from cancelling a stream already
				// cancelled or closed.
				stream = null;
				return null;
			} else {
				// The id is read only after close, when the write has been committed.
				stream.close();
				result = stream.getObjectId();
				stream = null;
			}
		} catch (final Exception e) {
			_logger.log(Level.FINE, "Exception on creating/closing stream: ", e);
			if (stream != null) {
				try {
					// Cancel failures are ignored so the original exception is the one rethrown.
					stream.cancel();
				} catch (final IOException e1) {
					// best effort, ignore
				}
			}
			throw ExceptionUtils.wrap(e);
		} finally {
			stream = null;
		}
		if (_verbose) {
			log("Created object: " + result);
		}
		// When a caller passes an id (datasync), the server must report the same id; a mismatch is
		// raised as a RuntimeException rather than an IOException.
		if (objectId != null && !objectId.equals(result)) {
			// just a check that if objectid is provided, it's equal to the result.
			final String message = "serious bug, !object.equals(result): " + objectId + " != " + result;
			log(message);
			throw new RuntimeException(message);
		}
		return result;
	}
	
	public ObjectOutputStream createOutputStream(final String objectId, final long offset, final Attribute[] acl, final int mode)
			throws IOException {

		ObjectOutputStream stream;
		// Output streams use RpcUtils.isAsync here, while the read paths compare against the ARPC
		// and ASRPC names directly.
		boolean async = RpcUtils.isAsync(_protocolName);
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Create output stream for oid: " + objectId + " and with mode: " + mode + ", async: " + async);
		}
		OpenWriteExtCmd cmd;
		try {
			// The open command is run to completion before the stream is built; the stream then
			// wraps that command and shares the executor.
			cmd = CommandFactory.newOpenWriteExt(objectId, offset, acl, mode, async);
			if (mode == Constants.OPEN_MAKE_ONLINE) {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} else {
				_ce.executeSecureComplete(reserveSG(), cmd);
			}
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}

		stream = ObjectAccessFactory.createOutputStream(cmd, _ce);
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Output stream for: " + objectId + " created: " + stream);
		}
		return stream;
	}

	public ObjectInputStream createInputStream(String objectId, long offset) throws IOException {
		// Uses Constants.DEFAULT_READ_CHUNK_BYTES as the chunk size.
		return createInputStream(objectId, offset, Constants.DEFAULT_READ_CHUNK_BYTES);
	}

	public ObjectInputStream createInputStream(final String objectId, final long offset, final int readChunkBytes)
			throws IOException {
		ObjectInputStream stream;

		boolean async = false;
		// Same test as isAsync(): only the ARPC and ASRPC protocol names count as async.
		if (RpcUtils.PROTO_NAME_ARPC.equals(_protocolName) || RpcUtils.PROTO_NAME_ASRPC.equals(_protocolName)) {
			async = true;
		}
		if (async) {
			// async protocols read through an OpenRao command in read mode
			OpenRaoExtCmd cmd = CommandFactory.newOpenRaoExt(objectId, Constants.OP_READ, null);
			try {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} catch (final Exception e) {
				throw ExceptionUtils.wrap(e);
			}
			stream = ObjectAccessFactory.createAsyncInputStream(offset, cmd, _ce, readChunkBytes);
		} else {
			OpenReadCmd cmd = CommandFactory.newOpenRead(objectId, offset);
			try {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} catch (final Exception e) {
				throw ExceptionUtils.wrap(e);
			}
			stream = ObjectAccessFactory.createInputStream(cmd, _ce);
		}
		return stream;
	}

	@Override
	public AsyncRWDriver getAsyncReadDriver(String objectId, String mode, Attribute[] acl, int maxOutstandingCalls) throws IOException {
		// prepareRWTransaction checks the mode and runs the open; the factory then picks sync or
		// async handling from the protocol.
		OpenRaoExtCmd cmd = prepareRWTransaction (objectId, mode, acl);
		AsyncRWDriver readDriver = ObjectAccessFactory.getAsyncReadDriver(cmd, isAsync(), _ce, maxOutstandingCalls);
		return readDriver;
	}
	
	@Override
	public AsyncReadWriteHandler getAsyncReadWriteHandler(String objectId, String mode, Attribute[] acl, int maxOutstandingCalls) throws IOException {
		OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, acl);
		AsyncReadWriteHandler rwHandler = ObjectAccessFactory.getAsyncReadWriteHandler(cmd, isAsync(), _ce, maxOutstandingCalls);
		return rwHandler;
	}
	
	@Override
	public RandomAccessObject getRandomAccessObject(String objectId, String mode) throws IOException {
		return getRandomAccessObject(objectId, mode, Constants.DEFAULT_READ_CHUNK_BYTES, null);
	}
	
	@Override
	public RandomAccessObject getRandomAccessObject(String objectId, String mode, int readChunkBytes, Attribute[] acl) throws IOException {
		OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, acl);
		RandomAccessObject result = ObjectAccessFactory.getRandomAccessObject(cmd, isAsync(), _ce, readChunkBytes);
		return result;
	}
	
	@Override
	public RandomAccessObjectWithOffsets getRandomAccessObjectWithOffsets(String objectId, String mode, Attribute[] acl) throws IOException {
		OpenRaoExtCmd cmd = prepareRWTransaction(objectId, mode, acl);
		// Unlike the other random-access variants, this one gets neither the async flag nor a
		// chunk size.
		RandomAccessObjectWithOffsets result = ObjectAccessFactory.getRandomAccessObjectWithOffsets(cmd, _ce);
		return result;
	}

	private boolean isAsync() {
		return RpcUtils.PROTO_NAME_ARPC.equals(_protocolName) || RpcUtils.PROTO_NAME_ASRPC.equals(_protocolName);
	}

	/**
	 * Some utility code - a factoring of repetitious code, deducted from the appropriate methods.
	 * @param objectId the objectId of the object
	 * @param mode the open mode ("r" or "rw")
	 * @param acl the attributes of the object
	 * @return the command created by sending a OpenRaoExt command. Together with this, the caller can then
	 *         instantiate the relevant r- and r/w driver
	 * @throws IOException any kind of exceptional event on the way (connecting, sending)
	 */
	private OpenRaoExtCmd prepareRWTransaction(String objectId, String mode, Attribute[] acl) throws IOException {
		// A null mode is rejected with MXSERR_INVALIDPARAMETER before anything is sent.
		if (mode == null)
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));
		
		// A null object id is sent as an empty string rather than rejected.
		if (objectId == null)
			objectId = "";

		String op;
		// Only exactly "r" (read) or "rw" (write) is accepted; the match is case-sensitive, so "R"
		// or "w" fails as an invalid parameter.
		if (mode.equals("r"))
			op = Constants.OP_READ;
		else if (mode.equals("rw"))
			op = Constants.OP_WRITE;
		else
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER));

		// A null attribute list becomes an empty array, so the command never carries null.
		if (acl==null)
			acl = new Attribute[0];
		OpenRaoExtCmd cmd = CommandFactory.newOpenRaoExt(objectId, op, acl);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
			return cmd;
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public boolean getAttribute(final String objectId, final String tag, final boolean defaultValue) throws IOException {
		try {
			// The boxed default only tells the Object overload which type to decode. A missing
			// value throws rather than returning the default, and a type mismatch surfaces as a
			// ClassCastException wrapped by the catch.
			final boolean result = (Boolean) getAttribute(objectId, tag, Boolean.valueOf(defaultValue));
			return result;
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public int getAttribute(final String objectId, final String tag, final int defaultValue) throws IOException {

		try {
			// Same pattern as the boolean variant, using Integer as the type sample.
			final int result = (Integer) getAttribute(objectId, tag, new Integer(defaultValue));
			return result;
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}

	}

	@Override
	public long getAttribute(final String objectId, final String tag, final long defaultValue) throws IOException {
		try {
			final long result = (Long) getAttribute(objectId, tag, new Long(defaultValue));
			return result;
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}

	@Override
	public float getAttribute(final String objectId, final String tag, final float defaultValue) throws IOException {

		try {
			final float result = (Float) getAttribute(objectId, tag, new Float(defaultValue));
			return result;
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}

	}

	/**
	 * Returns the decoded raw bytes; when the server reports no attribute, MXSERR_INVALIDATTRIBUTE
	 * is thrown.
	 */
	public byte[] getAttribute(final String objectId, final String tag) throws IOException {
		final GetMetadataValueCmd cmd = new GetMetadataValueCmd(objectId, tag);

		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (cmd.hasAttribute()) {
			if (_verbose) {
				log("Retrieved " + tag + " from " + objectId);
			}

			return cmd.getDecodedAttribute();
		} else
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDATTRIBUTE));
	}

	@Override
	public Object getAttribute(final String objectId, final String tag, final Object datatype) throws IOException {
		Object result = null;
		final GetMetadataValueCmd cmd = new GetMetadataValueCmd(objectId, tag);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		final byte[] value = cmd.getValueBytes();

		if (value.length > 0) {
			if (_verbose) {
				log("Retrieved " + tag + " from " + objectId);
			}
			final Attribute attr = new Attribute(tag, value, true, true);
			result = attr.getValue(datatype);
			return result;
		} else {
			throw ExceptionUtils.wrap(new TaggedIOException(MxsErrors.MXSERR_INVALIDATTRIBUTE));
		}
	}

	public Set<Attribute> getAttributes(final String objectId, final int atOnce) throws IOException {

		Set<Attribute> result = null;

		// One command object is reused for every batch, so its own state tracks how far the
		// listing has progressed.
		final GetMetadataListCmd cmd = new GetMetadataListCmd(objectId, atOnce);
		do {
			try {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} catch (final Exception e) {
				if (_logger.isLoggable(Level.FINE)) {
					getLogger().log(Level.FINE, "Exception on " + cmd + " - getting attributes: " + objectId + " atOnce: " + atOnce, e);
				}
				throw ExceptionUtils.wrap(e);
			}

			// The set is sized from the first batch: if atOnce is 100 and 40 entries come back,
			// capacity is 40; a full batch of 100 suggests more, so capacity 200.
			if (result == null) {
				final int resSize = cmd.getResultSize();
				final int size = (resSize < atOnce) ? resSize : (resSize * 2);
				result = new LinkedHashSet<Attribute>(size);
			}
		               
            // Entries are added in server order; the LinkedHashSet keeps that order and drops
            // repeats under Attribute equality.
            cmd.populateWithNotRemoved(result);
            
		} while (!cmd.isEof() && cmd.hasMore());

		if (result == null) {
			result = Collections.emptySet();
		}
		return result;
	}

    public Iterator<Attribute> getAttributesIterator(String objectId, int atOnce) throws IOException {
        try {
            // Hands this client to the iterator, which fetches metadata in batches of atOnce as it
            // is consumed.
            return new InternalRpcMetadataIterator(this, objectId, atOnce);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        } 
    }
	
	public VaultStats getVaultStatistics() throws IOException {
		
		// Quota and used bytes are read from the vault parameters object; each value is read as a
		// big-endian long, ByteBuffer's default order, so it must hold at least 8 bytes.
		byte[] value = getAttribute(Constants.VAULT_PARAMS_OBJECT_ID, ObjectKeys.VAULT_SPACE_QUOTA_BYTES);		
		Long totalCapacity = new Long(ByteBuffer.wrap(value).getLong());
		
		value = getAttribute(Constants.VAULT_PARAMS_OBJECT_ID, ObjectKeys.VAULT_SPACE_USED_BYTES);
		Long usedCapacity = new Long(ByteBuffer.wrap(value).getLong());
		
		return new VaultStats(totalCapacity, usedCapacity);
	}

	@Override
	public UserCapabilities getUserCapabilities() throws IOException
	{
		byte[] value = getAttribute(Constants.VAULT_PARAMS_OBJECT_ID, ObjectKeys.USER_CAPABILITIES);
		String capsS = null;
		try {
			// Bytes are decoded with the platform default charset; a null value gives null
			// capabilities text.
			capsS = (value == null) ? null : new String(value);
		} catch (Throwable t) {
			// ignore
		}
		UserCapabilities caps = new UserCapabilities(capsS);
		return caps;
	}

	public void addAttribute(final String objectId, final Attribute attr) throws IOException {
		try {
			if (objectId == null)
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);

			// Checks null, key length and value size before anything is logged or sent, so an
			// invalid attribute never reaches the server.
			checkSizeByteAttribute(attr);

			if (_verbose) {
				log("Adding " + attr.getKey() + " on " + objectId);
			}
			// Add commands are the only ones built with the shared client context.
			final Command cmd = CommandFactory.newAddMd(objectId, attr, _clientContext);
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Added " + attr.getKey() + " on " + objectId);
		}
	}

	public void addAttribute(final String objectId, final Attribute[] attrs) throws IOException {
		try {
			if (objectId == null)
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);

			// A null entry anywhere, or a total over 64 KiB, rejects the whole array.
			checkSizeByteAttribute(attrs);

			if (_verbose) {
				log("Adding " + attrs.length + " attributes on " + objectId);
			}
			final Command cmd = CommandFactory.newAddMd(objectId, attrs, _clientContext);
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Added " + attrs.length + " attributes on " + objectId);
		}
	}

	public void updateAttribute(final String objectId, final Attribute attr) throws IOException {

		try {
			if (objectId == null)
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);

			// Same single-attribute limits as addAttribute.
			checkSizeByteAttribute(attr);

			if (_verbose) {
				log("Update " + attr.getKey() + " on " + objectId);
			}
			final Command cmd = new UpdateMetadataCmd(objectId, attr);
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Updated " + attr.getKey() + " on " + objectId);
		}
	}

	/**
	 * The attributes passed in one call are limited to a total of 64kB. The size of a key is limited to 128 characters.
	 * 
	 * @param attributes
	 *            array of attributes
	 * @throws IOException
	 *             thrown if an attribute is null or too large
	 */
	private static void checkSizeByteAttribute(final Attribute[] attributes) throws IOException {
		// Running total of key characters plus byte-array value lengths, checked after each
		// attribute against 65536. Two attributes with 10-character keys and 40000-byte values
		// reach 40010 and then 80020, so the second one fails.
		int size = 0;
		for (final Attribute attr : attributes) {
			size += checkSizeByteAttribute(attr);
			if (size > 64 * 1024) {
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
			}
		}
	}

	private static int checkSizeByteAttribute(final Attribute attribute) throws IOException {
		int size = 0;
		if (attribute == null) {
			throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);
		}
		// A null key or one longer than 128 characters is rejected; the key length counts toward
		// the total.
		if ((attribute.getKey() != null) && (attribute.getKey().length() <= 128)) {
			size = attribute.getKey().length();
		} else
			throw new TaggedIOException("Invalid key", MxsErrors.MXSERR_INVALIDPARAMETER);

		// Only byte-array values are measured; values of other types add nothing to the total.
		if (attribute.getValue() instanceof byte[]) {
			final byte[] val = (byte[]) attribute.getValue();
			// 64512 bytes is 63 × 1024, the per-value limit named in the message.
			if (val.length > 64512) {
				throw ExceptionUtils.wrap(new TaggedIOException("Attribute value length > 63kB", MxsErrors.MXSERR_INVALIDPARAMETER));
			}
			size += val.length;
		}
		return size;
	}

	public void removeAttribute(final String objectId, final String tag) throws IOException {
		// The verbose log runs before the null check, so it can show a null id; the tag itself is
		// not checked here.
		if (_verbose) {
			log("Remove " + tag + " from " + objectId);
		}
		try {
			if (objectId == null)
				throw new TaggedIOException(MxsErrors.MXSERR_INVALIDPARAMETER);

			final Command cmd = new RemoveMetadataCmd(objectId, tag);
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Removed " + tag + " from " + objectId);
		}
	}

    public Iterator<String> lookupObjectsIterator(int atOnce, Attribute metax) throws IOException {
        try {
            // The search iterator gets this client and runs the lookup lazily in batches of
            // atOnce.
            return new InternalRpcSearchIterator(this, atOnce, metax);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }        
    }

    public Iterator<String> lookupObjectsIterator(int atOnce, SearchTerm searchTerm) throws IOException {
        try {
            return new InternalRpcSearchIterator(this, atOnce, searchTerm);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }        
    }
    
    /**
     * @param atOnce number of entries in batch
     * @param searchTerm the search term for the audit entries
     * @return iterator of audit entry strings
     * @throws IOException
     */
    public Iterator<String> lookupAuditsIterator(int atOnce, SearchTerm searchTerm) throws IOException {
        try {
            return new InternalRpcAuditSearchIterator(this, atOnce, searchTerm);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }        
    }

    /**
     * Drains the iterator into a LinkedHashSet, so the whole result is held in memory, kept in
     * iterator order, with repeated ids dropped.
     */
    public Set<String> lookupObjects(int atOnce, Attribute metax) throws IOException {
        Iterator<String> iter;
        try {
            iter = this.lookupObjectsIterator(atOnce, metax);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }
        Set<String> result = new LinkedHashSet<String>();
        while (iter.hasNext()) {
            result.add(iter.next());
        }
        return result;
    }

	public Set<String> lookupObjects(final int atOnce, final SearchTerm searchTerm) throws IOException {
	    
		Iterator<String> iter;
	    try {
	        iter = this.lookupObjectsIterator(atOnce, searchTerm);
        } catch (Exception e) {
            throw ExceptionUtils.wrap(e);
        }
		Set<String> result = new LinkedHashSet<String>();
		while (iter.hasNext()) {				
			result.add(iter.next());					
		}		
		return result;
	}

	@Override
	public void importObject(final String objectId, final long objectOffset, ByteSync sync) throws IOException {
		// Reads with Constants.DEFAULT_READ_CHUNK_BYTES as the chunk size.
		importObject(objectId, objectOffset, sync, Constants.DEFAULT_READ_CHUNK_BYTES);
	}

	public void importObject(final String objectId, final long objectOffset, ByteSync sync, final int readChunkSize) throws IOException {
		if (_verbose) {
			log("Importing object: " + objectId);
		}
		// A null sink becomes SimpleByteSync(0).
		if (sync == null) {
			sync = new SimpleByteSync(0);
		}

		ObjectInputStream is = null;
		try {
			is = createInputStream(objectId, objectOffset, readChunkSize);
			// The sink asks for each block: a positive size asks for that many bytes, and -1 stops
			// and cancels. For example, if it asks for 4096 and the stream returns 1000 bytes,
			// setNext gets bytes 0..999 and the sink is asked again.
			int blockSize = sync.next();
			int read;
			while (blockSize > 0) {
				final byte[] bytes = new byte[blockSize];
				read = is.read(bytes);
				if (read > 0) {
					sync.setNext(bytes, 0, read);
					blockSize = sync.next();
				} else if (read == 0) {
					continue;
				} else {
					break; /* this is EOF */
				}
			}
			// Only a -1 request cancels; stopping at end of data or on a zero request closes the
			// stream normally.
			if (blockSize == -1) {
				is.cancel();
			} else {
				is.close();
			}
		} catch (final IOException e) {
			if (is != null) {
				try {
					getLogger().log(Level.FINE, "Cancel reading object: {0}", objectId);
					is.cancel();
				} catch (final Exception e2) {
					// best effort, ignore
					log("Could not cancel import of: " + objectId + ". Reason: " + e2.getMessage());
				}
			}
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Import of the object finished: " + objectId);
		}
	}

	public void deleteObject(final String objectId) throws IOException {
		final Command cmd = new DeleteObjectCmd(objectId);
		try {
			_ce.executeSecureComplete(reserveSG(), cmd);
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
		if (_verbose) {
			log("Deleted object " + objectId);
		}
	}

	@Override
	public void deleteObjectForcefully(final String objectId) throws IOException {
			// Same flow as deleteObject, but with the forceful delete command.
			final Command cmd = new DeleteObjectForcefullyCmd(objectId);
			try {
				_ce.executeSecureComplete(reserveSG(), cmd);
			} catch (final Exception e) {
				throw ExceptionUtils.wrap(e);
			}
			if (_verbose) {
				log("Deleted object (forcefully)" + objectId);
			}
	}

	
	public int getErrorCode(IOException e) {
		// Returns -1 unless the exception or its direct cause is a TaggedIOException; deeper
		// causes are not searched.
		int result = -1;
		if (e instanceof TaggedIOException) {
			result = ((TaggedIOException) e).getError();
		} else {
			Throwable cause = e.getCause();
			if (cause instanceof TaggedIOException) {
				result = ((TaggedIOException) cause).getError();
			}
		}
		return result;
	}

	public void makeOffline(final String objectId) throws IOException {
		// Opening with OPEN_MAKE_OFFLINE and closing without writing performs the transition. The
		// stream is cancelled on failure; an IOException is rethrown as is, and any other
		// exception is wrapped in a RuntimeException.
		final ObjectOutputStream os = createOutputStream(objectId, 0, null, Constants.OPEN_MAKE_OFFLINE);
		try {
			os.close();
		} catch (final IOException e) {
			cancelObjectOutputStreamSilently(os);
			throw e;
		} catch (final Exception e) {
			cancelObjectOutputStreamSilently(os);
			throw new RuntimeException(e);
		}
	}

	public ObjectOutputStream makeOnline(final String objectId) throws IOException {
		// The returned stream is still open; the caller writes the object data and closes or
		// cancels it.
		if (objectId == null || objectId.isEmpty()) {
			throw new IllegalArgumentException("Object ID null or empty: " + objectId);
		}
		return createOutputStream(objectId, 0, null, Constants.OPEN_MAKE_ONLINE);
	}

	@Override
	public OperationInitResult initiateDestubbing(final String objectId) throws IOException {
		try {
			// The trigger command is run to completion, and its result object is returned to the
			// caller.
			final TriggerDestubbingCommand cmd = CommandFactory.triggerMakeOnlineCmd(objectId);
			_ce.executeSecureComplete(reserveSG(), cmd);
			return cmd.getResult();
		} catch (final Exception e) {
			throw ExceptionUtils.wrap(e);
		}
	}
    
    /**
     * Used on failure paths, where a cancel error must not hide the original exception.
     */
    private static void cancelObjectOutputStreamSilently(final ObjectOutputStream oos) {
        try {
            if (oos != null) {
                oos.cancel();
            }
        } catch (final Exception e) {
            _logger.log(Level.FINE, "Exception during cancelling output stream", e);
        }
    }	
	    
    /**
     * Only reserveSG calls this, so null is logged whenever the factory returns no proxy.
     */
    private void set_secguard(SecurityGuardProxy secguard) {
    	_secguard = secguard;
    	if (secguard == null ) {
			getLogger().log(Level.FINE, "Security guard set to null!");
    	}
    }
    
    /**
     * Reserves, i.e. gets the SecGuard session configured for this client
     * from the node factory.
     *
     * @return the SG session to use by this client
     */
    protected synchronized SecurityGuardProxy reserveSG() throws IOException  {
    	// Synchronized with dispose, so a disposed client never creates a new proxy and every call
    	// fails with NOTCONNECTED_CLOSED.
    	if (disposed) {
    		throw new IOException(ClientErrorMsg.NOTCONNECTED_CLOSED);
    	}
    	
    	SecurityGuardProxy sg = _secguard;
    	// The proxy is created lazily from the cluster id string, the TCP type and the cleaned
    	// addresses, then cached.
    	if (sg == null) {    		
    		sg = get_nodefactory().
    				getSecurityGuard(_session.get_clusterId().toString(), _rpcProtocol, _addresses);
    		// A null proxy is logged and stored as null, so the next call asks the factory again;
    		// this call still returns null to its caller.
    		if (sg == null ) {
    			String ips = StringUtils.arrayToString(_addresses);
    			getLogger().log(Level.WARNING, 
    					"Security guard connection received from factory = null for: {0}", ips);
    		}
    		set_secguard(sg);    		
    	}
    	return sg;    	
    }

    /**
     * Package-private accessors expose the factory, session and executor to code in the same
     * package.
     */
    NodeFactoryInterface get_nodefactory() {
    	return _nodefactory;    	
    }
    
    Session getSession() {
    	return _session;
    }
    
    CommandExecutor getCommandExecutor() {
    	return _ce;
    }
    
	/**
	 * Logs at INFO only in verbose mode; debug does the same under the separate _debug flag.
	 */
	protected void log(final Object message) {
		if (_verbose) {
			getLogger().log(Level.INFO, message.toString());
		}
	}

	protected void debug(final Object message) {
		if (_debug) {
			getLogger().log(Level.INFO, message.toString());
		}
	}

	protected final static Logger getLogger() {
		return _logger;
	}

    /**
     * True once dispose has finished; an unsynchronized read of the flag that dispose sets.
     */
    public boolean isDisposed() {
		return this.disposed;
	}
}
