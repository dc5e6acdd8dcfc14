/*
 * Holds per-pass formatting state: a Context, a root keyed collection, the current format element,
 * an operation code and a lazily created attribute map.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;

import java.util.HashMap;
import java.util.Map;

public class FormatContext {

	public static final int OP_UNKNOWN = -1;
	public static final int OP_FORMAT = 0;
	public static final int OP_UNFORMAT = 1;

	public Context context;
	public KeyedCollection rootKColl;
	public FormatElement formatElement;
	public int operation = OP_UNKNOWN;
	
	public Map attributes;
	
	public void put(String id, Object value) {
		if (attributes == null) {
			attributes = new HashMap();
		}
		attributes.put(id, value);
	}
	
	/**
	 * Returns null both before the first put and for an id that was never stored.
	 */
	public Object get(String id) {
		if (attributes != null) {
			return attributes.get(id);
		}
		return null;
	}
}
