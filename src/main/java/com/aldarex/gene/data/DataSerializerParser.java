/*
 * Attaches a parsed child component to its parent bean. An IndexedCollection parent adds the child
 * as a DataElement. While that collection has no data element of its own, the child also becomes
 * it, and DataUtility clones that element for each copied entry. Any other parent gets the child
 * through the method foundAddBeanMethod returns, and failures are only logged.
 */
package com.aldarex.gene.data;

import com.aldarex.gene.component.xml.DataParser;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.lang.reflect.Method;

public class DataSerializerParser extends DataParser {
	public void addComponentToBean(
		Object bean,
		Object addBean,
		String beanTagName,
		String nameAttr) {
		if (bean instanceof IndexedCollection) {
			// A child that is not a DataElement fails this cast with an uncaught
			// ClassCastException.
			DataElement element = (DataElement) addBean;
			IndexedCollection iColl = (IndexedCollection) bean;
			iColl.addDataElement(element);
			if (iColl.getDataElement() == null)
				iColl.setDataElement(element);
		} else {
			// 首先查找add + beanTagName的方法
			Method method =
				foundAddBeanMethod(bean, addBean, beanTagName);
			if(method != null) {
				try {
					// 调用该方法加载组件到bean
					method.invoke(bean, new Object[] { addBean });
				} catch (Exception e) {
					GENELog.log(GENEConstance.GENE_COMP_FACTORY,
						GENELog.ERROR,
						0,
						"Failed to add Component" +
								addBean.getClass().getName() +
								" to bean " +
								bean.getClass().getName(),
						e);
				}
			} else {
				GENELog.log(GENEConstance.GENE_COMP_FACTORY,
					GENELog.ERROR,
					0,
					"Failed to add Component" +
							addBean.getClass().getName() +
							" to bean " +
							bean.getClass().getName(),
					null);				
			}
		}
	}
	
}
