/*
 * Holds the addresses, protocol, cluster, vault and credentials for a connection and returns them
 * through the ConnectionDetails getters. Only the five-argument constructor leaves protocol at its
 * default.
 */
package com.om.mxs.client.japi;

import java.io.Serializable;

public class UserInfo implements ConnectionDetails, Serializable {
	private static final long serialVersionUID = 3847903704266503363L;
    private String[] addresses;
    private String protocol = "arpc";
    private String clusterId;
    private String vault;
    private String user;
    private String password;

    public UserInfo(String addrs, String clusterId, String vault, String user, String passwd) {
        // The string is split on commas without trimming, so "a, b" gives "a" and " b"; a null
        // string throws NullPointerException.
        this.addresses = addrs.split(",");
        this.clusterId = clusterId;
        this.vault = vault;
        this.user = user;
        this.password = passwd;
    }

    public UserInfo(String addrs, String protocol, String clusterId, String vault, String user, String passwd) {
        this.addresses = addrs.split(",");
        this.protocol = protocol;
        this.clusterId = clusterId;
        this.vault = vault;
        this.user = user;
        this.password = passwd;
    }

    public UserInfo(String[] addresses, String protocol, String clusterId, String vault, String user, String passwd) {
        // The array is stored as given, and getAddresses returns that same array, so changes made
        // to it by either side are seen by both.
        this.addresses = addresses;
        this.protocol = protocol;
        this.clusterId = clusterId;
        this.vault = vault;
        this.user = user;
        this.password = passwd;
    }

    @Override
    public String[] getAddresses() {
        return addresses;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    @Override
    public String getClusterId() {
        return clusterId;
    }

    @Override
	public String getVault() {
		return vault;
	}
	
    @Override
	public String getUser() {
		return user;
	}

    @Override
	public String getPassword() {
		return password;
	}
}
