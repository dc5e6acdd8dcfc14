/*
 * Extends FormatElement with decoration hooks that return null here and an extract that returns
 * -1.
 */
package com.aldarex.gene.format;

public class Decorator extends FormatElement {

	public Decorator() {
		super();
	}

	public Object addDecoration(Object src) {
		return null;
	}

	public Object removeDecoration(Object src) {
		return null;
	}

	public int extract(Object src, int offset) {
		return -1;
	}
}
