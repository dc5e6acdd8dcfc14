package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.flow.GENEFlow;

/**
 * <p>GENEFlowExecuteResult is a class for store the result and context of the 
 * execution of GENE flow.</p>
 */
public class GENEFlowExecuteResult{
    public GENEFlow flow;
    public Context context;
    public String result;
    public Exception e;
}
