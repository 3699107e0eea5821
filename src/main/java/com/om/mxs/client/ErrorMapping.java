/*
 * Turns a numeric error code into a fixed English message. The hundreds digit picks one of three
 * tables (1xx client, 2xx network, 3xx server), and the remainder indexes into that table. A code
 * outside 100–399, or past the end of its table, gives null.
 */
package com.om.mxs.client;

/**
 * Contains a mapping from error codes to error messages.
 */
public class ErrorMapping {

    private final static int CLIENT_ERROR = 100;
    private final static int NETWORK_ERROR = 200;
    private final static int SERVER_ERROR = 300;
    /**
     * Entry n here stands for code 100+n. The network and server tables use the same layout,
     * starting at 200 and 300.
     */
    static private String[] _clientErrors = {
        "Invalid operation",
        "Invalid mxsapi object reference",
        "Invalid parameter",
        "File system error",
        "Accessing an already closed object",
        "Client out of memory",
        "Unexpected result from the server",
        "Not enough memory buffer space",
        "Expected type different from real type",
        "Iteration has no more elements",
        "Checksum mismatch between server and client"};
    static private String[] _networkErrors = {
        "Could not contact the given server",
        "Connection broken",
        "Bad transmission"};
    static private String[] _serverErrors = {
        "Unknown error in the server",
        "Operation not allowed for the current user",
        "Server too busy to answer",
        "Invalid cluster id",
        "Invalid vault",
        "Invalid user",
        "Invalid object, it does not exist",
        "Entity already existing (vault, user, etc..)",
        "Operation not supported",
        "End of object data reached",
        "Could not delete object, retention period not expired",
        "Unable to lock object",
        "Could not access object, it is a tombstone",
        "Security guard is running on another node",
        "Careful, the server entered in amber status",
        "Careful, the server entered in red status",
        "Invalid attribute, it does not exist",
        "Attribute already existing",
        "Vault quota exceeded",
        "MatrixStore quota exceeded"};

    /**
     * Gets the error message for the given error code
     * or null if no such error exists.
     */
    public static String getErrorMessage(int errorCode) {
        // Integer division picks the table: 310 / 100 = 3 selects the server table. Negative codes
        // and 0–99 give 0 and fall to default.
        switch (errorCode / CLIENT_ERROR) {
            case 1:
                if (errorCode % CLIENT_ERROR < _clientErrors.length) {
                    return new String(_clientErrors[errorCode % CLIENT_ERROR]);
                }
                else
                    break;
            case 2:
                // Since 200 <= code < 300 here, code % 200 is the position in the table. For
                // example 201 gives 1, "Connection broken", while 203 is past the three entries
                // and yields null.
                if (errorCode % NETWORK_ERROR < _networkErrors.length) {
                    return new String(_networkErrors[errorCode % NETWORK_ERROR]);
                }
                else
                    break;
            case 3:
                // For example 310 % 300 = 10 selects the retention-period message. Codes of 320
                // and above exceed the 20 entries and return null.
                if (errorCode % SERVER_ERROR < _serverErrors.length) {
                    return new String(_serverErrors[errorCode % SERVER_ERROR]);
                }
                else
                    break;
            default:
                return null;
        }
        return null;
    }
}
