package com.om.mxs.client.japi;

/**
 * MatrixStore is the starting point to open a {@link Vault}.
 *
 */
public class MatrixStore {	
	/**
	 * Opens a Vault using supplied user credentials.
	 * @see UserInfo
	 * @param info The user login info.
	 * @return An instance of the vault implementation
	 */
	public static Vault openVault(UserInfo info) {		
		return new Vault(info);
	}
}
