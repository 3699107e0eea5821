/*
 * Declares three long figures for a vault's space: total, unallocated and usable.
 */
package com.om.mxs.client.japi.metadata;

public abstract interface VaultAttributes
{
  public abstract long totalSpace();

  public abstract long unallocatedSpace();

  public abstract long usableSpace();
}
