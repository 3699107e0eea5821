/*
 * Reads the vault's quota and used-bytes values once, at construction, from the vault parameters
 * object. It derives the free space from them and caches the results, which the getters then
 * return unchanged.
 */
package com.om.mxs.client.japi.metadata;

import com.om.mxs.client.Client;
import com.om.mxs.client.Constants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VaultAttributesImpl
  implements VaultAttributes
{
  private static final Logger _logger = Logger.getLogger(VaultAttributesImpl.class.getName());
  private long _totalSpace = 0L;
  private long _unallocatedSpace = 0L;
  private long _usableSpace = 0L;

  public VaultAttributesImpl(Client client)
    throws IOException
  {
    try
    {
      byte[] value = client.getAttribute(Constants.VAULT_PARAMS_OBJECT_ID, "__mxs__vaultquotabytes");
      // Reads the first 8 bytes as a big-endian long, ByteBuffer's default order; fewer than 8
      // bytes throws BufferUnderflowException.
      this._totalSpace = ByteBuffer.wrap(value).getLong();
      value = client.getAttribute(Constants.VAULT_PARAMS_OBJECT_ID, "__mxs__vaultspaceusedbytes");
      long usedSpace = ByteBuffer.wrap(value).getLong();
      // For a quota of 1000 and 400 bytes used, both unallocated and usable space become 600.
      this._unallocatedSpace = (this._totalSpace - usedSpace);
      this._usableSpace = this._unallocatedSpace;
    }
    catch (IOException ioe)
    {
      // The failure is logged with the client and rethrown, so no instance is created.
      _logger.log(Level.WARNING, "Cannot get vault attributes, client: " + client, ioe);
      throw ioe;
    }
  }

  public long totalSpace() {
    return this._totalSpace;
  }

  public long unallocatedSpace() {
    return this._unallocatedSpace;
  }

  public long usableSpace() {
    return this._usableSpace;
  }
}
