/*
 * Access controller for HttpServletRequest objects. The Context comes from the
 * GENEConstance.ATTR_CONTEXT attribute, and the code is the action id joined to the HTTP method,
 * for example "save_POST". A null request keeps the bare action id and a null context.
 */
package com.aldarex.gene.timerecorder;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;

import javax.servlet.http.HttpServletRequest;

public class TimerRecorderAccessController extends  AbstractTimeRecorderAccessController{ 

	protected Context getRequestContext(Object requestObj){
		if (requestObj == null){
			return null;
		}
		HttpServletRequest request = (HttpServletRequest) requestObj;
        Context context = (Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);  
		return context;
	}
	protected String getTranCode(Object requestObj, Context context, String actionId){
		if (requestObj == null){
			return actionId;
		}
		HttpServletRequest request = (HttpServletRequest) requestObj;
		String method = request.getMethod();
		return actionId+"_"+method;
	}
}
