package com.om.mxs.client.internal.command;

import java.io.IOException;

/**
 * Error Handler utility Class. Can be used to handle errors from specific commands or simply as utility class to check
 * errors.
 * */
public interface ErrorHandler {
    /**
     * Handle different errors. Every Handler interface implementation should specify what exceptions it handles and how.
     * */
    void handle(int errorCode) throws IOException;
}
