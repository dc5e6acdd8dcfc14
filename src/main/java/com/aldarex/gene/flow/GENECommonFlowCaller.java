/*
 * Lets an action step run a separately defined flow on the same context and return that flow's
 * result string. commonFlow, set through setCommonFlow, is what actually runs; flowId is only
 * stored and returned here.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;

/**
 * 调用已设置的公共流程
 */
public class GENECommonFlowCaller extends GENEAction {
	private String flowId;
	private Flow commonFlow;
	
	/* （非 Javadoc）
	 * @see com.aldarex.gene.flow.Action#execute(com.aldarex.gene.core.Context)
	 */
	public String execute(Context context) throws GENEException {
		// Fails before logging if no flow has been attached.
		if (commonFlow == null) {
			throw new GENEException("Flow not defined for GENECommonFlowCaller [" + toString() + "]...");
		}
		try {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the common flow [" + commonFlow.getId() + "]...", null);
			// The attached Flow must be a GENEFlow; any other type raises a ClassCastException,
			// which the generic catch wraps.
			String retValue = ((GENEFlow)commonFlow).executeFlow(context);
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the common flow [" + commonFlow.getId() + "] end.  retValue=" + retValue, null);
			return retValue;
		} catch (GENEException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GENEException("Failed to execute Common flow [" + toString() + "]...", e);
		}
	}
	public String getFlowId() {
		return flowId;
	}
	/**
	 * @param flowId The flowId to set.
	 */
	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}
	public Flow getCommonFlow() {
		return commonFlow;
	}
	public void setCommonFlow(Flow flow) {
		this.commonFlow = flow;
	}
}
