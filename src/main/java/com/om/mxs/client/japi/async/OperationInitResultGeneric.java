package com.om.mxs.client.japi.async;

/* GENERIC, EMPTY implementation */
class OperationInitResultGeneric implements OperationInitResult
{
}
