/*
 * Static factory that creates a new generic OperationInitResult on each call.
 */
package com.om.mxs.client.japi.async;

public class OperationInitFactory
{
    public static OperationInitResult resultGenericOperation()
    {
        return new OperationInitResultGeneric();
    }
}
