/*
 * Contract for one web action: it runs with the servlet context and returns a result string that
 * invokers map to a destination.
 */
package com.aldarex.gene.web.servlet.mvc.simpleFlow;

import com.aldarex.gene.web.servlet.GENEServletContext;

public interface WebOperation {
    String doWebAction(GENEServletContext context) throws Exception;
}
