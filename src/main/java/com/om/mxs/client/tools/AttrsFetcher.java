/*
 * Loads one object from the vault by its id and returns its attributes, sorted by ToolsUtils,
 * together with the time the load took. As a Callable it can run on an executor, and it returns a
 * one-element ObjectMeta array.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Vault;

import java.util.concurrent.Callable;

/**
 * Fetches all attributes of one object, for ListChildren.
 */
class AttrsFetcher implements Callable<ObjectMeta[]> {

    private final Vault _vault;
    private final String _oid;

    AttrsFetcher(Vault vault, String oid) {
        _vault = vault;
        _oid = oid;
    }

    @Override
    public ObjectMeta[] call() throws Exception {
        // tookMs covers both the vault lookup and the sorting, measured in wall-clock
        // milliseconds.
        long start = System.currentTimeMillis();
        ObjectMeta meta = new ObjectMeta();
        meta.oid = _oid;
        meta.attrs = ToolsUtils.getSortedAttrs(_vault.getObject(_oid));
        meta.tookMs = System.currentTimeMillis() - start;
        return new ObjectMeta[] { meta };
    }
}
