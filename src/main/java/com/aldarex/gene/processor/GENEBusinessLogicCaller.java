package com.aldarex.gene.processor;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.log.GENELog;

/**
 * Step that runs an operation of a business logic (the default one when opId is not set)
 * and returns its result.
 */
public class GENEBusinessLogicCaller extends GENEAction {
	private String businessLogicId;
	private String opId;
	private GENEBusinessLogic businessLogic;

	/**
	 * Runs the operation on the given context; only businessLogic is used, not businessLogicId.
	 */
	public String execute(Context context) throws GENEException {
		if (businessLogic == null) {
			throw new GENEException("Business logic not defined for GENEBusinessLogicCaller [" + toString() + "]...");
		}
		try {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the business logic [" + businessLogic.getId() + "].[" + opId + "]...", null);
			String retValue = businessLogic.execute(context, opId);
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the business logic [" + businessLogic.getId() + "] end.  retValue=" + retValue, null);
			return retValue;
		} catch (GENEException ee) {
			throw ee;
		} catch (Exception e) {
			throw new GENEException("Failed to execute business logic [" + toString() + "]...", e);
		}
	}

	public String getBusinessLogicId() {
		return businessLogicId;
	}

	public void setBusinessLogicId(String businessLogicId) {
		this.businessLogicId = businessLogicId;
	}

	/**
	 * @param opId the operation to run; null runs the default operation.
	 */
	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOpId() {
		return opId;
	}

	public GENEBusinessLogic getGENEBusinessLogic() {
		return businessLogic;
	}

	public void setGENEBusinessLogic(GENEBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}
}
