package com.aldarex.gene.web.servlet;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.component.factory.ServletContextFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.UniqRequestId;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.transaction.TransactionManager;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;
import com.aldarex.gene.web.multipart.MultipartResolver;
import com.aldarex.gene.web.servlet.mvc.Controller;
import com.aldarex.gene.web.servlet.mvc.GENEController;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>The request dispatcher, mapped by extension (*.do). The last path segment without its
 * extension names the action ("/acct/query.do" gives "query"), whose controller is built from
 * the actions file. The controller handles the request, its view renders the model, and the
 * controller is told the request has ended.</p>
 * <p>Context parameter: factoryName (the GENE factory StartupListener registered). Init
 * parameters: actionsFile (relative to the settings root, the ROOTPATH system property),
 * jspRootPath (starting and ending with "/"), sessionManager (id of the session manager service)
 * and, optionally, multipartResolver (a MultipartResolver class name). The servlet name names the
 * actions factory, so it must differ from factoryName.</p>
 */
public class GENEServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private GENEFlowComponentFactory geneFactory;
	private ServletContextFactory servletFactory;
	private SessionManager sessionManager;
	private TransactionManager transactionManager;
	private MultipartResolver multipartResolver;
	private String rootPath;
	private String jspRootPath;
	private Set preparedControllers = new HashSet();

	@Override
	public void init() throws ServletException {
		geneFactory = (GENEFlowComponentFactory) ComponentFactory.getComponentFactory(getServletContext()
				.getInitParameter("factoryName"));
		rootPath = System.getProperty("ROOTPATH");
		jspRootPath = getInitParameter("jspRootPath");
		servletFactory = new ServletContextFactory();
		servletFactory.initializeComponentFactory(getServletName(), rootPath + getInitParameter("actionsFile"));
		try {
			sessionManager = (SessionManager) geneFactory.getService(null, getInitParameter("sessionManager"));
			transactionManager = (TransactionManager) geneFactory.getContextNamed(geneFactory.getRootContextName())
					.getService(GENEConstance.TRX_SVC_NAME);
			String resolverClass = getInitParameter("multipartResolver");
			if (resolverClass != null)
				multipartResolver = (MultipartResolver) Class.forName(resolverClass).newInstance();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/** Stops the session manager's expiry checks, which nothing else ends. */
	@Override
	public void destroy() {
		sessionManager.terminate();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		String path = request.getServletPath();
		int idx = path.lastIndexOf('/');
		String actionId = path.substring(idx + 1, path.indexOf('.', idx));
		Controller controller;
		try {
			controller = getController(actionId);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		if (controller == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, actionId);
			return;
		}
		request.setAttribute(GENEConstance.ATTR_RESOURCE, getServletContext().getAttribute("resources"));
		request.setAttribute(GENEConstance.ATTR_LOCALE, request.getLocale());
		request.setAttribute(GENEConstance.ATTR_SESSION_MGR, sessionManager);
		request.setAttribute(GENEConstance.ATTR_ROOTPATH, rootPath);
		request.setAttribute(GENEConstance.ATTR_DATA_TYPE, geneFactory.getDataTypeDefine());
		HttpServletRequest req = request;
		ModelAndView mv = null;
		long begin = System.currentTimeMillis();
		try {
			try {
				if (multipartResolver != null && !controller.isSelfProcessMultiPart()
						&& multipartResolver.isMultipart(request))
					req = multipartResolver.resolverMultipart(request, null);
				mv = controller.doRequest(req, response);
			} catch (Exception e) {
				mv = controller.handleException(req, response, e);
				if (mv == null)
					throw new ServletException(e);
			}
			if (mv != null && mv.getView() != null)
				mv.getView().render(mv.getModel(), req, response, jspRootPath);
		} finally {
			controller.endRequest(mv, req, System.currentTimeMillis() - begin);
			if (req != request)
				multipartResolver.cleanup((MultipartHttpServletRequest) req);
			UniqRequestId.endRequest();
		}
	}

	/**
	 * @return the controller of the action, given the GENE members the first time; null if there
	 *         is no such action.
	 */
	private synchronized Controller getController(String actionId) throws Exception {
		Controller controller = (Controller) servletFactory.getComponent(actionId);
		if (controller instanceof GENEController && preparedControllers.add(controller)) {
			GENEController geneController = (GENEController) controller;
			geneController.setGENEFlowComponentFactory(geneFactory);
			geneController.setSessionManager(sessionManager);
			geneController.setTransactionManager(transactionManager);
			geneController.setRootPath(rootPath);
			geneController.setJspRootPath(jspRootPath);
		}
		return controller;
	}
}
