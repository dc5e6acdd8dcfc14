/*
 * Handles a request by choosing a WebOperationInvoker from the operations map, keyed by the value
 * of the request parameter named in switchParam. The chosen operation runs inside a transaction
 * begun through the root context's transaction service. Its result string, or the exception it
 * throws, is mapped to an output view name. With no operations map it forwards straight to a view,
 * and an unmatched switch value goes to the nonsupport view or fails. Every returned model holds
 * the session, plus the operation under "WEB_OP" once one has run.
 */
package com.aldarex.gene.web.servlet.mvc.simpleFlow;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.transaction.GENETransactionDef;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.GENEServletContext;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.servlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiOperationController extends GENERequestController {

    /**
     * Name of the request parameter whose value is looked up as a key in operations.
     */
    private String switchParam;
    /**
     * Key into the output views used when the switch value matches no invoker.
     */
    private String nonsupportView;
    /**
     * Switch values to WebOperationInvoker instances; null switches the controller to plain
     * forwarding.
     */
    private Map operations ;
    /**
     * Optional hook given the servlet context and the operation before doWebAction runs.
     */
    private WebOperationModelUpdater modelUpdator;

    protected ModelAndView doExecuteTheFlow(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        GENETransactionManager transactionManager = null;

        Session session = super.initSession(request, response);
                
        Map model = new HashMap();
        model.put(GENEConstance.ATTR_SESSION,session);
        
        // if no operations defined, just do direct forward
        if (this.operations == null) {
            // use the input view as the out put view
            View retView = this.inputView;

            // if output views are defined, prefer "default", then "output",
            // then the first view
            if (this.outputViews != null && this.outputViews.size() > 0) {
                // Fallback order is "default", then "output", then whichever view the map's
                // values() yields first, e.g. views {"list","edit"} fall to that first entry.
                retView = (View) this.outputViews.get("default");
                if (retView == null) {
                    retView = (View) this.outputViews.get("output");
                }
                if (retView == null) {
                    retView = (View) this.outputViews.values().toArray()[0];
                }
            }

            // no input/output view defined, throw an exception
            if (retView == null) {
                throw new GENEException(
                        "required to execute flow, but no flow defined, and no input/out view defined! "
                                + this.toString());
            }

            // return the model and the view
            return new ModelAndView(model, retView);
        }

        String dest = null;
        String result = null;
        WebOperationInvoker invoker = null;
        
        // With switchParam "op" and operations {"save","delete"}, "?op=save" picks the save
        // invoker, while "?op=print" or no "op" parameter leaves invoker null.
        String switchValue = request.getParameter(this.switchParam);
        if (switchValue != null) {
            invoker = (WebOperationInvoker) this.operations.get(switchValue);
        }
        if( invoker==null ){
            // Looked up through getOutputViews(), and no operation or transaction is started on
            // this path.
            View retView = (View) super.getOutputViews().get(this.nonsupportView);
            if( retView!=null ){
                return new ModelAndView(model, retView);
            }
            else{
                throw new GENEException("action for request "+switchValue +" not support and nonsupport view not set for "+this);
            }
        }
        // Any Exception from here to commit triggers rollback, but only if the transaction manager
        // was already obtained.
        try {

            GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG,
                    0, "begin to execute flow "
                            + invoker.getOperationClass()+ " ...");

            // get root context name
            String rootCtxName = geneFactory.getRootContextName();
            // The root context is looked up again on every request to fetch the transaction
            // service.
            Context rootContext = geneFactory.getContextNamed(rootCtxName);

            // get the transaction manager
            transactionManager = (GENETransactionManager) rootContext
                    .getService(GENEConstance.TRX_SVC_NAME);
            // begins the transaction that commit or rollback below ends
            if (transactionManager != null) transactionManager.getTransaction(new GENETransactionDef());

            // handle the call
            GENEServletContext context = new GENEServletContext(request,
                    response, session, this);
            

            // get the web operation
            WebOperation operation = invoker.getWebOperation();
            
            // Runs before the operation is put in the model and before doWebAction, so the updater
            // can prepare it.
            if( this.modelUpdator!=null ){
                modelUpdator.updateModel(context,operation);
            }
            
            model.put("WEB_OP", operation);

            // do the web action
            result = operation.doWebAction(context);

            // get the output view according to the result
            dest = invoker.getDest(result);

            // commit the operation
            if (transactionManager != null) {
                // Commit comes before the null-dest check below, so a result with no transition
                // still commits its work and then fails with GENEException.
                transactionManager.commit();
            }
        } catch (Exception e) {

            // roll back the transaction
            if (transactionManager != null) {
                // Also reached if commit itself throws, so a failed commit is followed by a
                // rollback.
                transactionManager.rollback();
            }
            // get the output view according to the exception
            dest = invoker.getDest(e);
            // When the exception's class has no transition, the original exception is rethrown
            // after the rollback.
            if( dest==null ){
                throw e;
            }
        }

        // configuration error
        if (dest == null) {
            // Reached when the operation returned normally but its result had no transition, e.g.
            // result "ok" with transitions {"success":"main"}.
            throw new GENEException("No dest defined for result " + result
                    + " of controller: " + this);
        }

        // get the output view
        View outView = (View) this.getOutputViews().get(dest);

        // return the model and the view
        return new ModelAndView(model, outView);
    }

    public String getNonsupportView() {
        return nonsupportView;
    }

    public void setNonsupportView(String nonsupportView) {
        this.nonsupportView = nonsupportView;
    }

    public Map getOperations() {
        return operations;
    }

    public void setOperations(Map operations) {
        this.operations = operations;
    }

    public String getSwitchParam() {
        return switchParam;
    }

    public void setSwitchParam(String switchParam) {
        this.switchParam = switchParam;
    }
}
