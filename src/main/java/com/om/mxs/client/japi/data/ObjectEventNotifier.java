/*
 * Holds listeners and calls each one with an object id on notifyObjectCreated; all three methods
 * lock on the notifier.
 */
package com.om.mxs.client.japi.data;

import java.util.HashSet;
import java.util.Set;

public class ObjectEventNotifier {
	/**
	 * A HashSet, so adding the same listener twice registers it once, and the order of calls is
	 * unspecified.
	 */
	private Set<ObjectEventListener> listeners = new HashSet<>();

	public synchronized void addObjectListener(ObjectEventListener listener) {
		if(listener != null) {
			listeners.add(listener);
		}
	}

	public synchronized void removeObjectListener(ObjectEventListener listener) {
		listeners.remove(listener);
	}

	public synchronized void notifyObjectCreated(String objectId) {
		for(ObjectEventListener listener: listeners) {
			listener.objectCreated(objectId);
		}
	}

	public interface ObjectEventListener {
		public void objectCreated(String objectId);
	}
}
