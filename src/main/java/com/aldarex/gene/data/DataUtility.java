package com.aldarex.gene.data;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.datatype.DataType;

import java.util.Map;

/**
 * Static helpers that copy values between a Context and keyed or indexed collections by matching
 * names, recursing into nested collections.
 */
public class DataUtility {
	/**
	 * Fills kColl from the context. Each of kColl's keys is looked up in the context under the
	 * same name, so kColl's key set decides what gets filled.
	 */
	public static void copyData(Context context, KeyedCollection kColl) throws GENEException {
		Object[] keys = kColl.keySet().toArray();
		
		for(int i = 0; i < keys.length; i++){
			String name = (String)keys[i];
			Object ofield = kColl.getDataElement(name);
			
			if(IndexedCollection.class.isAssignableFrom(ofield.getClass())){
				IndexedCollection iColl = (IndexedCollection)context.getDataElement(name);
				copyIndexedCollectionData(iColl, (IndexedCollection)ofield, null);
			}else if(KeyedCollection.class.isAssignableFrom(ofield.getClass())){
				KeyedCollection akColl = (KeyedCollection)context.getDataElement(name);
				copyKeyedCollectionData(akColl, (KeyedCollection)ofield, null);
			}else{
				Object value = context.getDataValue(name);
				
				((DataField)ofield).setValue(value);
			}
		}	

	}

	/**
	 * Copies from src into dst by dst's keys, so names that exist only in src are ignored. A field
	 * that is missing from src, or is not a DataField there, keeps its dst value. A null src leaves
	 * dst unchanged.
	 */
	public static void copyKeyedCollectionData(KeyedCollection src, KeyedCollection dst, Map dataTypeDefs) throws GENEException {
		if(src == null)
			return;
		
		Object[] keys = dst.keySet().toArray();
		
		for(int i = 0; i < keys.length; i++){
			String name = (String)keys[i];
			Object ofield = dst.getDataElement(name);
					
			if(IndexedCollection.class.isAssignableFrom(ofield.getClass())){
				IndexedCollection iColl = (IndexedCollection)src.getDataElement(name);
				copyIndexedCollectionData(iColl, (IndexedCollection)ofield, dataTypeDefs);
			}else if(KeyedCollection.class.isAssignableFrom(ofield.getClass())){
				KeyedCollection akColl = (KeyedCollection)src.getDataElement(name);
				copyKeyedCollectionData(akColl, (KeyedCollection)ofield, dataTypeDefs);
			}else{
				DataElement de =src.getDataElement(name);
				if(de != null && de instanceof DataField){
					Object value = ((DataField)de).getValue();
					DataField aField = (DataField)ofield;
					String dataType = aField.getDataType();

					// When the field declares a data type and definitions are given, a non-null value
					// is re-parsed from its string form with no locale. For example, a default
					// CurrencyType turns 12.3 into 12.30.
					if(dataType != null && dataTypeDefs != null && value != null){
						DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
						Object objValue = dataTypeDef.convertFromString(value.toString(), null);
						
						((DataField)ofield).setValue(objValue);
					}else{
						((DataField)ofield).setValue(value);
					}
				}
			}
		}	
	}

	/**
	 * Appends one clone of dst's template per src row. Existing dst rows are kept, so calling this
	 * twice doubles them. A null src leaves dst unchanged.
	 */
	public static void copyIndexedCollectionData(IndexedCollection src, IndexedCollection dst, Map dataTypeDefs) throws GENEException {
		if(src == null)
			return;
		
		DataElement dstElement = dst.getDataElement();
				
		for(int i = 0; i < src.size(); i++){
			DataElement element = src.getElementAt(i);
			// Each row starts as a clone, so the template itself is never filled here.
			DataElement toElement = (DataElement)dstElement.clone();

			dst.addDataElement(toElement);

			if(KeyedCollection.class.isAssignableFrom(toElement.getClass())){
				copyKeyedCollectionData((KeyedCollection)element, (KeyedCollection)toElement, dataTypeDefs);
			}else if(element instanceof KeyedCollection){
				String dataName = toElement.getName();
				Object value = ((KeyedCollection)element).getDataValue(dataName);
				((DataField)toElement).setValue(value);
			}else{
				Object value = ((DataField)element).getValue();
				((DataField)toElement).setValue(value);				
			}
		}
	}
	
	/**
	 * Reverse of copyData: pushes src's values into the context under the same names. src must be
	 * a KeyedCollection. Each non-null value is converted when the context field declares a data type.
	 */
	public static void updateDataModel(Context context, DataElement src, Map dataTypeDefs) throws GENEException {
		KeyedCollection kColl = (KeyedCollection)src;
		Object[] keys = kColl.keySet().toArray();
		
		for(int i = 0; i < keys.length; i++){
			String name = (String)keys[i];
			Object ofield = kColl.getDataElement(name);
					
			if(IndexedCollection.class.isAssignableFrom(ofield.getClass())){
				IndexedCollection iColl = (IndexedCollection)context.getDataElement(name);
				copyIndexedCollectionData((IndexedCollection)ofield, iColl, dataTypeDefs);
			}else if(KeyedCollection.class.isAssignableFrom(ofield.getClass())){
				KeyedCollection akColl = (KeyedCollection)context.getDataElement(name);
				copyKeyedCollectionData((KeyedCollection)ofield, akColl, dataTypeDefs);
			}else{
				Object value = ((DataField)ofield).getValue();
				DataField aField = (DataField)context.getDataElement(name);
				String dataType = aField.getDataType();

				if(dataType != null && dataTypeDefs != null && value != null){
					DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
					Object objValue = dataTypeDef.convertFromString(value.toString(), null);
					
					context.setDataValue(name, objValue);
				}else{
					context.setDataValue(name, value);
				}			
			}
		}	
	}
}
