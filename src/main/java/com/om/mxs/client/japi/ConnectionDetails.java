package com.om.mxs.client.japi;

/**
 * The connection details.
 * 
 *
 */
public interface ConnectionDetails {
    /**
     * Used to get server addresses details. Each address might be contained IP:port details, a host name or simply an IP
     * address. 
     * @return The array of multiple server addresses string.
     */
    public String[] getAddresses();

    /**
     * Used to get the communication protocol.  
     * @return The protocol/scheme name required to get connected.
     */
    public String getProtocol();

    /**
     * Used to get user-oriented cluster identifiers. Useful for multi-cluster installations.
     * @return the logical cluster identifier. 
     */
    public String getClusterId();

    /**
     * Used to get the vault identifier to perform various object operations.
     * @return The vault identifier required to create, retrieve or delete objects.
     */
    public String getVault();

    /**
     * Used to get the user name to open a connection.
     * @return The user name.
     */
    public String getUser();

    /**
     * Used to get the password associated with the login/user name.  
     * @return The password.
     */
    public String getPassword();
}
