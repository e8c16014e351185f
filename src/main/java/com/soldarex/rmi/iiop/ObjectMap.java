/*
 * Holds pairs in two hash-map generations; a put made at least five minutes after the last
 * rotation discards the old generation and demotes the current one. get moves hits from the old
 * map forward, so pairs not read or written across two rotations vanish.
 */
package com.soldarex.rmi.iiop;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ObjectMap extends AbstractMap
{
	private static final long OBJECT_HALF_LIFE_MILLIS = (1000*60*5);
	private Map present = new HashMap();
	private Map previous = new HashMap();
	private long lastSwitch = 0;
	
	private void checkHalfLife(long now) {
		if ((now - lastSwitch) >= OBJECT_HALF_LIFE_MILLIS) {
			previous = present;
			present = new HashMap();
			lastSwitch = now;
		}
	}
	
	public Set entrySet() {
		Set s = new HashSet(present.entrySet());
		s.addAll(previous.entrySet());
		return s;
	}

	public Object get(Object key) {
		Object o = present.get(key);
		if (o != null)
			return o;
		
		o = previous.remove(key);
		if (o != null)
			present.put(key, o);
			
		return o;
	}

	public Object put(Object key, Object val) {
		checkHalfLife(System.currentTimeMillis());
		// Clearing the key from both maps first keeps it in one generation only and returns
		// whichever earlier value was found.
		Object old = remove(key);
		present.put(key, val);
		return old;
	}

	public Object remove(Object key) {
		Object old = previous.remove(key);
		Object o = present.remove(key);
		return (o != null) ? o : old;
	}

	public void clear() {
		previous.clear();
		present.clear();
	}

}

/* vi: set tabstop=4 shiftwidth=4 nocindent noautoindent: */
