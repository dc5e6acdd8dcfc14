package com.aldarex.gene.util;

import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.log.GENELog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * 一些实用的helper function
 *
 */
public class GENEUtils {
	private final static String[] GET_BEANDESC_METHOD = {"getBeanDesc","getFullName","getId","getName"};
	public GENEUtils() {
	}
	/**
	 * Returns the first index at or after offset where dst occurs in src, or -1 if there is none.
	 * The loop stops at src.length - dst.length, so isEqual never reads past the end. For example,
	 * src of 10 bytes, dst of 3 and offset 2 try start positions 2 to 7.
	 */
	public static int findSubArray(byte[] src,byte[] dst,int offset){
		for(int i = 0;offset + i <= src.length - dst.length;i++)
		if(isEqual(src,offset+i,dst)){
			return offset+i;
		}
		return -1;
	}
	/**
	 * Compares dst.length bytes of src starting at off. The caller must keep off + dst.length
	 * within src.length.
	 */
	public static boolean isEqual(byte[] src,int off,byte[] dst){
		for(int i = 0;i < dst.length;i++){
			if(src[off+i] != dst[i]){
				return false;
			}
		}
		return true;
	}
	/**
	 * check if some parameter is null or empty, if it is, write log and throws InvalidArgumentException
	 * 
	 * @param bean
	 * @param paramName
	 * @param param
	 * @throws InvalidArgumentException
	 */
	public static void checkParamNull(Object bean, String paramName, Object param) throws InvalidArgumentException {
		boolean error =false;
		// A String counts as missing when it is blank after trimming. Any other type counts as
		// missing only when it is null.
		if (param instanceof String) {
			if (param == null || ((String) param).trim().length() == 0) error = true;
		}
		else if(param == null) error = true;
		
		if (error) {
			String name = null;
			// Tries getBeanDesc, getFullName, getId and getName in that order. The first non-null
			// result, with tabs and line breaks removed, names the bean in the message. A lookup
			// that fails or is absent is skipped. On this error path bean must be non-null.
			for(int i = 0; i < GET_BEANDESC_METHOD.length; i++) {
				Method method;
				try {
					method = bean.getClass().getMethod(GET_BEANDESC_METHOD[i], null);
					name = (String) method.invoke(bean, null);
				} catch (Exception e) {
				}
				if(name != null) {
					name = name.replaceAll("\t", "");
					name = name.replaceAll("\n", "");
					name = name.replaceAll("\r", "");
					break;
				}
			}
			// Falls back to "unAssigned" only when getEmpCategory is missing or throws.
			String logCategory = "unAssigned";
			try {
				Method method = bean.getClass().getMethod("getEmpCategory", null);
				logCategory = (String) method.invoke(bean, null);
			} catch (Exception e) {
			}
			String message = "Parameter [" + paramName + "] should not be null or empty for [" + bean.getClass().getName() + " : " + name + "]!";
			GENELog.log(logCategory, GENELog.ERROR, 0, message);

			throw new InvalidArgumentException(message);
		}
	}

	/**
	 * Get the name of aNode: the value of its "id" attribute if it exists, else the value of its "name" attribute;
	 * otherwise the name of its parent node is used, or defaultName if there is no parent. Returns null if aNode is null.
	 * @param aNode
	 * @param defaultName
	 * @return
	 */
    public static String getNodeName(Node aNode,String defaultName){
    	if (aNode == null) return null;
    	// nodes without attributes (e.g. the document node) are skipped
    	if (aNode.getAttributes() == null)
    		return aNode.getParentNode() == null ? defaultName : getNodeName(aNode.getParentNode(),defaultName);
    	// The "id" attribute wins over "name". With neither, the lookup moves up through the
    	// ancestors. The loop never repeats, because every branch returns.
    	if (aNode.getAttributes().getNamedItem("id") != null) 
    	    return aNode.getAttributes().getNamedItem("id").getNodeValue();
    	else do{
    		if (aNode.getAttributes().getNamedItem("name") != null) 
    			return aNode.getAttributes().getNamedItem("name").getNodeValue();	
    		else if (aNode.getParentNode() == null) return defaultName;
    		else{
    			return getNodeName(aNode.getParentNode(),defaultName);
    		}
    	}while(true);	
    }

	/**
	 * 生成<attribute name="value"> 这样的表达式，用于生成xml文档
	 * 如果name或value中的其中一个为null或空，则返回空String
	 * 
	 * @param attrName
	 * @param attrValue
	 * @return
	 */
	public static String getXMLAttribute(String attrName, String attrValue) {
		// A blank value gives "", so the attribute is left out. The name is only checked for null;
		// the value is written with &, <, > and " escaped.
		if (attrName == null || attrValue == null || attrValue.trim().length() == 0) return "";
		else return " " + attrName + "=\"" + DomdocumentSerializer.escape(attrValue) + "\"";
	}

