package com.aldarex.gene.component.xml;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.log.GENELog;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base of the component parsers: turns an element into a bean and offers the reflective helpers
 * that set attributes as bean properties and attach parsed children to their parent bean.
 */
public abstract class ComponentParser {

	protected ComponentFactory componentFactory;

	public ComponentParser() {
	}

	public ComponentParser(ComponentFactory cf) {
		componentFactory = cf;
	}

	public void setComponentFactory(ComponentFactory cf) {
		componentFactory = cf;
	}

	/** Builds the component that node of the document parent describes. */
	public abstract Object parseTheElement(Document parent, Node node) throws Exception;

	protected String getNodeAttributeValue(String attrName, Node node) {
		return componentFactory.getNodeAttributeValue(attrName, node);
	}

	/**
	 * Sets every attribute of node that is not inner as a property of bean. A bean with
	 * setAttributes(Map) also receives these attributes as a Map.
	 */
	protected void setBeanAttributes(Object bean, Node node) throws Exception {
		NamedNodeMap attrs = node.getAttributes();
		Map attrMap = new HashMap();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			if (isInnerAttribute(name))
				continue;
			attrMap.put(name, attrs.item(i).getNodeValue());
			setBeanProperty(bean, name, attrs.item(i).getNodeValue(), true);
		}
		try {
			Method method = bean.getClass().getMethod(GENEConstance.SET_ATTR_METHOD, new Class[] { Map.class });
			method.invoke(bean, new Object[] { attrMap });
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * Calls the one-argument setter of the property (set + name with a capital first letter),
	 * preferring a String parameter, with the value converted to the parameter type. A value
	 * that cannot be converted to that type sets nothing.
	 * @param ignoreMissing true when a bean without such a setter is no error.
	 */
	protected void setBeanProperty(Object bean, String name, String value, boolean ignoreMissing) {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method[] methods = bean.getClass().getMethods();
		Method method = null;
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (methods[i].getName().equals(setter) && types.length == 1 && (method == null || types[0] == String.class))
				method = methods[i];
		}
		if (method == null) {
			if (!ignoreMissing)
				GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "No method " + setter + " in class " + bean.getClass().getName(), null);
			return;
		}
		try {
			method.invoke(bean, new Object[] { convertValue(value, method.getParameterTypes()[0]) });
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "Failed to set property [" + name + "=" + value + "] of class " + bean.getClass().getName(), e);
		}
	}

	/**
	 * Text as type: unchanged for a type a String fits, else via the type's (or its wrapper's)
	 * static valueOf(String) or String constructor. NoSuchMethodException when it has neither.
	 */
	public static Object convertValue(String value, Class type) throws Exception {
		if (type.isPrimitive())
			type = Array.get(Array.newInstance(type, 1), 0).getClass(); // the wrapper class
		if (type.isAssignableFrom(String.class))
			return value;
		try {
			return type.getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { value.trim() });
		} catch (NoSuchMethodException e) {
			return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
		}
	}

	/** Attributes that steer parsing and are not bean properties. */
	protected boolean isInnerAttribute(String att) {
		return false;
	}

	/**
	 * Attaches a parsed child to its bean, trying in turn: an IndexedCollection takes it as row
	 * template; add + tag; an add method taking such a child; set + tag; the only set method
	 * taking it; a Map puts it under nameAttr; a Collection adds it.
	 */
	public void addComponentToBean(Object bean, Object addBean, String beanTagName, String nameAttr) {
		try {
			if (bean instanceof IndexedCollection) {
				((IndexedCollection) bean).setDataElement((DataElement) addBean);
				return;
			}
			Method method = foundAddBeanMethod(bean, addBean, beanTagName);
			if (method == null)
				method = findMethod(bean, addBean, "set", beanTagName, true);
			if (method != null)
				method.invoke(bean, new Object[] { addBean });
			else if (bean instanceof Map)
				((Map) bean).put(nameAttr, addBean);
			else if (bean instanceof Collection)
				((Collection) bean).add(addBean);
			else
				GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "Failed to add Component " + addBean.getClass().getName() + " to bean " + bean.getClass().getName(), null);
		} catch (Exception e) {
			GENELog.log(GENEConstance.GENE_COMP_FACTORY, GENELog.ERROR, 0, "Failed to add Component " + addBean.getClass().getName() + " to bean " + bean.getClass().getName(), e);
		}
	}

	/** add + tag taking addBean, else the only add method taking it; null when none fits. */
	protected Method foundAddBeanMethod(Object bean, Object addBean, String beanTagName) {
		return findMethod(bean, addBean, "add", beanTagName, true);
	}

	/**
	 * The public one-argument method prefix + tag that accepts arg; else, if byType, the only
	 * method starting with prefix whose parameter (neither String nor Object) accepts arg; else
	 * null.
	 */
	private static Method findMethod(Object bean, Object arg, String prefix, String tag, boolean byType) {
		String exact = prefix + Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
		List fits = new ArrayList();
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (types.length != 1 || !types[0].isInstance(arg) || !methods[i].getName().startsWith(prefix))
				continue;
			if (methods[i].getName().equals(exact))
				return methods[i];
			if (byType && types[0] != String.class && types[0] != Object.class)
				fits.add(methods[i]);
		}
		return fits.size() == 1 ? (Method) fits.get(0) : null;
	}
}
