/*
 * Runs a business logic component for one request: it looks the logic up by the caller's id, fills
 * a fresh request context from the request parameters, chains that context to the session context,
 * executes it, and turns the result string or the raised exception into a destination view.
 * Invalid input goes to inputView. A session error drops the session and is rethrown wrapped. Any
 * other exception goes to the destination the caller names for it, or is rethrown wrapped if it
 * names none. The returned model holds the request context under ATTR_CONTEXT.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.processor.GENEBusinessLogicCaller;
import com.aldarex.gene.session.InvalidSessionException;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.view.JSPView;
import com.aldarex.gene.web.servlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * GENEBizLogicComponentCallController is a subclass of GENERequestController
 * which executes a business logic component through its
 * GENEBusinessLogicCaller and selects the output view from the result.
 * </p>
 * 
 */
public class GENEBizLogicComponentCallController extends GENERequestController {
    /**
     * Must be set through setGENEBusinessLogicCaller before any request, or executeTheFlow throws
     * GENEException.
     */
    private GENEBusinessLogicCaller bizLogicCaller;

    @Override
    protected ModelAndView executeTheFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
        GENELog.log(GENEConstance.GENE_FLOW, GENELog.DEBUG, 0, "begin to execute the GENE Biz logic component: "
                + bizLogicCaller);
        GENEBusinessLogic flow;
        if (bizLogicCaller == null) {
            throw new GENEException("GENE Biz logic component caller not set for controller: " + toString());
        }
        String bizId = bizLogicCaller.getBusinessLogicId();
        flow = (GENEBusinessLogic) geneFactory.getGENEFlow(bizId);
        // The logic is fetched from the factory and handed to the caller on every request, before
        // execution.
        bizLogicCaller.setGENEBusinessLogic(flow);
        Exception exp = null;
        Context sessionContext = null;
        Session session = null;
        String result = null;
        View retView = null;

        // The session may be null; then the request context is not chained to any session context.
        session = initSession(request, response);
        if (session != null) {
            sessionContext = (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
        }

        Map model = new HashMap();
        model.put(GENEConstance.ATTR_CONTEXT, sessionContext);
        Context ctx = new Context();
        KeyedCollection kColl = new KeyedCollection();
        ctx.setDataElement(kColl);
        // Failures from both the model update and the execution are held in exp, so the model can
        // still be built with ctx before the view is chosen.
        try {
            // The last argument is the append flag; with GENEModelUpdater in direct mode it adds
            // parameters that ctx does not yet define.
            this.modelUpdater.updateModel(request, ctx, geneFactory.getDataTypeDefine(), true);
            if (sessionContext != null) {
                ctx.chainedTo(sessionContext);
            }
            result = bizLogicCaller.execute(ctx);
        } catch (Exception e) {
            exp = e;
        }
        // Replaces the session context put in the model earlier, so the model always exposes the
        // request context.
        model.put(GENEConstance.ATTR_CONTEXT, ctx);

        if (exp != null) {
            // Invalid input returns to inputView; if none is configured, retView stays null.
            if (exp instanceof InvalidInputException) {
                if (inputView != null) {
                    retView = inputView;
                }
            } else {
                if (exp instanceof InvalidSessionException) {
                    // The session is removed from the manager before the exception is rethrown,
                    // wrapped with the model.
                    sessionManager.removeSession(session);
                    throw new BizLogicException(model, exp);
                }

                // The caller maps the exception to a destination name; null means nothing handles
                // it, so it is rethrown inside a BizLogicException carrying the model.
                String dest = bizLogicCaller.getDestAction(ctx, exp);
                if (dest == null) {
                    throw new BizLogicException(model, exp);
                }
                View outputView = null;
                if (outputViews != null) {
                    outputView = (View) outputViews.get(dest);
                }
                // A destination that is not in outputViews but ends in ".jsp", for example
                // "done.jsp", is used directly as a JSP URL; any other unknown name leaves the
                // view null.
                if (outputView == null && dest.endsWith(".jsp")) {
                    outputView = new JSPView();
                    ((JSPView) outputView).setUrl(dest);
                }
                retView = outputView;
            }
        } else {
            String dest = bizLogicCaller.getDestAction(ctx, result);
            // On success, a result with no mapped destination is reported as a GENEException,
            // while the exception path wraps the original instead.
            if (dest == null) {
                throw new GENEException("Dest not found for result of " + result + " in execute Request\uff1a "
                        + toString());
            }

            View outputView = null;
            if (outputViews != null) {
                outputView = (View) outputViews.get(dest);
            }

            if (outputView == null && dest.endsWith(".jsp")) {
                outputView = new JSPView();
                ((JSPView) outputView).setUrl(dest);
            }
            retView = outputView;
        }

        return new ModelAndView(model, retView);

    }

    public void setGENEBusinessLogicCaller(GENEBusinessLogicCaller bizLogicCaller) throws Exception {
        this.bizLogicCaller = bizLogicCaller;
    }

}
