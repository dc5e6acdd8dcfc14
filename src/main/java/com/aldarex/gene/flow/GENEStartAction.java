/*
 * Step that does nothing and always returns "0", leaving its destination to be chosen from that
 * value.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;

public class GENEStartAction extends GENEAction {

	public GENEStartAction() {

	}

	public String execute(Context context) {

		return "0";
	}
	
	public String toString() {
		return "<GENEStartAction id=\"" +getName()+ 
				"\" />";
	}

}
