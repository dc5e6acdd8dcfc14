/*
 * Copies HTTP request parameters into a Context, converting each string through the named DataType
 * definitions. With a KeyedCollection template, either configured or the input a business logic
 * declares for an operation, only the template fields are read and required ones are enforced.
 * Otherwise every posted parameter is written by name, and undefined ones are added when append is
 * set. Conversion failures and missing required fields are recorded in the context's error-message
 * and error-exception collections and reported by throwing InvalidInputException. Indexed
 * collections are filled from repeated parameters named "collection.field", and grow by cloning
 * their element.
 */
package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.datatype.DataType;
import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.web.multipart.MultipartHttpServletRequest;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * GENEModelUpdater is used to update the model from the HttpServletRequest.
 * It can update a context directly or following a keyedCollection template.
 * </p>
 * 
 */
public class GENEModelUpdater implements ModelUpdater
{
    /**
     * When true, fields of an indexed collection of keyed collections fall back to the unprefixed
     * parameter, for example "amount" when "items.amount" is absent.
     */
    private boolean withoutICollId = false;
	private String name;
	/**
	 * Template set through setKeyedCollection; when it is non-null, it takes precedence over every
	 * other mode in both updateModel variants.
	 */
	KeyedCollection kColl;
    /**
     * This will examine the request, and the update the model according to
     * the request parameters.
     * 
     * @param request the request to examine.
     */
    public void updateModel(HttpServletRequest request, Context context,Map dataTypeDefs,boolean append)
        throws GENEException{
    	
        if( getKeyedCollection() != null )
            updateContextWithKeyedCollection(request,getKeyedCollection(),context,dataTypeDefs);
        else
        	updateContextDirect(request,context,dataTypeDefs,append);
        
    }
    
    /**
     * Modes are chosen in this order: configured template, then the input collection a
     * GENEBusinessLogic declares for opId, then direct copy.
     */
    public void updateModel(HttpServletRequest request, Context context,GENEFlow flow,String opId,Map dataTypeDefs,boolean append) 
    throws GENEException{
    	if( getKeyedCollection() != null )
            updateContextWithKeyedCollection(request,getKeyedCollection(),context,dataTypeDefs);
        else if(flow instanceof GENEBusinessLogic){
        	KeyedCollection kColl = (KeyedCollection) ((GENEBusinessLogic)flow).getInput(opId);
        	// A logic with no input for opId gets an empty template, so no parameter is copied and
        	// none is required, rather than falling back to direct copy.
        	if(null == kColl){
        		kColl = new KeyedCollection("empty");
        	}
        	updateContextWithKeyedCollection(request,kColl,context,dataTypeDefs);
        }else
            updateContextDirect(request,context,dataTypeDefs,append);
    }

	private void updateContextDirect(HttpServletRequest request,
			Context context,Map dataTypeDefs,boolean append) throws GENEException
	{
		
		boolean haveInputException = false;
		Map files = null;
		if(  request instanceof MultipartHttpServletRequest )
		{
		   files  = ((MultipartHttpServletRequest)request).getFiles();
		}
		
		for(Enumeration names = request.getParameterNames(); names.hasMoreElements();)
        { 
		    String name  = (String)names.nextElement();
		    Object value = request.getParameter(name);
		    // For multipart requests, an uploaded file under the same name replaces the string
		    // parameter value.
		    if( files != null && files.get(name) != null)
		        value = files.get(name);
    		DataElement dstDataElement = null;
            try{
                // A failed lookup is treated the same as a missing element.
                dstDataElement = context.getDataElement(name);
            }catch(Exception e)
            {
               //dataElement not in context
            }
            //如果 DataElement 未定义在context中，非 append 时跳过该data，否则新建
            if( dstDataElement == null )
            {
                // Without append, an unknown parameter is skipped with a debug log; with append, a
                // new untyped DataField is added so the value is stored as posted.
                if( append == false )   
                {
                    GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Posted DataField  "+name+":"+value+" not defined in context!");
                    continue;
                }
                dstDataElement = new DataField(name);
                context.addDataElement(dstDataElement);
            }
            String dataType = ((DataField)dstDataElement).getDataType();
            if( dataType != null )
            {
                try
                {
                    DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
                    // The named type is looked up in dataTypeDefs, and the value is converted from
                    // its string form, so a file value is passed as its toString.
                    Object objValue = dataTypeDef.convertFromString(value.toString(),null);
                    context.setDataValue(name,objValue);
                }catch(InvalidDataException e)
                {
                    haveInputException = true;
                	addErrorMessage(context, dstDataElement.getName(), e.getMessage(), e);
                    GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Invalid dataValue DataField  "+name+" = "+value,e);
                }
            }else
            {
                context.setDataValue(name,value);
            }
            GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Posted DataField  "+name+" = "+value);
		    // The check sits inside the loop, so the first parameter that fails conversion ends
		    // the walk; parameters before it are already written.
		    if( haveInputException )
		        throw new InvalidInputException();            
        }
	}
	
