/*
 * Final class whose package-private constructor limits creation to this package.
 */
package com.om.mxs.client;

public final class InternalClientContext {
    
    InternalClientContext() {
    }
}
