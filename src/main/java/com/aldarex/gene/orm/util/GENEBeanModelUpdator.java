/*
 * Copies values from a Context onto a bean according to updateModel. For each model key it reads
 * the context data value of that name. It then sets the bean property named by the element's name,
 * or by the ViewField dstDataName. A null model makes the call a no-op.
 */
package com.aldarex.gene.orm.util;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.servlet.mvc.ViewField;

public class GENEBeanModelUpdator implements BeanModelUpdator
{
    private KeyedCollection updateModel;
    
	public void updateBeanModel(Context context, Object bean) throws Exception
    {
        if(updateModel == null)
	       return;
        
        Object[] keys = updateModel.keySet().toArray();
        
        for(int i = 0; i < keys.length; i++)
        {
            String name = (String)keys[i];
            
            DataElement field = updateModel.getDataElement(name);
            
            // The cast requires every model element to be a DataField. A collection element fails
            // with ClassCastException.
            DataField dataField = (DataField)field;
            String dstFieldName = dataField.getName();
            if(field instanceof ViewField)
             dstFieldName = ((ViewField)field).getDstDataName();
             Object value = context.getDataValue(name);
             
             // Type conversion happens in setBeanProperty. For example, "12" for setAge(int)
             // becomes Integer 12.
             BeanPropertyAccessor.setBeanProperty(bean, dstFieldName, value);
        }
    }

    public void setUpdateModel(KeyedCollection kColl)
    {
       this.updateModel = kColl;
    }
    
    public KeyedCollection getUpdateModel()
    {
    	return this.updateModel;
    }
}