	/**
	 * Records a field error under dataName in two keyed collections that are created on first use:
	 * the message in one and the exception in the other (null for a missing required field). Any
	 * failure while recording is swallowed.
	 */
	private void addErrorMessage(Context context, String dataName, String msg, GENEException dataException) 
	{
	    try {
   	        KeyedCollection errorKColl = null;
   	        KeyedCollection exceptionKColl = null;
   	        try {
				errorKColl = (KeyedCollection)context.getDataElement(GENEConstance.ERROR_MSG_KCOLL);
			} catch(Exception e) {
				errorKColl = new KeyedCollection(GENEConstance.ERROR_MSG_KCOLL);
				context.addDataElement(errorKColl);
			}
            try {
				exceptionKColl = (KeyedCollection)context.getDataElement(GENEConstance.ERROR_EXCEPTION_KCOLL);
			} catch(Exception e) {
				exceptionKColl = new KeyedCollection(GENEConstance.ERROR_EXCEPTION_KCOLL);
				context.addDataElement(exceptionKColl);
			}
			errorKColl.addDataField(dataName, msg);
            exceptionKColl.addDataField(dataName, dataException);		
	    } catch(Exception e) {
	        
	    }
	}
	/**
	 * 按 kColl 模板将请求参数写入 context 中对应的字段。
	 * @param request 该参数为页面的输入参数
	 * @param kColl 该参数是作为模版用，保存了可能出现的字段名
	 * @param context 该参数用于输出
	 * @param dataTypeDefs
	 * @throws GENEException
	 */
	private void updateContextWithKeyedCollection(
			HttpServletRequest request,
			KeyedCollection kColl,Context context,Map dataTypeDefs) throws GENEException
	{
        Map files = null;
		if(  request instanceof MultipartHttpServletRequest )
		{
		   files  = ((MultipartHttpServletRequest)request).getFiles(); 
		}
		boolean haveInputException = false;
		// Template elements are processed in order; errors are collected and a single
		// InvalidInputException is thrown after all fields, unlike the direct path.
		for( int i = 0; i < kColl.size(); i++ )
		{
		   DataElement field = kColl.getDataElement(i);
		   String name = field.getName();
		   //如果是 子模型
		   if( IndexedCollection.class.isAssignableFrom(field.getClass()))
		   {
		      IndexedCollection iColl = (IndexedCollection)field;
		      updateContextIColl(request,iColl,context,dataTypeDefs);
		   }else
		   {
		   		//简单field
				DataField dataField = (DataField)field;
	            String dataName = field.getName();
	            // The parameter is read by the template name but written to the destination name,
	            // which for a ViewField comes from getDstDataName.
	            Object value = request.getParameter(dataName);
	            if( files != null && files.get(name) != null)
			        value = files.get(name);			            
	            String dstFieldName = dataField.getName();
	            if( field instanceof ViewField )
	               dstFieldName = ((ViewField)field).getDstDataName();
	            // The destination must already exist in the context as a DataField; its data type,
	            // not the template's, drives conversion.
	            DataField dstDataElement = (DataField)context.getDataElement(dstFieldName);
	           // && binds before ||, so a value is accepted when it is non-null and non-empty, or
	           // whenever the field is not required; an empty string for an optional field goes on
	           // to conversion or storage, while for a required field it is an error.
	           if( value != null && !"".equals(value) || !dataField.isRequired() ){
		            String dataType = dstDataElement.getDataType();
		            // A null value for an optional field skips conversion and stores null.
		            if( dataType != null && value != null )
		            {
		                try
		                {
		                    DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
		                    // An unknown type name is a configuration error, thrown at once as a
		                    // GENEException and not collected as an input error.
		                    if( dataTypeDef == null )
		                        throw new GENEException("DataType named ["+dataType+"] not defined in update dataModel for data ["+dataName+"]!");
		                    Object objValue = dataTypeDef.convertFromString(value.toString(),null);
		                    context.setDataValue(dstFieldName,objValue);
		                }catch(InvalidDataException e)
		                {
		                    haveInputException = true;
		                	addErrorMessage(context, dstDataElement.getName(), e.getMessage(), e);
		                    GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Invalid dataValue DataField  "+dataName+" = "+value,e);
		                }
		            }else
		            {
		                context.setDataValue(dstFieldName,value);
		            }
		            GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Posted DataField  "+name+" = "+value);	           	
	           }else{
	                addErrorMessage(context, dataName, "Required field ", null);
	                haveInputException = true;
	                GENELog.log(GENEConstance.GENE_MVC,GENELog.DEBUG,0,"Required field  "+dataName+"Not posted!");
	           }
		   }
		}
        if( haveInputException )
            throw new InvalidInputException();
            
	}
	
