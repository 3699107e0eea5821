/*
 * Empty marker interface; the factory returns its generic implementation typed as this.
 */
package com.om.mxs.client.japi.async;

public interface OperationInitResult
{
}
