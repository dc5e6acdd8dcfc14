package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.data.DataField;

/**
 * A request field of a model updater template, which maps to the context field dstDataName.
 */
public class ViewField extends DataField {
	private String dstDataName;

	/**
	 * @return the name of the context field this field maps to; its own name when unset.
	 */
	public String getDstDataName() {
		return dstDataName == null ? getName() : dstDataName;
	}

	public void setDstDataName(String dstDataName) {
		this.dstDataName = dstDataName;
	}
}