    /**
     * Fills the context collection that has the template's name, putting the k-th posted value
     * into the k-th element. When more values arrive than the collection holds, it clones the
     * target's element; for example, three values into a two-entry collection append one clone.
     * Entries beyond the posted count stay unchanged.
     */
    private void updateContextIColl(HttpServletRequest request,
            IndexedCollection iColl,Context context,Map dataTypeDefs) 
    		throws GENEException
    {
    	DataElement element = iColl.getDataElement();
    	String iCollName = iColl.getName();        
    	IndexedCollection targetColl = (IndexedCollection)context.getDataElement(iCollName);
    	DataElement targetElement = targetColl.getDataElement();
        if( KeyedCollection.class.isAssignableFrom(element.getClass()))
        {
            KeyedCollection kColl = (KeyedCollection)element;
            Object[] keys = kColl.keySet().toArray();
            for( int i = 0; i < keys.length; i++ )
            {
                String name = (String)keys[i];
                // Each key of the element template is read as "collection.key"; keys without
                // values are skipped, so different keys can fill different numbers of rows.
                String values[] = request.getParameterValues(iCollName+"."+name);
                if( values == null && withoutICollId ){
                    values = request.getParameterValues(name);
                }
                if( values == null || values.length == 0 )
                {
                    continue;
                }
                for( int k = 0; k < values.length; k++ )
                {
                    KeyedCollection aKColl;
                    if( k < targetColl.size() ){
                        aKColl = (KeyedCollection) targetColl.getElementAt(k);
                    }else{
                        //create new Keyed collection
                        aKColl = (KeyedCollection)targetElement.clone();
                        targetColl.addDataElement(aKColl);
                    }
                    // Values are stored as raw strings, with no DataType conversion.
                    aKColl.setDataValue(name,values[k]);
                }
            }                  
        }else
        {
            DataField field = (DataField)element;
            String name = field.getName();
            String values[] = request.getParameterValues(iCollName+"."+name);
            if( values == null || values.length == 0 )
            {
                return;
            }
            DataElement aElement;
            for( int k = 0; k < values.length; k++ )
            {
            	if( k < targetColl.size() ){
                    aElement = targetColl.getElementAt(k);
                }else{
                    //create new element
                    aElement = (DataElement)targetElement.clone();
                    targetColl.addDataElement(aElement);
                }
            	// An element may itself be a keyed collection; in that case the value goes into
            	// its field of the same name.
            	if( KeyedCollection.class.isAssignableFrom(aElement.getClass()))
                {
            		((KeyedCollection)aElement).setDataValue(name,values[k]);
                }else
            		((DataField)aElement).setValue(values[k]);
            }                
        }
    }

	public void setKeyedCollection(KeyedCollection kColl)
	{
	    this.kColl = kColl;
	}
	
	public KeyedCollection getKeyedCollection()
	{
	    return kColl;
	}

    /**
     * getViewId and getViewName both return the one name set by setViewId.
     */
    public String getViewId() {
        return name;
    }

    public void setViewId(String name) {
        this.name = name;
    }

    public String getViewName() {
        return name;
    }

	/**
	 * Convenience overloads that pass append as false, so direct mode skips parameters not defined
	 * in the context.
	 */
	public void updateModel(HttpServletRequest request, Context context,
			GENEFlow flow, String opId, Map dataTypeDefs) throws GENEException {
		updateModel(request,context,flow,opId,dataTypeDefs,false);
		
	}

	public void updateModel(HttpServletRequest request, Context context,
			Map dataTypeDefs) throws GENEException {
		updateModel(request,context,dataTypeDefs,false);
		
		
	}
	
	public void setWithoutICollId(boolean withoutICollId)
	{
		this.withoutICollId = withoutICollId;
	}	     
}
