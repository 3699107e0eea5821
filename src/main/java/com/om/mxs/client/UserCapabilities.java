package com.om.mxs.client;

import com.om.mxs.client.utils.StringUtils;

import java.util.Map;

/**
 * The operations a vault user may perform, from {@code operation.X=yes|no} pairs joined by ';'.
 * A missing key, or a null string, means not allowed.
 */
public class UserCapabilities {

	private final Map<String, String> _caps;

	public UserCapabilities(String caps) {
		_caps = StringUtils.parseKeyValues(caps, ";");
	}

	private boolean can(String op) {
		return Constants.ALLOWED.equals(_caps.get(op));
	}

	public boolean canWrite() {
		return can(Constants.OP_WRITE);
	}

	public boolean canRead() {
		return can(Constants.OP_READ);
	}

	public boolean canDelete() {
		return can(Constants.OP_DELETE);
	}

	public boolean canUpdate() {
		return can(Constants.OP_UPDATE);
	}

	public boolean canSearch() {
		return can(Constants.OP_SEARCH);
	}
}
