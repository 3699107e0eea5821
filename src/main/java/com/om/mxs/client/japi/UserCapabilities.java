/*
 * Reads the user's capabilities from a client once, at construction, and answers each permission
 * query by delegating to that stored object; toString reports all five flags.
 */
package com.om.mxs.client.japi;

import com.om.mxs.client.Client;

import java.io.IOException;

/**
 * surrogate for com.om.mxs.client.UserCapabilities
 */
public class UserCapabilities {

    private com.om.mxs.client.UserCapabilities userCapabilities;

    /**
     * Package-private, so only code in this package creates it; an IOException from the client
     * propagates and no instance is made.
     */
    UserCapabilities(Client client) throws IOException {
        userCapabilities = client.getUserCapabilities();
    }

    public boolean canWrite() {
        return userCapabilities.canWrite();
    }

    public boolean canSearch() {
        return userCapabilities.canSearch();
    }

    public boolean canRead() {
        return userCapabilities.canRead();
    }

    public boolean canDelete() {
        return userCapabilities.canDelete();
    }

    public boolean canUpdate() {
        return userCapabilities.canUpdate();
    }

    @Override
    public String toString() {
        return String.format("canWrite: %b, canRead: %b, canDelete: %b, canUpdate: %b, canSearch: %b",
                canWrite(), canRead(), canDelete(), canUpdate(), canSearch());
    }

}
