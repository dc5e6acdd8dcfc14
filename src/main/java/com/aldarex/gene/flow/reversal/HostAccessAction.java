/*
 * Base for actions that call an external host. execute records each call in the context's host
 * access list, then delegates to doExecute and stores the outcome on that record. Records are made
 * only when a reversal controller service is present and hostId is set. They accumulate in call
 * order for the controller to walk later.
 */
package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问主机的Action：执行doExecute方法，并在配置了冲正服务时把访问主机的记录添加到上下文的主机访问列表中.<br>
 * 需要冲正的主机访问逻辑应继承该类
 */
public abstract class HostAccessAction extends GENEAction {
	private String trxCode;

	private String hostId;

	public final String execute(Context context) throws GENEException {
		List hostAccessList = null;
		HostAccessInfo accessInfo = null;

		// 得到冲正控制服务
		ReversalController ctrl = (ReversalController) context.getService(GENEConstance.REVERSAL_CONTROLLER);

		if (ctrl != null && hostId != null) {
			hostAccessList = getHostAccessList(context);

			accessInfo = new HostAccessInfo();
			accessInfo.setHostId(hostId);
			accessInfo.setTrxCode(trxCode);
			// The record is added before doExecute runs, so a call that throws is still listed for
			// reversal.
			hostAccessList.add(accessInfo);
		}

		try {
			String retValue = doExecute(context);
			if (accessInfo != null) {
				accessInfo.setResult(retValue);
			}
			return retValue;
		} catch (GENEException e) {
			// Only a GENEException records an error code and exception; other exceptions pass
			// through and leave the result at none.
			if (accessInfo != null) {
				accessInfo.setResult(e.getErrorCode());
				accessInfo.setException(e);
			}
			throw e;
		}
	}

	public abstract String doExecute(Context context) throws GENEException;

	public String getTrxCode() {
		return trxCode;
	}

	public void setTrxCode(String trxCode) {
		this.trxCode = trxCode;
	}

	private List getHostAccessList(Context context) {
		List accList = null;
		try {
			accList = (List) context.getDataValue(GENEConstance.HOST_ACCESS_LIST);
		} catch (Exception e) {
			// A failing lookup is taken as a missing field, so a new list is created and stored.
			// If storing fails, the list is still returned but is not kept in the context.
			try {
				accList = new ArrayList();
				context.addDataField(GENEConstance.HOST_ACCESS_LIST, accList);

			} catch (Exception e1) {
			}
		}

		return accList;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

}
