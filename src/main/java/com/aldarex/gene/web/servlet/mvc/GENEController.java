package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.gene.transaction.TransactionManager;

public interface GENEController
{
	
	/**
	 * Sets the root path .
	 * This method will be injected the GENE context root. relative url path like "gene/cls"
	 * @param rootPath
	 */
	public void setRootPath(String rootPath);
	
	/**
	 * Sets the JSProot Path .
	 * This method will be injected the GENE context root. relative url path like "gene/cls"
	 * @param jspRootPath
	 */
	public void setJspRootPath(String jspRootPath);	

	/**
	 * Sets the GENE business logic and component factory.
	 * @param geneFactory
	 */
	public void setGENEFlowComponentFactory(GENEFlowComponentFactory geneFactory);

	/**
	 * Sets the session manager.
	 * @param sessionManager
	 */
	public void setSessionManager(SessionManager sessionManager);

	/**
	 * Sets the transaction manager.
	 * @param transactionManager
	 */
	public void setTransactionManager(TransactionManager transactionManager);

}
