/*
 * Step whose result is the string value of the context field named by switchSrcField, so the flow
 * branches on that field's content.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

public class GENESwitchAction extends GENEAction {
	String switchSrcField;
	String switchSrcFormula;

	public GENESwitchAction() {

	}

	public String execute(Context context) throws GENEException {
		return (String) context.getDataValue(switchSrcField);
	}

	public void setSwitchSrcField(String switchSrcField) {
		this.switchSrcField = switchSrcField;
	}
}
