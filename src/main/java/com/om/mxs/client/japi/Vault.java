package com.om.mxs.client.japi;

import static com.om.mxs.client.api.MxsErrors.MXSERR_INVALIDVAULT;

import com.om.mxs.client.Client;
import com.om.mxs.client.ClientFactory;
import com.om.mxs.client.Constants;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.audit.AuditEntry;
import com.om.mxs.client.japi.audit.AuditEntryDescription;
import com.om.mxs.client.japi.audit.AuditInternalUtils;
import com.om.mxs.client.japi.audit.AuditSearchTerm;
import com.om.mxs.client.japi.metadata.VaultAttributes;
import com.om.mxs.client.japi.metadata.VaultAttributesImpl;
import com.om.mxs.client.utils.ExceptionUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * surrogate for com.om.mxs.client.Client
 *
 */
public class Vault {
	
    private final ConnectionDetails _connection;
    private final Client _client;
    /**
     * Being an inner instance, the context is bound to this vault and exposes its client to the
     * audit utilities; its private constructor lets only Vault create it.
     */
    private final VaultInternalContext _vc = new VaultInternalContext();

    /**
     * The client is created once here, and every method shares it until dispose() is called.
     */
    Vault(UserInfo connection) {
    	_connection = connection;
    	_client = ClientFactory.createClient(Utils.toConnectionInfo(connection));
    }
    
