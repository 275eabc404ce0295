/*
 * Two-way registry between objects and long handles; getHandle and release change both maps
 * together, and every method locks the class.
 */
package com.torrerio.navi;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Java 对象与导航引擎共用的句柄。非 null 对象每次得到同一个非 0 句柄，null 得到 0；由句柄可找回对象。
 */
public class NativeHandles {
	/**
	 * Identity keys: equal but distinct objects get separate handles.
	 */
	private static final IdentityHashMap<Object, Long> handles = new IdentityHashMap<Object, Long>();
	private static final HashMap<Long, Object> objects = new HashMap<Long, Object>();
	private static long lastHandle = 0;

	public static synchronized long getHandle(Object object) {
		if (object == null) {
			return 0;
		}
		Long handle = handles.get(object);
		if (handle == null) {
			// Pre-increment makes the first handle 1, keeping 0 for null; a released object gets a
			// new number if registered again.
			handle = ++lastHandle;
			handles.put(object, handle);
			objects.put(handle, object);
		}
		return handle;
	}

	/**
	 * 由句柄找回对象，未知句柄返回 null
	 */
	public static synchronized Object getObject(long handle) {
		return objects.get(handle);
	}

	/**
	 * 释放对象的句柄
	 */
	public static synchronized void release(Object object) {
		Long handle = handles.remove(object);
		if (handle != null) {
			objects.remove(handle);
		}
	}
}
