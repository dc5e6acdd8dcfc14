/*
 * Hook run on an operation before the controller executes it.
 */
package com.aldarex.gene.web.servlet.mvc.simpleFlow;

import com.aldarex.gene.web.servlet.GENEServletContext;

public interface WebOperationModelUpdater {
    public void updateModel(GENEServletContext context,Object operation);
}
