package com.om.mxs.client;

import com.om.mxs.client.utils.RpcUtils;
import com.om.mxs.util.OID;

import java.util.List;

/**
 * Final factory class for creating a Client.
 * 
 */
public final class ClientFactory {
	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param rpcAddresses
	 *            list of tcp addresses, each in form host:port
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, List<String> rpcAddresses) {
		// The List overloads copy the list into an array in the same order; a null list throws
		// NullPointerException.
		return createClient(internalClient, clusterId, rpcAddresses.toArray(new String[rpcAddresses.size()]));
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param rpcAddresses
	 *            array of tcp addresses, each in form host:port
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String rpcAddresses[]) {
		// No datastore, user or password. The protocol defaults to srpc through the six-argument
		// array overload.
		return createClient(internalClient, clusterId, rpcAddresses, null, null, null);
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param protocol
	 *            rpc protocol to use
	 * @param rpcAddresses
	 *            list of tcp addresses, each in form host:port
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String protocol, List<String> rpcAddresses) {
		// This overload does not default the protocol; the caller's value is passed on unchanged.
		return createClient(internalClient, clusterId, protocol, rpcAddresses.toArray(new String[rpcAddresses.size()]));
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param protocol
	 *            rpc protocol to use
	 * @param rpcAddresses
	 *            array of tcp addresses, each in form host:port
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String protocol, String rpcAddresses[]) {
		// Uses the given protocol but passes null for datastore, user and password.
		return createClient(internalClient, clusterId, protocol, rpcAddresses, null, null, null);
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param rpcAddresses
	 *            list of tcp addresses, each in form host:port
	 * @param datastore
	 *            group name of the vault
	 * @param user
	 *            the user with which to connect to the MXS cluster
	 * @param password
	 *            the password for the given user.
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, List<String> rpcAddresses, String datastore, String user,
			String password) {
		return createClient(internalClient, clusterId, rpcAddresses.toArray(new String[rpcAddresses.size()]), datastore, user,
				password);
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * @param ci
	 *            ConnectionInfo instance to use.
	 * @return Client instance
	 */
	public static Client createClient(Client.ConnectionInfo ci) {
		// Every setting, protocol included, comes from ci; a null ci throws NullPointerException.
		return createClient(ci.internal, ci.clusterId, ci.protocol, ci.addresses, ci.datastore, ci.user, ci.password);
	}

	/**
	 * Creates a new Client object based on given parameters, using the "srpc"
	 * protocol.
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param rpcAddresses
	 *            array of tcp addresses, each in form host:port
	 * @param datastore
	 *            group name of the vault
	 * @param user
	 *            the user with which to connect to the MXS cluster
	 * @param password
	 *            the password for the given user.
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String rpcAddresses[], String datastore, String user,
			String password) {
		// Only the overloads without a protocol parameter fill in srpc here.
		return createClient(internalClient, clusterId, RpcUtils.PROTO_NAME_SRPC, rpcAddresses, datastore, user, password);
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param protocol
	 *            rpc protocol to use
	 * @param rpcAddresses
	 *            list of tcp addresses, each in form host:port
	 * @param datastore
	 *            group name of the vault
	 * @param user
	 *            the user with which to connect to the MXS cluster
	 * @param password
	 *            the password for the given user.
	 * @return Client instance
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String protocol, List<String> rpcAddresses,
			String datastore, String user, String password) {
		return createClient(internalClient, clusterId, protocol, rpcAddresses.toArray(new String[rpcAddresses.size()]), datastore, user,
				password);
	}

	/**
	 * Creates a new Client object based on given parameters.
	 * 
	 * @param internalClient
	 *            true for internal client implementation; anything else is
	 *            not supported
	 * @param clusterId
	 *            Id of the MXS cluster to connect with
	 * @param protocol
	 *            rpc protocol to use
	 * @param rpcAddresses
	 *            array of tcp addresses, each in form host:port
	 * @param datastore
	 *            group name of the vault
	 * @param user
	 *            the user with which to connect to the MXS cluster
	 * @param password
	 *            the password for the given user.
	 * @return Client instance
	 * @throws RuntimeException
	 *             if no internal client is requested.
	 */
	public static Client createClient(boolean internalClient, OID clusterId, String protocol, String rpcAddresses[], String datastore,
			String user, String password) {
		Client mxsClient = null;
		// Passing false always throws, so this method never returns null.
		if (internalClient) {
			mxsClient = new InternalRpcClient(clusterId, protocol, rpcAddresses, datastore, user, password);
		} else {
			throw new RuntimeException("ExternalRpcClient (java wrapper around native code) no longer supported");
		}

		return mxsClient;
	}

}
