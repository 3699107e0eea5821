/*
 * Public static forwarders that hand callers a Command's worker client, cookie, work permit, node
 * and targets, each returning the matching Command getter's result.
 */
package com.om.mxs.client.internal.command;

import com.om.mxs.client.internal.WorkNode;
import com.om.mxs.client.internal.WorkPermit;
import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsrpcClient;

/** Class to get protected information */
public class CommandInspector {
	public static mxsrpcClient getWorker(Command cmd) {
		return cmd.getWorker();
	}
	
	public static mxsBytes getCookie(Command cmd) {
		return cmd.getCookie();
	}
	
	public static WorkPermit getPermit(Command cmd) {
		return cmd.getWorkPermit();
	}
	
	public static WorkNode getNode(Command cmd) {
		return cmd.getNode();
	}
	
	/**
	 * The array is returned straight from get_targets, with no copy made in this method.
	 */
	public static String[] getTargets(Command cmd) {
		return cmd.get_targets();
	}
}
