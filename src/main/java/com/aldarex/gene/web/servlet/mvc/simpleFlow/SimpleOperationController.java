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

/**
 * Single-operation form of the same flow: one configured invoker and no request switch.
 */
public class SimpleOperationController extends GENERequestController {

    private WebOperationInvoker invoker;
    private WebOperationModelUpdater modelUpdator;

    protected ModelAndView doExecuteTheFlow(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        GENETransactionManager transactionManager = null;

        Session session = super.initSession(request, response);
                
        Map model = new HashMap();
        // The session is always in the model, so the direct-forward view can read it too.
        model.put(GENEConstance.ATTR_SESSION,session);
        
        // if no invoker defined, just do direct forward
        if (this.invoker == null) {
            // use the input view as the out put view
            View retView = this.inputView;

            // if output views are defined, prefer "default", then "output",
            // then the first view
            if (this.outputViews != null && this.outputViews.size() > 0) {
                // The lookup order is "default", then "output", then the first value in the map's
                // iteration order.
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
        try {

            GENELog.log(GENEConstance.GENE_MVC, GENELog.DEBUG,
                    0, "begin to execute flow "
                            + invoker.getOperationClass() + " ...");

            // get root context name
            String rootCtxName = geneFactory.getRootContextName();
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
            
            if( this.modelUpdator!=null ){
                modelUpdator.updateModel(context,operation);
            }
            
            // The operation is exposed before it runs, so exception destinations can still render
            // it.
            model.put("WEB_OP", operation);

            // do the web action
            result = operation.doWebAction(context);

            // get the output view according to the result
            dest = invoker.getDest(result);

            // commit the operation
            if (transactionManager != null) {
                // The commit follows destination lookup; a failure in getDest or commit goes to
                // the catch and rolls back.
                transactionManager.commit();
            }
        } catch (Exception e) {

            // roll back the transaction
            if (transactionManager != null) {
                // After the rollback, a mapped exception becomes a normal view; an unmapped one is
                // rethrown.
                transactionManager.rollback();
            }
            // get the output view according to the exception
            dest = invoker.getDest(e);
            if( dest==null ){
                throw e;
            }
        }

        // configuration error
        if (dest == null) {
            // The result string has no transition, and the transaction is already committed here.
            throw new GENEException("No dest defined for result " + result
                    + " of controller: " + this);
        }

        // get the output view
        View outView = (View) this.getOutputViews().get(dest);

        // return the model and the view
        return new ModelAndView(model, outView);
    }

    public void setInvoker(WebOperationInvoker invoker) {
        this.invoker = invoker;
    }
}
