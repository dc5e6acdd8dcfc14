/*
 * Builds an arithmetic expression from the configured template by replacing each data element name
 * with its current value from the context. It then evaluates the text with Arithmetic.compute and
 * stores the result as a string under the element named by param.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.util.algorithm.Arithmetic;

/**
 * 四则运算
 *
 */
public class ComputeExpressionAction extends GENEAction {
	String param = null;
	String exp = null;

	/**
	 * 计算表达式的值
	 * @return 0－成功，-1－失败
	 */
	public String execute(Context context) throws GENEException {
		try {
			String expression = "";
			StringBuffer sb = new StringBuffer();

			// Characters are scanned one at a time. A run of name characters is gathered in sb and
			// flushed when the next non-name character arrives. For example, with a=3, and if
			// Arithmetic treats '+' as an operator and '1' as a number, "a+1" becomes "3+1".
			for(int i=0;i<exp.length();i++){
				char c = exp.charAt(i);

				if(isParameter(c)){  //如果是参数元素，将值累加起来不输出
					sb.append(c);
					// If the template ends inside a name, c is replaced by a space so the loop
					// still flushes that last name; a space is then appended after its value.
					if(i!=(exp.length()-1))
						continue;
					else
						c = ' ';
				}

				//取数据元素的值
				String paraName = sb.toString();
				String paraValue = "";
				// Only a non-blank gathered name is looked up. Between two operators or digits the
				// name is empty and only the character itself is added.
				if(!"".equals(paraName.trim()))
					paraValue = (String)context.getDataValue(paraName);

				expression += paraValue+c;
				sb = new StringBuffer();
			}

			// Any exception, including a null exp or a failed computation, skips the store and
			// returns "-1".
			context.setDataValue(this.param, String.valueOf(Arithmetic.compute(expression)));
			return "0";
		} catch (Exception e) {
			return "-1";
		}
	}

	/**
	 * Every character that is neither a space nor something Arithmetic reports as a number or an
	 * operator counts as part of a data element name.
	 */
	private boolean isParameter(char c) {
		return (c!=' ')&&(!Arithmetic.isNumber(c))&&(!Arithmetic.isOperator(c));
	}

	public void setParam(String par) {
		this.param = par;
	}

	public void setExp(String value) {
		this.exp = value;
	}
}
