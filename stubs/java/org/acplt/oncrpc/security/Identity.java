/*
 * Stand-in for org.acplt.oncrpc.security.Identity of the product's modified Remote Tea.
 */
package org.acplt.oncrpc.security;

/** A server identity chain, e.g. {@code mxs/<clusterId>/<host:port>}. */
public class Identity {
	private final String _chain;

	public Identity(String chain) {
		_chain = chain;
	}

	public String getChainedId() {
		return _chain;
	}
}
