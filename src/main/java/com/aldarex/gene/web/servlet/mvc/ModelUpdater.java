package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Copies the posted request data into a context, converted by the data types named on the fields.
 * Input errors end in an InvalidInputException.
 */
public interface ModelUpdater {
	void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs) throws GENEException;

	void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs, boolean append)
			throws GENEException;

	void updateModel(HttpServletRequest request, Context context, GENEFlow flow, String opId, Map dataTypeDefs)
			throws GENEException;

	void updateModel(HttpServletRequest request, Context context, GENEFlow flow, String opId, Map dataTypeDefs,
			boolean append) throws GENEException;
}
