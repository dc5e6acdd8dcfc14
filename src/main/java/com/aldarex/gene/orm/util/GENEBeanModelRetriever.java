/*
 * Copies values from a bean, or a list of beans, into a Context according to retrieveModel, whose
 * keys name context elements. Each model element maps to a bean property path: its own name, or
 * the dstDataName of a ViewField. DataField elements get one value through
 * BeanPropertyAccessor.getBeanProperty. IndexedCollection elements take a List property, and
 * retriveBeanProperty appends one row per list item, recursing for nested collections.
 */
package com.aldarex.gene.orm.util;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.servlet.mvc.ViewField;

import java.util.List;

public class GENEBeanModelRetriever implements BeanModelRetriever
{
    private KeyedCollection retrieveModel;
    private String iCollName;
    
    public void retriveBeanModel(Context context, Object bean) throws Exception
    {
        Object[] keys = retrieveModel.keySet().toArray();
        
        // A List at the top level fills the context collection named iCollName, using
        // retrieveModel as the model for each row.
        if(bean instanceof List)
        {
            IndexedCollection iColl = (IndexedCollection)context.getDataElement(this.iCollName);
            this.retriveBeanProperty(iColl, (List)bean, retrieveModel);
            return;
        }
        
        for(int i = 0; i < keys.length; i++)
        {
            String name = (String)keys[i];
            
            DataElement field = retrieveModel.getDataElement(name);
            
            // A collection element expects a List-valued bean property and an IndexedCollection of
            // the same name in the context.
            if(field instanceof IndexedCollection)
            {
                String dstFieldName = field.getName();
                // A ViewField maps the context name to a different bean property path.
                if(field instanceof ViewField)
                 dstFieldName = ((ViewField)field).getDstDataName();
                 Object value = BeanPropertyAccessor.getBeanProperty(bean, dstFieldName);
                 
                 IndexedCollection iColl = (IndexedCollection)context.getDataElement(name);
                 KeyedCollection kColl = (KeyedCollection)((IndexedCollection)field).getDataElement();
                 this.retriveBeanProperty(iColl, (List)value, kColl);
                 continue;
            }
            
            DataField dataField = (DataField)field;
            String dstFieldName = dataField.getName();
            if(field instanceof ViewField)
             dstFieldName = ((ViewField)field).getDstDataName();
             Object value = BeanPropertyAccessor.getBeanProperty(bean, dstFieldName);
             
             context.setDataValue(name, value);
        }
    }
    
    private void retriveBeanProperty(IndexedCollection target, List values, KeyedCollection model)
        throws Exception
    {
        Object[] keys = model.keySet().toArray();
        
        // Appends one row per list item. For example, a list of 3 beans adds 3 rows, and existing
        // rows are not removed here.
        for(int k = 0; k < values.size(); k++)
        {
            Object bean = values.get(k);
            
            // Each row is a clone of the collection's template element, so rows do not share
            // fields. The row is added before it is filled.
            KeyedCollection kColl = (KeyedCollection)target.getDataElement().clone();
            target.add(kColl);
            
            for(int i = 0; i < keys.length; i++)
            {
                String name = (String)keys[i];
                
                DataElement field = model.getDataElement(name);
                
                if(field instanceof IndexedCollection)
                {
                    String dstFieldName = field.getName();
                    if(field instanceof ViewField)
                     dstFieldName = ((ViewField)field).getDstDataName();
                     Object value = BeanPropertyAccessor.getBeanProperty(bean, dstFieldName);
                     
                     // A nested collection is taken from the new row, not from the context, so
                     // nested lists stay under their own row.
                     IndexedCollection iColl = (IndexedCollection)kColl.getDataElement(name);
                     this.retriveBeanProperty(iColl, (List)value, (KeyedCollection)((IndexedCollection)field).getDataElement());
                     continue;
                }
                
                DataField dataField = (DataField)field;
                String dstFieldName = dataField.getName();
                if(field instanceof ViewField)
                 dstFieldName = ((ViewField)field).getDstDataName();
                 Object value = BeanPropertyAccessor.getBeanProperty(bean, dstFieldName);
                 
                 kColl.setDataValue(name, value);
            }
        }
    }

    public KeyedCollection getRetrieveModel() {
        return retrieveModel;
    }

    public void setRetrieveModel(KeyedCollection retriveModel) {
        this.retrieveModel = retriveModel;
    }

    public String getICollName() {
        return iCollName;
    }

    public void setICollName(String collName) {
        iCollName = collName;
    }
}
