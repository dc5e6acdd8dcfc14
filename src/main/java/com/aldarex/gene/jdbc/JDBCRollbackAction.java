package com.aldarex.gene.jdbc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.gene.transaction.GENETransactionManager;

public class JDBCRollbackAction extends GENEAction {

	@Override
	public String execute(Context context) throws GENEException {

		GENETransactionManager transactionManager = (GENETransactionManager) context
				.getService(GENEConstance.TRX_SVC_NAME);

		// With no transaction service in the context, the rollback is skipped and the action still
		// returns "0".
		if (transactionManager != null) {
			transactionManager.rollback();
		}

		return "0";
	}

}
