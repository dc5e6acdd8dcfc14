/*
 * Exercises two start-up paths. beans builds a ComponentFactory with GeneralComponentParser from
 * core/beans.xml and registers it as "coreBeans". It checks that the formula function Times is set
 * up through the Functions component and used by a Transition condition, that components are kept
 * as single instances, and that "loop" is refused. startupListener drives StartupListener with a
 * proxy ServletContext that answers only getInitParameter, then closes the factory and puts back
 * ROOTPATH.
 */
package com.aldarex.gene.component;

import static org.junit.Assert.*;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.component.xml.GeneralComponentParser;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.Transition;
import com.aldarex.gene.util.StartupListener;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

/**
 * The generic bean factory, and StartupListener's loadAllBizs (the web tests start without it).
 */
public class BeanFactoryTest {
	/** A formula function multiplying its argument by factor. */
	public static class Times extends Function {
		int factor;

		public void setFactor(int factor) {
			this.factor = factor;
		}

		public FormulaValue getValue(List argList) throws FormulaException {
			FormulaValue v = new FormulaValue();
			v.nDataType = 0;
			// The first argument is an unevaluated CFormula, so it is evaluated here before the
			// multiply.
			v.nIntValue(((CFormula) argList.get(0)).getValue().nIntValue() * factor);
			return v;
		}
	}

	@Test
	public void beans() throws Exception {
		ComponentFactory f = new ComponentFactory();
		f.setComponentParser(new GeneralComponentParser());
		assertSame(f, f.initializeComponentFactory("coreBeans", "src/test/resources/core/beans.xml"));
		assertSame(f, ComponentFactory.getComponentFactory("coreBeans"));
		assertNotNull(f.getComponent("Functions"));
		Transition t = new Transition();
		t.setCondition("@Times(2) = 6");
		t.setDest("six");
		// The condition is true, so getDest gives the transition's dest, "six".
		assertEquals("six", t.getDest(new Context(), "0"));

		KeyedCollection order = (KeyedCollection) f.getComponent("order");
		assertSame(order, f.getComponent("order"));
		assertEquals("A1", order.getDataValue("no"));
		IndexedCollection lines = (IndexedCollection) order.getDataElement("lines");
		assertEquals(0, lines.size());
		// The list starts empty, but its template element already defines "qty".
		assertNotNull(((KeyedCollection) lines.getDataElement()).getDataElement("qty"));
		try {
			f.getComponent("loop");
			fail("initialize must refuse a For without condition");
		} catch (Exception e) {
		}
		// Unregistering the name lets another factory use "coreBeans" later.
		ComponentFactory.removeComponentFactory("coreBeans");
	}

	/** loadAllBizs="true": StartupListener loads every business logic at start. */
	@Test
	public void startupListener() throws Exception {
		final Map params = new HashMap();
		params.put("settingsRoot", new File("src/main/webapp/WEB-INF/gene").getAbsolutePath());
		params.put("factoryName", "coreWeb");
		params.put("iniFile", "settings.xml");
		params.put("rootContextName", "root");
		params.put("loadAllBizs", "true");
		params.put("functionFileName", "functions.xml");
		ServletContext sc = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ServletContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// The map supplies each init parameter the listener reads, and every other
						// ServletContext method returns null.
						return "getInitParameter".equals(m.getName()) ? params.get(args[0]) : null;
					}
				});
		// ROOTPATH is saved so that the finally block can put back the value it had before the
		// test.
		String rootPath = System.getProperty("ROOTPATH");
		new StartupListener().contextInitialized(new ServletContextEvent(sc));
		GENEFlowComponentFactory f = (GENEFlowComponentFactory) ComponentFactory.getComponentFactory("coreWeb");
		try {
			// loadAllBizs="true" puts all four example bizs in the flow cache at start.
			assertTrue(f.getFlowCache().keySet().containsAll(Arrays.asList(new String[] {"acct", "demo", "calc", "tools"})));
		} finally {
			f.close(); // not contextDestroyed: that also closes the JMX manager other tests share
			if (rootPath == null)
				System.clearProperty("ROOTPATH");
			else
				System.setProperty("ROOTPATH", rootPath);
		}
	}
}