    /**
     * Get vault attributes
     * @return Vault attributes
     */
    public VaultAttributes getAttributes() throws IOException {
        try {
            return new VaultAttributesImpl(_client);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Taken from the connection details without any server call, so it is returned even if the
     * vault does not exist.
     */
    public String getId() {
        return _connection.getVault();
    }

    /**
     * Get an MXS object representing the given id.
     * @param id The MXS object id to get
     * @return The MXS object.
     */
    public MxsObject getObject(String id) {
        // Only the disposed state is checked; the id is not verified against the server, so a bad
        // id surfaces on later use.
        if (_client.isDisposed())
            throw new IllegalStateException("Connection closed (client disposed)");
        return new MxsObject(this, id);
    }

    public MxsObject createObject() throws IOException {
        try {
            String id = _client.createObject();
            return new MxsObject(this, id);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public MxsObject createObject(Attribute[] attributes) throws IOException {
        try {
        	// Each wrapper is converted to its internal attribute in the same order. An empty
        	// array still creates an object, with no attributes.
        	com.om.mxs.client.Attribute[] attrs = new com.om.mxs.client.Attribute[attributes.length];
        	for (int i=0; i<attributes.length; i++) {
        		attrs[i] = attributes[i].getInternalAttribute();
        	}
            String id = _client.createObject(null, attrs);
            return new MxsObject(this, id);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    public Set<String> searchObjects(SearchTerm term, int atOnce) throws IOException {
        try {
            return _client.lookupObjects(atOnce, term.getInternalTerm());
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    public Set<String> searchObjects(Attribute attribute, int atOnce) throws IOException {
        try {
            return _client.lookupObjects(atOnce, attribute.getInternalAttribute());
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    public Iterator<String> searchObjectsIterator(SearchTerm term, int atOnce) throws IOException {
        try {
            return _client.lookupObjectsIterator(atOnce, term.getInternalTerm());
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
    
    public Iterator<String> searchObjectsIterator(Attribute attribute, int atOnce) throws IOException {
        try {
            return _client.lookupObjectsIterator(atOnce, attribute.getInternalAttribute());
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Get info on whether the connection to the node is online.
     * To check whether the vault actually exists call exist() anyway.
     * @return true if the connection is active, false otherwise.
     */
    public boolean online() {
    	boolean result = false;
    	// Any IOException is swallowed and reported as offline, so callers cannot tell a failed
    	// check from a closed connection.
    	try {
    		result = _client.isConnected();
    	} catch (IOException e) {
    	}
    	return(result);
    }

    /**
     * Get information on the privileges of the current user for this vault
     * @return Set of privileges
     * @throws IOException
     */
    public UserCapabilities getUserCapabilities() throws IOException {
        try {
            return new UserCapabilities(_client);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Check whether this vault referenced by this object exists in the MXS system. If so the client
     * can be used to change its attributes or create objects.
     * @return true if a vault exists, false if not
     */
    public boolean exist() throws IOException {
        try {
            // The statistics are discarded; the call serves only as a probe that fails for a
            // missing vault.
            _client.getVaultStatistics();  // We use a simple call and return the status.
            return true;
        } catch (IOException e) {
            // Only an invalid-vault error means "does not exist"; any other failure, such as a
            // lost connection, is rethrown, so false is never a guess.
            if (getErrorCode(e) == MXSERR_INVALIDVAULT)
                return false;
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Add an audit entry which is related to the current vault.
     * @param description
     * @throws IOException
     */
    public void addAuditEntry(AuditEntryDescription description) throws IOException {
        try {
            // The audit entry is encoded through the vault context and stored as attributes under
            // the user-audit key.
            com.om.mxs.client.Attribute[] attrs = AuditInternalUtils.encode(_vc, description);
            _client.addAttribute(Constants.MXS_USER_AUDIT, attrs);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Get an iterator to iterate through the audit logs received since a given time.
     * @param fromMs beginning search point
     * @throws IOException
     */
    public Iterator<AuditEntry> searchAudits(long fromMs) throws IOException {
        try {
            // Long.MAX_VALUE serves as an open-ended end time; with fromMs >= 0 it always
            // satisfies the toMs >= fromMs check.
            return searchAudits(fromMs, Long.MAX_VALUE);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Get an iterator to iterate through the audit logs received between a start and end time.
     * To keep a search open for an indefinite amount of time, set toMs to Long.MAX_VALUE.
     * @param fromMs beginning search point
     * @param toMs ending search point
     * @throws IOException
     */
    public Iterator<AuditEntry> searchAudits(long fromMs, long toMs) throws IOException {
        try {
            return searchAudits(fromMs, toMs, null);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Get an iterator to iterate through the audit logs received since a given time.
     * The term restricts results to only the ones fulfilling the search criteria.
     * @param fromMs beginning search point
     * @param term search schema used to compare against results
     * @throws IOException
     */
    public Iterator<AuditEntry> searchAudits(long fromMs, AuditSearchTerm term) throws IOException {
        try {
            return searchAudits(fromMs, Long.MAX_VALUE, term);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * All shorter searchAudits overloads end here, so validation lives only in this method.
     */
    public Iterator<AuditEntry> searchAudits(long fromMs, long toMs, AuditSearchTerm term) throws IOException {
        try {
            // These checks throw IllegalStateException, which the surrounding catch does not
            // intercept. Equal fromMs and toMs pass.
            if (fromMs < 0)
                throw new IllegalStateException("Parameter 'fromMs' has to be >= 0");
            if (toMs < fromMs)
                throw new IllegalStateException("Parameter 'toMs' has to >= 'fromMs'");
            return AuditInternalUtils.createIterator(_vc, fromMs, toMs, term);
        } catch (IOException e) {
            throw ExceptionUtils.wrap(e);
        }
    }
	
	Client getClient() {
		return(_client);
	}
	
    /**
     * After this, getObject() throws IllegalStateException.
     */
    public void dispose() {
    	_client.dispose();
    }
	
	/**
	 * Reads the MXS error code from the exception itself or, failing that, from its direct cause
	 * only; deeper causes are not inspected. Returns -1 when neither is a TaggedIOException.
	 */
	public static int getErrorCode(IOException e) {
    	int result = -1;  // unspecified
    	if (e instanceof TaggedIOException) {
    		result = ((TaggedIOException) e).getError();
    	} else {
            Throwable cause = e.getCause();
    		if (cause instanceof TaggedIOException) {
    			result = ((TaggedIOException) cause).getError();
    		}
    	}
    	return(result);
    }

    /**
     * Internal context, required to call Audit methods
     */
    public final class VaultInternalContext {
        private VaultInternalContext() {
        }

        public Client getClient() {
            return(_client);
        }
    }
}
