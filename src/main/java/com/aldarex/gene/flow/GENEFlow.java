/*
 * Runs an ordered list of actions against a Context. After each step, its return value or
 * exception picks the next step, and the whole run is wrapped with access checks, monitoring and
 * host reversal. execute(Context) checks access first. It then either hands the steps of
 * commonFlow to execute(Context, GENEFlow) or runs its own steps through executeFlow. Both loops
 * walk the actions list by index and jump through actionMap by name, writing each step's result to
 * the context field "retValue". In the finally block, a host access list stored in the context
 * goes to the reversal controller; access and monitor bookkeeping close last.
 */
package com.aldarex.gene.flow;

import com.aldarex.gene.accesscontrol.AccessInfo;
import com.aldarex.gene.accesscontrol.AccessManager;
import com.aldarex.gene.accesscontrol.GENEAccessException;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.flow.reversal.ReversalController;
import com.aldarex.gene.format.FormatElement;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.Service;
import com.aldarex.gene.transaction.GENETransaction;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.LexicalAnalyser;
import com.aldarex.util.formula.VariableController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GENEFlow implements Flow {
	private String contextName;
	private Context context;

	/**
	 * Format elements keyed by name, created lazily by addFormatElement and handed to the context
	 * by setContext.
	 */
	protected Map formats;
	/**
	 * Services keyed by alias, created lazily by addService.
	 */
	protected Map services;
	private String id;
	private String label;
	private String desc;
	/**
	 * Steps in definition order; every run starts at index 0, and a "next" destination advances
	 * through this list.
	 */
	private List actions;
	/**
	 * The same actions keyed by getName(); a later action with the same name replaces the earlier
	 * one here but both stay in actions.
	 */
	private Map actionMap;
	/**
	 * When set, execute(Context) runs this flow's steps instead of its own ones, passing itself as
	 * the parent flow.
	 */
	private GENEFlow commonFlow;
	private String refFlowId;
	
	/**
	 * When set, it is joined to id with a dot for the access check and monitor name, e.g. bizId
	 * "pay" and id "query" give "pay.query".
	 */
	private String bizId = null;
	/**
	 * Changed through setMonitorOpened, which also creates or clears accessInfo.
	 */
	private boolean monitorOpened = false;
	private boolean accessable = true;
	private AccessInfo accessInfo = null;
	
	/**
	 * Formula evaluated in the finally block of execute; a true result selects global reversal
	 * over per-item reversal.
	 */
	private String globalReversalConditionStr = null;
	

	public GENEFlow() {
		actions = new ArrayList();
		actionMap = new HashMap();
	}

	/**
	 * 执行流程。如果定义了公共流程，则交由公共流程执行并直接返回其结果；否则顺序执行本流程的步骤。
	 * 
	 * @return 返回值
	 * @throws Exception 抛出异常
	 */
	public String execute(Context context) throws Exception {
		// Start time, used for the monitor's duration and handed to the access manager's
		// endAccess.
		long begin = System.currentTimeMillis();
		String retValue = null;
		Throwable te = null;
		
		AccessManager accessManager = (AccessManager)context.getService(GENEConstance.ACCESS_MANAGER);
		
		// This check sits before the try, so a denied flow records no access and skips the
		// reversal handling in finally.
		if(!accessable){
			throw new GENEAccessException("Flow " + id + " is not allowed to access!");
		}
		
		boolean accessed = false;
		Object accessObj = null;
		AccessInfo curAccessInfo = null;
		try{
			// Serializes the access check and the monitor counter among concurrent runs of this
			// flow instance; the steps themselves run outside the lock.
			synchronized(this){
				if(accessManager != null){
					String accessItemId = id;
					if(bizId != null)
						accessItemId = bizId +"." +id;
					// A non-null result is the token passed to beginAccess now and to endAccess in
					// finally; null means nothing is recorded.
					accessObj = accessManager.checkAccess(context,null,accessItemId);
					if(accessObj != null){
						accessManager.beginAccess(accessObj);
					}
				}
				
				if(monitorOpened){
					// curAccessInfo remembers which AccessInfo this call counted, so finally ends
					// the access only on that same instance even if setMonitorOpened replaced it
					// meanwhile.
					synchronized(accessInfo){
						accessInfo.newAccess();
						curAccessInfo = accessInfo;
						accessed = true;
					}
				}
			}
			
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.DEBUG,0,"The flow ["
					+ getId() + "] 's context is :",null);
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.DEBUG,0,context.toString(),null);
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.DEBUG,0,"The flow ["
					+ getId() + "] 's data is :",null);
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.DEBUG,0,context.getDataElement()
					.toString(),null);
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO,0,"Begin to execute the flow ["
					+ getId() + "]...",null);
	
			if (commonFlow != null) {
				GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO,0,"Execute the common flow ["
						+ commonFlow.getId() + "]...",null);
				// Passing this lets ExtendedAction steps of the common flow reach the calling
				// flow.
				retValue = commonFlow.execute(context, this);
				GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO,0,"Execute the flow ["
						+ getId() + "] end. retValue=" + retValue,null);
	
				return retValue;
			} else {
				// Kept in retValue for the monitor and the reversal condition in finally.
				return retValue = executeFlow(context);
			}
		}catch(Exception e){
			// The exception is stored in the context before rethrowing, replacing one that a nested
			// flow stored. It is also handed to the reversal formula as $exception. Errors that are
			// not Exceptions leave te null.
			te = e;
			// If setting the field fails with GENEException, the field is added instead.
			try {
				context.setDataValue(GENEConstance.GENE_FLOW_EXCEPTION_FIELD,te);
			} catch (GENEException ne) {
				context.addDataField(GENEConstance.GENE_FLOW_EXCEPTION_FIELD,te);
			}
			throw e;
		}finally{
			//如果是为了冲正而访问的host，而且冲正服务类存在
			if (context != null) {
				// Runs on success and failure alike, since it sits in finally.
				ReversalController ctrl = (ReversalController) context.getService(GENEConstance.REVERSAL_CONTROLLER);
				// Null when the field is absent or the lookup fails, which skips reversal
				// entirely.
				List hostAccessList = getHostAccessList(context);
				if (ctrl != null && hostAccessList != null) {
					//如果全局冲正表达式不空，那么检查该冲正表达式是否成立
					if(globalReversalConditionStr != null && getFormulaValue(globalReversalConditionStr,context,retValue,(Exception) te)){
						//表明全局冲正条件成立，那么进行全局冲正。
						removeHostAccessList(context);
						ctrl.doGlobalReversal(context, hostAccessList);
					}else if(hostAccessList!= null){
					   	//否则，单笔进行冲正
						removeHostAccessList(context);
						ctrl.doReversal(context, hostAccessList);
					}
				}
			}
			
			// The outcome is recorded on the current accessInfo; the access is closed only when
			// this call counted it on that same instance.
			if(monitorOpened){
				accessInfo.setRetValue(retValue);
				accessInfo.setThrowable(te);
				synchronized(accessInfo){
					if(accessed && accessInfo == curAccessInfo){
						accessInfo.endAccess(System.currentTimeMillis() - begin);
					}
				}
			}
			// The access manager gets the start time, whereas the monitor gets the elapsed
			// duration.
			if(accessManager != null && accessObj != null){
				accessManager.endAccess(accessObj,begin);
			}
		}
	}

	/**
	 * 顺序执行这个flow定义下面的所有步骤，除掉map命中的以外，它们的顺序和步骤定义的顺序是一致的。
	 * 
	 * @return 返回值
	 * @throws Exception 抛出异常
	 */
	public String executeFlow(Context context) throws Exception {
		String retValue = null;
		GENETransactionManager transactionManager = (GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);
		
		GENETransaction transaction = null;
		
		// An empty flow returns "0" without writing "retValue" to the context.
		if (actions.size() == 0) {
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,"Execute the flow ["
					+ getId() + "] end. nothing to execute",null);
			return "0";
		}

		Action action = (Action) actions.get(0);
		// Position of the current action in actions, used when a step answers "next".
		int curIdx = 0;
		GENETransactionDef transactionDef;
		
		while (true) {
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO,0,"Execute the step ["
					+ action.getFullName() + "]...",null);
			
			transactionDef = action.getTransactionDef();
			// The transaction is obtained before the step runs; the handle is used only for the
			// commit after success.
			if (transactionDef != null && transactionManager != null){
				transaction = transactionManager.getTransaction(transactionDef);
			}
			
			try {
				retValue = action.execute(context);
				// Written after every successful step, so later steps and formulas see the latest
				// result.
				setRetValue(context, retValue);
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO,0,"Execute the step ["
						+ action.getFullName() + "] end dure to Exception : "+e,e);
				
				// A requirement of TRX_REQUIRE_NEW makes the step own its transaction: rollback on failure,
				// commit on success. Any other defined requirement only marks the surrounding
				// transaction rollback-only.
				if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
					transactionManager.rollback();
				} else if (transactionDef != null && transactionManager != null) {
					transactionManager.setRollBackOnly();
				}
				
				// The step maps its exception to a recovery step name; null means no handler, so
				// the original exception propagates.
				String dst = action.getDestAction(context, e);
				if (dst == null){
					throw e;
				}
				
				// Exception destinations are looked up by name only; "next" and "end" have no
				// special meaning on this path.
				action = (Action) actionMap.get(dst);
				if (action == null) {
					GENELog.log(GENEConstance.GENE_FLOW,GENELog.ERROR,0,"Dest action [" + dst + "] not defined in flow [" + getId() + "]!",null);					
					throw new GENEFlowException("Dest action " + dst + 
							" not defined in flow [" + getId() + "]!");
				}
				// Resynced so a later "next" continues after the recovery step; indexOf finds its
				// first occurrence.
				curIdx = actions.indexOf(action);
				
				continue;
			}

			// Commits only the step-owned transaction, pairing with the rollback in the catch
			// block.
			if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
				transactionManager.commit(transaction);
			}

			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,
					"The step [" + action.getFullName() + "] returns value: " + retValue,
					null);
			
			// A last action ends the flow without asking for a destination.
			if (action.isLastAction())
				break;

			// A null destination for a normal result is a definition error and stops the flow.
			String dst = action.getDestAction(context, retValue);
			if (dst == null) {
				GENELog.log(GENEConstance.GENE_FLOW,GENELog.ERROR, 0,"The action ["
						+ action
						+ "] logic not propertly define in flow ["
						+ getId()
						+ "] when get next flow action of retValue: ["
						+ retValue + "]!");
				
				throw new GENEFlowException("The action ["
						+ action
						+ "] logic not propertly define in flow ["
						+ getId()
						+ "] when get next flow action of retValue: ["
						+ retValue + "]!");
			}

			// Case-insensitive; stepping past the end finishes normally, e.g. with 3 actions,
			// "next" at index 2 makes curIdx 3 and the loop ends.
			if ("next".equalsIgnoreCase(dst)) {
				curIdx++;
				if (curIdx >= actions.size()){
					break;
				}
				
				action = (Action) actions.get(curIdx);
				continue;
			}else if("end".equalsIgnoreCase(dst)){
				break;
			}else{
				// Any other name jumps to that action, which runs in the next iteration.
				action = (Action) actionMap.get(dst);
				if (action == null) {
					GENELog.log(GENEConstance.GENE_FLOW,GENELog.ERROR, 0,"Dest action ["
							+ dst + "] not defined in flow [" + getId() + "]!",null);
					
					throw new GENEFlowException("Dest action " + dst +
							" not defined in flow [" + getId() + "]!");
				}

				curIdx = actions.indexOf(action);
			}
		}

		GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,"Execute the flow ["
				+ getId() + "] end. " + " retValue=" + retValue,null);
		// If reading "retValue" throws, the field is added with the final result; otherwise the
		// stored value is left as it is.
		try {
			context.getDataValue("retValue");
		}catch (Exception e) {
			context.addDataField("retValue",retValue);
		}
		return retValue;
	}

    /**
     * Any failure, including a value that is not a List, yields null.
     */
    private List getHostAccessList(Context context){
    	try{
    		return (List) context.getDataValue(GENEConstance.HOST_ACCESS_LIST);
    	}catch(Exception e){
    		return null;
    	}
    }

    /**
     * Failures are ignored, so a missing list is not an error.
     */
    private void removeHostAccessList(Context context){
    	try{
    		context.removeDataElement(GENEConstance.HOST_ACCESS_LIST);
    	}catch(Exception e){}    	
    }

    /**
	 * 作为公共流程执行，扩展步骤执行时可以取得调用它的流程parentFlow。
	 * 顺序执行这个flow定义下面的所有步骤，除掉map命中的以外，它们的顺序和步骤定义的顺序是一致的。
	 * 
	 * @return 返回值
	 * @throws Exception 抛出异常
	 */
	public String execute(Context context, GENEFlow parentFlow) throws Exception {

		// Same stepping rules as executeFlow, but without access, monitor or reversal handling,
		// and no "retValue" field is added at the end.
		String retValue = null;
		GENETransactionManager transactionManager = 
			(GENETransactionManager) context.getService(GENEConstance.TRX_SVC_NAME);

		GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,"Begin to execute the flow ["
				+ getId() + "]...",null);

		if (actions.size() == 0) {
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,"Execute the flow ["
					+ getId() + "] end. nothing to execute",null);
			return "0";
		}

		Action action = (Action) actions.get(0);
		GENETransactionDef transactionDef;
		GENETransaction transaction = null;
		int curIdx = 0;
		
		while (true) {
			GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,
					"Execute the step [" + action.getFullName() + "]...",null);

			transactionDef = action.getTransactionDef();

			if (transactionDef != null && transactionManager != null) {
				transaction = transactionManager.getTransaction(transactionDef);
			}
			
			try {
				// Only ExtendedAction steps receive the calling flow; other actions run as in
				// executeFlow.
				if (action instanceof ExtendedAction) {
					retValue = ((ExtendedAction) action).execute(context,parentFlow);
				} else {
					retValue = action.execute(context);
				}
				setRetValue(context, retValue);
			} catch (Exception e) {
				GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "Execute the step ["
						+ action.getFullName() + "] end dure to Exception : " + e, e);
				
				// Same transaction rules as executeFlow: rollback for TRX_REQUIRE_NEW, otherwise
				// mark rollback-only.
				if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
					transactionManager.rollback();
				} else if (transactionDef != null && transactionManager != null) {
					transactionManager.setRollBackOnly();
				}

				String dst = action.getDestAction(context, e);
				if (dst == null)
					throw e;

				action = (Action) actionMap.get(dst);
				if (action == null) {
					GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "Dest action [" + dst
							+ "] not defined in flow [" + getId() + "]!",null);
					
					throw new GENEFlowException("Dest action " + dst
							+ "not defined in flow [" + getId() + "]");
				}
				curIdx = actions.indexOf(action);
				
				continue;
			}
			if (transactionDef != null && transactionManager != null && transactionDef.getTrsactionReq() == GENETransactionDef.TRX_REQUIRE_NEW) {
				transactionManager.commit(transaction);
			}

			GENELog.log(GENEConstance.GENE_FLOW, GENELog.INFO, 0, "The step [" + action.getName()
					+ "] return value: " + retValue,null);
			
			if (action.isLastAction())
				break;

			String dst = action.getDestAction(context, retValue);
			if (dst == null) {
				GENELog.log(GENEConstance.GENE_FLOW, GENELog.ERROR, 0, "The action [" + action + 
						"] logic not propertly define in flow [" + getId() + 
						"] when get next flow action of retValue: [" + retValue + "]!");
				
				throw new GENEFlowException("The action ["+action+"] logic not propertly define in flow ["+getId()+"] when get next flow action of retValue: ["+retValue+"]!");
			}

			// "next" past the last action ends the loop normally, as in executeFlow.
			if ("next".equalsIgnoreCase(dst)) {
				curIdx++;
				if (curIdx >= actions.size()){
					break;
				}
				action = (Action) actions.get(curIdx);
				continue;
			}else if("end".equalsIgnoreCase(dst)){
				break;
			}else{
				action = (Action) actionMap.get(dst);
				if (action == null) {
					GENELog.log(GENEConstance.GENE_FLOW,GENELog.ERROR, 0,"Dest action ["
							+ dst + "] not defined in flow [" + getId() + "]!",null);
					
					throw new GENEFlowException("Dest action " + dst
							+ "not defined in flow [" + getId() + "]");
				}
				curIdx = actions.indexOf(action);
			}
		}

		GENELog.log(GENEConstance.GENE_FLOW,GENELog.INFO, 0,"Execute the flow ["
				+ getId() + "] end.",null);
		return retValue;
	}

	public String execute(Context context, String op) throws Exception {

		// The operation name is ignored.
		return execute(context);
	}

	public void close() {

	}

	public DataElement getInput(String op) {

		return null;
	}

	public DataElement getOutput(String op) {

		// Returns the data of the context stored by setContext, not of one passed to execute.
		return context.getDataElement();
	}

	public DataElement getOutput(Context context, String op)
			throws GENEException {

		return context.getDataElement();
	}

	public GENETransactionDef getTransactionDef(String op) {

		return null;
	}

	public Context getContext() {

		return context;
	}

	/**
	 * Registers the action by position and by name and tells it which flow owns it.
	 */
	public void addAction(Action action) {

		actions.add(action);
		actionMap.put(action.getName(), action);
		action.setFlow(this);
	}

	public void addFormatElement(FormatElement formatElement) {

		if (formats == null) {
			formats = new HashMap();
		}
		// Keyed by the element's own name, so toString prints the same value as name and refId.
		formats.put(formatElement.getName(), formatElement);
	}

	public void addFormatElement(String name, FormatElement formatElement) {

		if (formats == null) {
			formats = new HashMap();
		}
		// Keyed by the given name, which may differ from the element's own name printed as refId.
		formats.put(name, formatElement);
	}

	public Service getService(String serviceId) {

		if (services != null) {
			return (Service) services.get(serviceId);
		}

		return null;
	}

	public void addService(Service service) {

		if (services == null) {
			services = new HashMap();
		}
		// Keyed by alias, the same key getService looks up.
		services.put(service.getAlias(), service);
	}

	public FormatElement getFormat(String formatId) {

		if (formats != null) {
			return (FormatElement) formats.get(formatId);
		}

		return null;
	}

	public void setId(String value) {

		id = value;
	}

	/**
	 * setName and setId write the same field, so getName and getId always agree.
	 */
	public void setName(String value) {
		
		id = value;
	}

	public void setLabel(String value) {

		label = value;
	}

	public void setDesc(String value) {

		desc = value;
	}

	public String getId() {

		return id;
	}

	public String getName() {

		return id;
	}

	public String getLabel() {

		return label;
	}

	public String getDesc() {

		return desc;
	}

	public String getContextName() {

		return contextName;
	}

	public void setContextName(String contextName) {

		this.contextName = contextName;
	}

	public void setOperationContext(String value) {

		// Another setter for contextName.
		contextName = value;
	}

	/**
	 * Renders an XML-like listing of the actions, referenced services and formats.
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("<GENEFlow id=\"");
		buf.append(getId());
		buf.append("\" contextName=\"");
		buf.append(contextName);
		buf.append("\">\n");

		GENEAction action;
		for (int i = 0; i < actions.size(); i++) {
			action = (GENEAction) actions.get(i);
			buf.append("\t");
			buf.append(action.toString());
			buf.append("\n");
		}

		Object[] keys;
		if (services != null) {
			keys = services.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String key = (String) keys[i];
				Service service = (Service) services.get(key);

				buf.append("\t<refService refId=\"");
				buf.append(service.getName());
				buf.append("\" alias=\"");
				buf.append(service.getAlias());
				buf.append("\"/>\n");
			}
		}
		if (formats != null) {
			keys = formats.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String key = (String) keys[i];
				FormatElement fmt = (FormatElement) formats.get(key);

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

	public void setContext(Context context) {
		this.context = context;
		// Hands this flow's formats map, null if no format was added, to the context.
		context.setFormats(formats);
	}

	public String getRefFlowId() {
		return refFlowId;
	}

	public void setRefFlowId(String refFlowId) {
		this.refFlowId = refFlowId;
	}

	public GENEFlow getCommonFlow() {
		return commonFlow;
	}

	public void setCommonFlow(GENEFlow commonFlow) {
		this.commonFlow = commonFlow;
	}

	public Action getAction(String name) {
		return (Action)actionMap.get(name);
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}

	public void setAccessInfo(AccessInfo accessInfo) {
		this.accessInfo = accessInfo;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public boolean isMonitorOpened() {
		return monitorOpened;
	}

	public void setMonitorOpened(boolean monitorOpened) {
		// The name is built at call time, so bizId must be set first to appear in it.
		String accessObjName = getId();
		if(bizId != null)
			accessObjName = bizId +"."+getId();
		if(monitorOpened){
			// Each call with true starts a fresh AccessInfo, discarding earlier counts.
			accessInfo = new AccessInfo(accessObjName);
		}else{
			accessInfo = null;		
		}
		this.monitorOpened = monitorOpened;
	}

	/**
	 * Adds "retValue" when the element lookup throws, and sets it otherwise; errors from either
	 * step are swallowed.
	 */
	public void setRetValue(Context context, String retValue) {
		DataField field = null;
		try {
			field = (DataField) context.getDataElement("retValue");
		} catch (GENEException e) {
		}

		try {
			if (field != null)
				context.setDataValue("retValue", retValue);
			else
				context.addDataField("retValue", retValue);
		} catch (GENEException e1) {
		}
	}
	//for extend reversal controller function 
	private boolean getFormulaValue(String formula, Context context, String retValue, Exception exception){
		
		// Final copies so the anonymous VariableController can read them during evaluation.
		final Context formulaContext = context;
		final String formulaRetValue = retValue;
		final Exception formulaException = exception;
		//如果formula是空，那么直接返回false，看来是不需要进行冲正
		if(formula == null || formula.length() == 0)
			return false;
		
		LexicalAnalyser lexical = new LexicalAnalyser(); 
		CFormula valueFormula = new CFormula();
		
		try {
			lexical.parseTheFormula(formula);
			
			valueFormula.setVariableController(new VariableController(){
				public FormulaValue getVariableValue(String variableName) throws Exception{
					String varName = variableName;
			 		
			 		// The first character is the prefix; names without '$' get a default
			 		// FormulaValue with nDataType 6 and no value.
			 		char prefix = varName.charAt(0);
			 		varName = varName.substring(1);
			 		
			 		if(prefix=='$'){
			 			FormulaValue formulaValue = new FormulaValue();
			 			
			 			formulaValue.nDataType = 6;
			 			
			 			//************** now to set value**************
			 			//先只支持context的一些特定的变量，比如$retValue，$exception
			 			if(varName.equals("retValue")){
			 				formulaValue.nDataType = 2;
			 				formulaValue.sStringValue(formulaRetValue);
			 			}else if(varName.equals("exception")){
			 				formulaValue.nDataType = 9;
			 				formulaValue.setValue(formulaException);			 				
			 			}else{
			 				try{
				 				// Other $names come from the context: a DataField gives its value,
				 				// a String one through sStringValue; other elements are passed
				 				// whole. Lookup failures are logged and leave the default value.
				 				DataElement element = formulaContext.getDataElement(varName);
				 				//has value,put value into formula
				 				if(element instanceof DataField){
				 					Object value = formulaContext.getDataValue(varName);
				 					if(value instanceof String){
				 						formulaValue.sStringValue((String)value);
				 					}else{
				 						formulaValue.setValue(value);
				 					}
				 				}else{
				 					formulaValue.setValue(element);
				 				}
			 				}catch(Exception e){
			 					GENELog.log(GENEConstance.GENE_FORMULA,GENELog.ERROR,0,
										"Formula Error in Do transition formula for " + toString(),e);
			 				}
		 				}
			 			//------------- end set value----------------
			 			return formulaValue;
			 		}
			 		
			 		FormulaValue formulaValue = new FormulaValue();
		 			formulaValue.nDataType = 6;
		 			return formulaValue;
		        }
				
			});
			
			valueFormula.setContent(lexical);
			
			FormulaValue value = valueFormula.getValue();
			
			// The formula's result is read as a boolean.
			return value.bBooleanValue();
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_FORMULA,GENELog.ERROR,0,
							"Formula Error in Do transition formula for " + toString(),e);						
		}
		return false;
	}

	public String getGlobalReversalConditionStr() {
		return globalReversalConditionStr;
	}

	public void setGlobalReversalConditionStr(String globalReversalConditionStr) {
		this.globalReversalConditionStr = globalReversalConditionStr;
	}

	public boolean isAccessable() {
		return accessable;
	}

	public void setAccessable(boolean accessable) {
		this.accessable = accessable;
	}

}