    /**
     * Deep-copies a Hashtable, cloning each key and value.
     */
	public static Hashtable cloneHashtable(Object srcTable) throws CloneNotSupportedException{
		if(srcTable == null) {
			return null;
		}
		// Create new Hashtable
		
		Hashtable src = (Hashtable)srcTable;
		Hashtable cloned = new Hashtable(src.size());

		// Clone the contents of the hashtable
		Enumeration keys = src.keys();
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = src.get(key);
			
			// clone the key
			Object clonedKey = cloneObject(key);
			
			// clone the value
			Object clonedValue = cloneObject(value);
			
			// put it all together in the new hashtable			
			cloned.put(clonedKey,clonedValue);
		}
		return cloned;

	}
	/**
	 * Deep-clones a value: strings and numbers are shared, arrays and known collections
	 * are copied element by element, other objects use their public clone method.
	 */
	public static Object cloneObject(Object value) throws CloneNotSupportedException {
		if (value == null) {
			return null;
		}
		else if ((value instanceof String) | (value instanceof Number)){
				return value;
		}else{
			try{
				// The cast serves as the test for an object array. A value that is not an Object[]
				// throws here and goes on to the collection checks.
				Object[] tmp = (Object[]) value;
				return cloneArray(value);
			}catch(Exception ee){	
			if(value instanceof Vector)
				return cloneVector(value);
			else if(value instanceof java.util.Hashtable){
				return cloneHashtable(value); 
			}else if(value instanceof java.util.ArrayList)
			      return cloneArrayList(value);
			else if(value instanceof java.util.HashMap)
			      return cloneHashMap(value);		 
			else if(value instanceof java.util.HashSet)
			      return cloneHashSet(value);		      
			else {
				try{
				// Falls back to any public no-argument clone method and returns whatever it
				// returns. Any failure, including a missing method, becomes a
				// CloneNotSupportedException.
				Class[] emptyTypes = new Class[0]; 
				Object[] emptyArgs = new Object[0]; 
				//如果是其他类型的对象，就用反射调用其对象的clone的方法。 
				java.lang.reflect.Method cloneMethodForValue = value.getClass().getMethod("clone", emptyTypes); 
			    return cloneMethodForValue.invoke(value, emptyArgs); 
				}catch(Exception e){
					 throw new CloneNotSupportedException("Unable to clone Object: " + value+",Exception:"+e.getMessage()); 
				}
				  
			}
			}
			
		}
	}
	/**
	 * The result is always an Object[], whatever the source component type. For example, a
	 * String[] comes back as an Object[].
	 */
	public static Object cloneArray(Object obj) throws CloneNotSupportedException{
		 if (obj == null) {
		    return null;
		 }
		 
		 Object[] cloned = null;
		 Object[] src = (Object[]) obj;
		 
		 if (src != null) {
		   cloned = new Object[src.length];
		   for(int i = 0; i < src.length; i++) {
			   cloned[i] = cloneObject(src[i]);
		   }
		 }
		 return cloned;
	}
	public static Object cloneArrayList(Object obj) throws CloneNotSupportedException{
		 if (obj == null) {
		    return null;
		 }
		 
		 ArrayList cloned = null;
		 ArrayList src = (ArrayList) obj;
		 
		 if (src != null) {
		   cloned = new ArrayList(src.size());
		   for(int i = 0; i < src.size(); i++) {
			   cloned.add(i,cloneObject(src.get(i)));
		   }
		 }
		 return cloned;	
	}
	public static Object cloneVector(Object obj) throws CloneNotSupportedException{
		 if (obj == null) {
		    return null;
		 }
		 
		 Vector cloned = null;
		 Vector src = (Vector) obj;
		 
		 if (src != null) {
		   cloned = new Vector(src.size());
		   for(int i = 0; i < src.size(); i++) {
			   cloned.add(i,cloneObject(src.elementAt(i)));
		   }
		 }
		 return cloned;	
	}	
	public static Object cloneHashMap(Object obj) throws CloneNotSupportedException{
		if(obj==null)return null;
		HashMap src = (HashMap)obj;
		HashMap cloned = new HashMap(src.size());
		Iterator keys = src.keySet().iterator();
		while(keys.hasNext()){
			Object key = keys.next();
			// Unlike cloneHashtable, keys are shared and only the values are cloned.
			cloned.put(key,cloneObject(src.get(key)));
		}
		return cloned;
	}
	public static Object cloneHashSet(Object obj) throws CloneNotSupportedException{
		if(obj==null)return null;
		HashSet src = (HashSet)obj;
		HashSet cloned = new HashSet(src.size());
		Object[] values = src.toArray();
		for(int i = 0;i < values.length;i++){
			  cloned.add(cloneObject(values[i]));
		}
		return cloned;
	}
    /**
     * format is a SimpleDateFormat pattern. A new formatter is built on each call.
     */
    public static String getSystemTime(String format){
	    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
	    Calendar calendar = Calendar.getInstance();
		return dateFormat.format(calendar.getTime());
    }
    public static String substring(String src,int beginIndex) throws IndexOutOfBoundsException{
    	if(src == null)return src;
    	return substring(src,beginIndex,src.getBytes().length);
    }
    public static String substring(String src,int beginIndex,int endIndex) throws IndexOutOfBoundsException{
    	if(src == null)return src;
    	// Only beginIndex is checked here. An endIndex past the end fails in arraycopy instead.
    	if(((beginIndex)<0)||((beginIndex)>src.getBytes().length)||((beginIndex)>endIndex)){
    		throw new StringIndexOutOfBoundsException("String index out of range:" + beginIndex); 
    	}
        // Indices count bytes of the platform default encoding, not chars. They match
        // String.substring only for single-byte text.
        int len = endIndex - beginIndex;
        byte[] b = new byte[len];
        System.arraycopy(src.getBytes(), beginIndex, b, 0, len); 
        return new String(b); 
    }
    public static String substring(StringBuffer src,int beginIndex,int endIndex) throws IndexOutOfBoundsException{
    	return GENEUtils.substring(new String(src),beginIndex,endIndex);
    }
    
    public static String substring(StringBuffer src,int beginIndex) throws IndexOutOfBoundsException{
    	return GENEUtils.substring(new String(src),beginIndex);
    }        
}
