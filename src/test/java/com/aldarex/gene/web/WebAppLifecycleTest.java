/*
 * Checks that the example web app's startup listener and dispatcher set up the GENE log, the
 * formula functions, the component factory and sessions, and that stopping the server closes them.
 * The test first clears the state that startup restores, then starts the app by a request, logs
 * in, and stops it. Its finally block re-registers the original @Length function if startup did
 * not.
 */
package com.aldarex.gene.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.log.GENELog4jLog;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.util.formula.function.Function;
import com.aldarex.util.formula.function.FunctionManager;

/** web.xml's StartupListener and dispatcher start the application; stopping it closes them. */
public class WebAppLifecycleTest {

	@Test
	public void startsAndCloses() throws Exception {
		// Stops any running server, so the request below goes through startup again.
		WebAppServer.stop();
		Function length = FunctionManager.getFunction("@Length");
		// Unregisters @Length and clears the log instance, so the assertions below see values that
		// startup set up.
		FunctionManager.registFunction("@Length", null);
		GENELog.logInstance = null;
		try {
			assertTrue(WebAppServer.get("").text().contains("<h1>GENE example</h1>"));
			assertTrue(GENELog.getLogInstance() instanceof GENELog4jLog);
			assertNotNull(FunctionManager.getFunction("@Length"));
			GENEFlowComponentFactory factory = (GENEFlowComponentFactory) ComponentFactory.getComponentFactory("gene");
			SessionManager sessions = (SessionManager) factory.getService(null, "sessionManager");
			WebAppServer.post("login.do", "userName", "bob");
			// The login adds one session to the application's session manager.
			assertEquals(1, sessions.getSessionCount());
			WebAppServer.stop();
			assertTrue(factory.isClosed());
			// Stopping closes the factory and unregisters it under "gene", and the session manager
			// drops its sessions.
			assertNull(ComponentFactory.getComponentFactory("gene"));
			assertEquals(0, sessions.getSessionCount());
		} finally {
			// Restores the saved function only when startup did not register one, so a function it
			// did register is kept.
			if (FunctionManager.getFunction("@Length") == null)
				FunctionManager.registFunction("@Length", length);
		}
	}
}
