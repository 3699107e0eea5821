package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.util.OID;

import java.util.ArrayList;

public class Utils {

	// Helper methods to be able to communicate between objects in different
	// packages which have package level protection in the construtor and package
	// level access to their internal methods. 
	
	public static Client getVaultClient(Vault vault) {
		return vault.getClient();
	}
	
	public static com.om.mxs.client.Client.ConnectionInfo toConnectionInfo(UserInfo user) {
		Client.ConnectionInfo info = new Client.ConnectionInfo();
		info.addresses = new ArrayList<String>();
		for (String ip : user.getAddresses()) {
			info.addresses.add(ip);
		}
		info.clusterId = new OID(user.getClusterId());
		info.protocol = user.getProtocol();
		info.datastore = user.getVault();
		info.user = user.getUser();
		info.password = user.getPassword();
		if (user.getAddresses()[0].equals("localfsnode"))
			info.internal = false;
		return (info);
	}

	public static Attribute toAttribute(com.om.mxs.client.Attribute attribute) {
		return new Attribute(attribute); 
	}
	
	public static com.om.mxs.client.Attribute getInternalAttribute(Attribute attribute) {
		return attribute.getInternalAttribute();
	}
}
