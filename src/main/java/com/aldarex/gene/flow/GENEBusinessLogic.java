/*
 * Holds a flow's operations keyed by id, one of which may be marked default, and passes execution,
 * input and output lookups and the monitoring flag on to them. execute first checks the access
 * flag inherited from GENEFlow, then resolves the operation (a null name means the default), runs
 * it against the caller's context and returns its result string. addOperation must be called
 * before any lookup, and after this flow's id is set, because it stamps the current id onto each
 * operation. getOutput with a context returns a filled copy of the operation's output collection.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.accesscontrol.GENEAccessException;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataUtility;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.Service;
import com.aldarex.gene.transaction.GENETransactionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务逻辑，
 * 当前把业务逻辑和业务流程合二为一
 */
public class GENEBusinessLogic extends GENEFlow {
	/**
	 * Keyed by Operation.getId(); adding a second operation with the same id replaces the first.
	 * getOperations hands out this live map.
	 */
	protected Map operations = new HashMap();
	/**
	 * The last added operation whose isDefault() is true; stays null if none is flagged, so
	 * null-name calls then fail.
	 */
	private Operation dftOperation;
	
	/* （非 Javadoc）
	 * @see com.aldarex.gene.flow.Flow#execute(com.aldarex.gene.core.Context)
	 */
	public String execute(Context context) throws Exception {
		// A null operation name selects dftOperation.
		return execute(context, (String)null);
	}
	/**
	 *  执行指定的operation
	 */
	public String execute(Context context, String op) throws Exception {
		String retValue = null;
		// Access is checked before the operation is resolved, so a blocked flow fails even for an
		// unknown operation name.
		if (!super.isAccessable()) {
			throw new GENEAccessException("Flow " + getId() + " is not allowed to access!");
		}
		Operation operation;
		// An unknown name yields null from the map and falls into the not-found branch below,
		// which logs and throws.
		if (op == null) {
			operation = dftOperation;
		} else {
			operation = (Operation)operations.get(op);
		}
		if (operation == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "Operation [" + op + "] not found in GENEFlow: [" + getId() + "].");
			throw new GENEException("operation " + op + " not defined in GENE business logic: " + getId());
		}
		//执行操作前准备
		GENETransactionManager transactionManager = (GENETransactionManager)context.getService(GENEConstance.TRX_SVC_NAME);
		GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Begin to execute the GENE Business flow [" + getId() + "].[" + op + "]...");
		//执行操作
		retValue = operation.execute(context);
		GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the GENE Business flow [" + getId() + "] end.", null);
		return retValue;
	}
	/**
	 * Same resolution as execute, but a missing operation is logged and answered with null instead
	 * of an exception.
	 */
	public DataElement getInput(String op) {
		Operation operation;
		if (op == null) {
			operation = dftOperation;
		} else {
			operation = (Operation)operations.get(op);
		}
		if (operation == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "Operation [" + op + "] not found in GENEFlow: [" + getId() + "].");
			return null;
		}
		return operation.getInput();
	}
	public DataElement getOutput(String op) {
		Operation operation;
		if (op == null) {
			operation = dftOperation;
		} else {
			operation = (Operation)operations.get(op);
		}
		if (operation == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "Operation [" + op + "] not found in GENEFlow: [" + getId() + "].");
			return null;
		}
		return operation.getOutput();
	}
	/**
	 * Unlike getOutput(op), a missing operation throws here; an operation without an output
	 * definition still returns null.
	 */
	public DataElement getOutput(Context context, String op) throws GENEException {
		Operation operation;
		if (op == null) {
			operation = dftOperation;
		} else {
			operation = (Operation)operations.get(op);
		}
		if (operation == null) {
			GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "Operation [" + op + "] not found in GENEFlow: [" + getId() + "].");
			throw new GENEException("Operation [" + op + "] not found in GENEFlow: [" + getId() + "].");
		}
		KeyedCollection kColl = operation.getOutput();
		if (kColl == null) {	
			return null;
		}
		// Fills a clone rather than the operation's own collection, so values copied from one
		// request are not written into the definition shared by later calls.
		kColl = (KeyedCollection)kColl.clone();
		DataUtility.copyData(context, kColl);
		return kColl;
	}
	
	public void addOperation(Operation operation) {
		operations.put(operation.getId(), operation);
		if (operation.isDefault()) {
			dftOperation = operation;
		}
		// Uses this flow's id at the time of adding; changing the id afterwards leaves existing
		// operations with the old one.
		operation.setBizId(this.getId());
	}
	/* （非 Javadoc）
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<GENEFlow id=\"");
		buf.append(this.getId());
		buf.append("\" contextName=\"");
		buf.append(this.getContextName());
		buf.append("\">\n");
		
		// Operations are printed in HashMap iteration order, not the order they were added.
		Object[] opNames = operations.keySet().toArray();
		for (int i=0; i<opNames.length; i++) {
			String key = (String)opNames[i];
			Operation op = (Operation)operations.get(key);
			buf.append(op.toString());
			buf.append("\n");
		}		
		// services and formats are inherited and may be null; each is emitted only when present.
		if (services != null) {
			Object[] keys = services.keySet().toArray();
			for (int i=0; i<keys.length; i++) {
				String key = (String)keys[i];
				Service service = (Service)services.get(key);
				buf.append("\t<refService refId=\"");
				buf.append(service.getName());
				buf.append("\" alias=\"");
				buf.append(service.getAlias());
				buf.append("\"/>\n");
			}
		}		
		if (formats != null) {
			Object[] keys = formats.keySet().toArray();
			for (int i=0; i<keys.length; i++) {
				String key = (String)keys[i];
				FormatElement fmt = (FormatElement)formats.get(key);
				buf.append("\t<refFormat name=\"");
				buf.append(key);
				buf.append("\" refId=\"");
				buf.append(fmt.getName());
				buf.append("\"/>\n");
			}
		}
		buf.append("</GENEFlow>");
		return buf.toString();
	}
	public Map getOperations() {
		return operations;
	}
	public AccessInfo getAccessInfo(String opId) {
		// Unlike the other lookups, a null opId gets no default fallback, and an unknown id makes
		// the cast result null and the call fail with a NullPointerException.
		return ((Operation)operations.get(opId)).getAccessInfo();
	}
	/* （非 Javadoc）
	 * @see com.aldarex.gene.flow.GENEFlow#setMonitorOpened(boolean)
	 */
	public void setMonitorOpened(boolean monitorOpened) {
		super.setMonitorOpened(monitorOpened);
		// Pushes the flag to every operation registered so far; operations added later keep their
		// own setting.
		Object[] keys = operations.keySet().toArray();
		for (int i=0; i<keys.length; i++) {
			Operation op = (Operation)operations.get(keys[i]);
			op.setMonitorOpened(monitorOpened);
		}
	}
}
