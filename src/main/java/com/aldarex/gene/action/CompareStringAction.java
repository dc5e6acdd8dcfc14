/*
 * Compares the trimmed string values of two context data elements, returning "0" when they are
 * equal and "1" when they differ. It returns "-1" when either element name is unset or the lookup
 * fails.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

public class CompareStringAction extends GENEAction {
	/**
	 * Both fields hold data element names, not the strings themselves; execute resolves them
	 * through the context on every call.
	 */
	String param1 = null; //要比较的字符串
	String param2 = null; //要比较的字符串

	public String execute(Context context) throws GENEException {
		try {
			// An unset name is a configuration problem, so it gets "-1" rather than being read as
			// "not equal".
			if(param1 == null || param2 == null)
				return "-1";

			String par1Value = (String)context.getDataValue(param1);
			String par2Value = (String)context.getDataValue(param2);

			if(par1Value == null && par2Value == null) //两者均为null值也认为相等
				return "0";
			else if(par1Value == null || par2Value == null)  //只有一个值为null作为不相等处理
				return "1";

			// Leading and trailing blanks are ignored, so " abc" and "abc " compare as equal
			// ("0"), while "abc" and "ABC" differ ("1").
			if(!par1Value.trim().equals(par2Value.trim()))
				return "1";

			return "0";
		} catch(Exception e) {
			// Any failure, such as a value that is not a String and fails the cast, is reported as
			// "-1", the same code as a missing name.
			return "-1";
		}
	}

	public void setParam1(String par1) {
		this.param1 = par1;
	}

	public void setParam2(String par2) {
		this.param2 = par2;
	}
}
