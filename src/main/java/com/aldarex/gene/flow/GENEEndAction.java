package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;

/**
 * 流程结束的一个动作，指定错误代码和错误消息
 */
public class GENEEndAction extends GENEAction {
	private String errorCode = null;
	private String errorMessage;
	private String result;
	/**
	 * Context field names written by execute. If the context lacks them, only a warning is logged.
	 */
	private String errorCodeField = "errorCode";
	private String errorMsgField = "errorMsg";
	/* （非 Javadoc）
	 * @see com.aldarex.gene.flow.Action#execute(com.aldarex.gene.core.Context)
	 */
	public String execute(Context context) {
		// Precedence is result, then errorCode, then the context's "retValue" field. For example,
		// with result null and errorCode "E01", "E01" is returned.
		String retValue = result;
		if (retValue == null) {
			 retValue = errorCode;
		}
		// If "retValue" is not defined, the GENEException is ignored and null is returned.
		try {
			if (retValue == null) {
				retValue = (String)context.getDataValue("retValue");
			}
		} catch (GENEException e1) {
		}
		
		try {
			// Written only when errorCode is non-null, so an existing context value is otherwise
			// left as is. A failed write is logged and the action still returns.
			if (errorCode != null) {
				//将错误代码赋给指定的属性
				context.setDataValue(errorCodeField, errorCode);
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_CORE, GENELog.WARNING, 0, "Error code field [" + errorCodeField + "] not defined for flow [" + getFlow().getId() + "]!");
		}
		try {
			// Independent of errorCode: each field is set only when its own value is non-null.
			if (errorMessage != null) {
				context.setDataValue(errorMsgField, errorMessage);
			}
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_CORE, GENELog.WARNING, 0, "Error message field [" + errorMsgField + "] not defined for flow [" + getFlow().getId() + "]!");
		}
		return retValue;
	}
	
	/**
	 * Always routes to "end", whatever retValue is, so this action always closes the flow.
	 */
	public String getDestAction(Context context, String retValue) {
		return "end";
	}
	/* （非 Javadoc）
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "<GENEEndAction id=\"" + getName() + "\" errorCode=\"" + errorCode + "\" result=\"" + result + "\"/>";
	}
	
	/**
	 * @return Returns the errorCodeField.
	 */
	public String getErrorCodeField() {
		return errorCodeField;
	}
	/**
	 * @param errorCodeField The errorCodeField to set.
	 */
	public void setErrorCodeField(String errorCodeField) {
		this.errorCodeField = errorCodeField;
	}
	/**
	 * @return Returns the errorMsgField.
	 */
	public String getErrorMsgField() {
		return errorMsgField;
	}
	/**
	 * @param errorMsgField The errorMsgField to set.
	 */
	public void setErrorMsgField(String errorMsgField) {
		this.errorMsgField = errorMsgField;
	}
	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * @param errorCode The errorCode to set.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	/**
	 * @return Returns the errorMessage.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * @param errorMessage The errorMessage to set.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * @return Returns the result.
	 */
	public String getResult() {
		return result;
	}
	/**
	 * @param result The result to set.
	 */
	public void setResult(String result) {
		this.result = result;
	}
}
