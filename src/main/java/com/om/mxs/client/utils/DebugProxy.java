/*
 * Wraps an object in a dynamic proxy that forwards each interface call to it while logging. Each
 * call takes a numeric id and puts it in the SLF4J MDC under "context" for the call's duration.
 * Start and duration are logged at debug, the result at trace, and thrown exceptions at warn
 * unless their class is listed. Ids return to a shared pool afterwards, so overlapping calls get
 * distinct ids while the set of ids stays small.
 */
package com.om.mxs.client.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DebugProxy implements InvocationHandler {
	
	private static final Logger _logger = LoggerFactory.getLogger(DebugProxy.class);
	
	public  List<Class> _doNotLogExceptions = new LinkedList<Class>();
	
	private final Object _proxied;
	
	private final Queue<String> _ids = new LinkedBlockingQueue<String>();
	
	private final AtomicInteger _highest = new AtomicInteger();
	
	public static Object newInstance(Object obj) {
		// Only the interfaces declared directly by the object's class are proxied, so the proxy
		// can be cast to those alone.
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), 
				obj.getClass().getInterfaces(), new DebugProxy(obj));
	}
	
	public static Object newInstance(Object obj, Class[] doNotLog) {
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), 
				obj.getClass().getInterfaces(), new DebugProxy(obj, doNotLog));
	}
	
	private DebugProxy(Object obj) {
		_proxied = obj;
	}
	
	private DebugProxy(Object obj, Class[] doNotLog) {
		_proxied = obj;
		_doNotLogExceptions.addAll(Arrays.asList(doNotLog));
	}
	
	@Override
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String id = getId();
		MDC.put("context", id);
		Object result = null;
		long start = 0;
		try {
			if(_logger.isDebugEnabled()) {
				start = System.currentTimeMillis();
				_logger.debug("Call method: {} on {}", m.getName(), _proxied);	
			}
			result = m.invoke(_proxied, args);
		}
		catch (Exception e) {
			// Method.invoke wraps the target's exception in InvocationTargetException; its cause
			// is rethrown so callers see the original.
			Throwable toThrow = e.getCause();
			if(toThrow == null) {
				toThrow = e;
				_logger.warn("Exception: ", toThrow);
			}
			else {
				Class<? extends Throwable> clazz = toThrow.getClass();
				// Matched by exact class, so a subclass of a listed exception is still logged.
				if(!_doNotLogExceptions.contains(clazz)) {
					_logger.warn("Exception: ", toThrow);
				}
			}
			
			throw toThrow;
		}
		finally {
			if(_logger.isDebugEnabled()) {
				_logger.debug("Called method: {}, took: {} [ms]", m.getName(), System.currentTimeMillis() - start);	
			}
			
			if(_logger.isTraceEnabled()) {
				_logger.trace("Method: {} returned result: {}", m.getName(), result);
			}
			MDC.remove("context");
			addId(id);
		}
		
		return result;
	}
	
	/**
	 * Example: the first call gets "1" and returns it; a later call reuses "1", while a call
	 * overlapping the first gets "2".
	 */
	private String getId() {
		String res = _ids.poll();
		if(res == null) {
			int val = _highest.incrementAndGet();
			res = Integer.toString(val);
		}
		
		return res;
	}
	
	private void addId(String id) {
		// At most 20 ids are pooled; extra ones are dropped, and new numbers are issued when the
		// pool is empty.
		if(_ids.size() < 20) {
			_ids.add(id);
		}
	}
}
