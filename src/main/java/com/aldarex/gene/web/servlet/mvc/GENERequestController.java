package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.transaction.GENETransactionManager;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.view.JSPView;
import com.aldarex.gene.web.servlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The default controller of an &lt;action&gt;. With a refFlow it copies the request data into a
 * context of the flow chained to the session context, runs the operation, commits or rolls back
 * the thread's transaction and picks the output view by the transition dest. Without one it
 * forwards straight to its view.</p>
 * <p>Children: views (a view named "input" is the input view shown for invalid input),
 * modelUpdator, refFlow and ExceptionHandler.</p>
 */
public class GENERequestController extends AbstractController implements GENEController {
	protected GENEFlowComponentFactory geneFactory;
	protected Map outputViews = new HashMap();
	protected View inputView;
	protected ModelUpdater modelUpdater;
	protected String rootPath;
	protected String jspRootPath;
	private GENEFlowInvoker refFlow;
	private ExceptionHandler exceptionHandler;

	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (openMonitor)
			accessInfo.newAccess();
		return executeTheFlow(request, response);
	}

	protected ModelAndView executeTheFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return doExecuteTheFlow(request, response);
	}

	protected ModelAndView doExecuteTheFlow(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Session session = initSession(request, response);
		Context sessionContext = session == null ? null : (Context) session.getAttribute(GENEConstance.ATTR_CONTEXT);
		Map model = new HashMap();
		if (refFlow == null) {
			// direct forward: prefer the output views "default", then "output", then the first
			View retView = inputView;
			if (outputViews.size() > 0) {
				retView = (View) outputViews.get("default");
				if (retView == null)
					retView = (View) outputViews.get("output");
				if (retView == null)
					retView = (View) outputViews.values().toArray()[0];
			}
			if (retView == null)
				throw new GENEException("required to execute flow, but no flow defined, and no input/out view defined! "
						+ this);
			return new ModelAndView(model, retView);
		}
		// taken from the factory on each request, so that a reloaded business logic is used
		refFlow.setGENEBusinessLogic((GENEBusinessLogic) geneFactory.getGENEFlow(refFlow.getBusinessLogicId()));
		GENEBusinessLogic flow = refFlow.getGENEBusinessLogic();
		Context ctx = (Context) flow.getContext().clone();
		if (sessionContext != null)
			ctx.chainedTo(sessionContext);
		ctx.addDataField(GENEConstance.SERVLET_REQUEST, request);
		model.put(GENEConstance.ATTR_CONTEXT, ctx);
		String dest;
		try {
			if (modelUpdater != null)
				modelUpdater.updateModel(request, ctx, flow, refFlow.getOpId(), geneFactory.getDataTypeDefine());
			dest = refFlow.getDestAction(ctx, flow.execute(ctx, refFlow.getOpId()));
			if (transactionManager != null)
				((GENETransactionManager) transactionManager).commit();
		} catch (Exception e) {
			if (transactionManager != null)
				((GENETransactionManager) transactionManager).rollback();
			dest = e instanceof InvalidInputException ? null : refFlow.getDestAction(ctx, e);
			if (dest == null)
				throw new BizLogicException(model, e);
		}
		if (dest == null)
			throw new GENEException("Dest not found for the result in execute Request: " + this);
		View view = (View) outputViews.get(dest);
		if (view == null && dest.endsWith(".jsp")) {
			view = new JSPView();
			((JSPView) view).setUrl(dest);
		}
		return new ModelAndView(model, view);
	}

	/**
	 * @return the current session, or null when there is none.
	 */
	protected Session initSession(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return sessionManager.getSession(request, response, false);
	}

	/**
	 * Invalid input shows the input view; otherwise the ExceptionHandler's view for the exception,
	 * with the exception in the model. Returns null when neither applies.
	 */
	@Override
	public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
		Map model = new HashMap();
		if (e instanceof BizLogicException) {
			model = ((BizLogicException) e).getModel();
			e = (Exception) e.getCause();
		}
		if (e instanceof InvalidInputException && inputView != null)
			return new ModelAndView(model, inputView);
		View view = exceptionHandler == null ? null : exceptionHandler.getExceptionView(e);
		if (view == null)
			return null;
		model.put(GENEConstance.ATTR_EXCEPTION, e);
		return new ModelAndView(model, view);
	}

	/**
	 * Ends the monitor's access and tells the session manager; the request's context leaves the
	 * session context, which would otherwise keep it and its request.
	 */
	@Override
	public void endRequest(ModelAndView mv, HttpServletRequest request, long msTime) {
		if (openMonitor)
			accessInfo.endAccess(msTime);
		Context ctx = mv == null ? null : (Context) mv.getModel().get(GENEConstance.ATTR_CONTEXT);
		if (ctx != null)
			ctx.unChain();
		Session session = sessionManager == null ? null : sessionManager.getSession(request, null, false);
		if (session != null)
			sessionManager.sessionRequestEnd(session);
	}

	/**
	 * Adds a view child: the view named "input" becomes the input view, any other an output view
	 * under its name.
	 */
	public void addView(View view) {
		if ("input".equals(view.getName()))
			inputView = view;
		else
			outputViews.put(view.getName(), view);
	}

	public Map getOutputViews() {
		return outputViews;
	}

	public void setModelUpdator(ModelUpdater modelUpdater) {
		this.modelUpdater = modelUpdater;
	}

	public void setRefFlow(GENEFlowInvoker refFlow) {
		this.refFlow = refFlow;
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setJspRootPath(String jspRootPath) {
		this.jspRootPath = jspRootPath;
	}

	public void setGENEFlowComponentFactory(GENEFlowComponentFactory geneFactory) {
		this.geneFactory = geneFactory;
	}
}
