/*
 * Adds no constructors or behaviour beyond its GENEException parent.
 */
package com.aldarex.gene.format;

import com.aldarex.gene.core.GENEException;

public class InvalidFormatDefineException extends GENEException {

	/**
	 * 增加序列号
	 */
	private static final long serialVersionUID = 1L;

}
