/*
 * Creates and configures a WebOperation from a class name, and maps its outcomes to destination
 * names. getWebOperation builds operationClass by reflection through its no-arg constructor. It
 * keeps the instance when singleton is true, the default, and applies params through setter
 * methods. getDest maps a result string, or an exception's class name, through the transitions
 * map.
 */
package com.aldarex.gene.web.servlet.mvc.simpleFlow;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebOperationInvoker {
    private String id;
    /**
     * Keys are result strings or exception class names, and values are destination names; it
     * starts as an empty map so getDest works before setTransitions.
     */
    private Map transitions;
    /**
     * Attribute names to values, pushed into each new operation by setAttributes.
     */
    private Map params;

    private String operationClass;
    private boolean singleton = true;

    /**
     * Cached operation, set only when singleton is true.
     */
    private WebOperation target;

    public WebOperationInvoker() {
        this.transitions = new HashMap();
    }

    public WebOperation getWebOperation() {
        // if already set, return it
        if (this.target != null) {
            return this.target;
        }
        // else init the target
        if (this.operationClass != null) {
            try {
                // Needs a public no-arg constructor, and the class must implement WebOperation,
                // otherwise the cast fails and the catch below returns null.
                WebOperation operation = (WebOperation) Class.forName(
                        operationClass).newInstance();
                if (this.singleton) {
                    // Cached before params are applied, so a singleton receives params once, on
                    // its first creation.
                    this.target = operation;
                }
                
                // set attributes
                if ( this.params != null ) {
                    this.setAttributes(operation, this.params);
                }
                
                return operation;
            } catch (Exception e) {
                GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                        "Failed to init WebOperation: ", e);
                // Any creation or cast failure is logged and the caller receives null.
                return null;
            }
        }
        return null;
    }
    
    /**
     * Applies params through public methods named "set...": "setUserName" reads key "userName". A
     * null value skips that setter, a String value is converted to a primitive or valueOf(String)
     * parameter type, and a failed call is logged while the rest continue.
     */
    private void setAttributes(Object operation, Map params) {
        // set all attribute
        Class clas = operation.getClass();

        Method[] methods = clas.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            // get the name of the method
            String methodName = method.getName();
            
            if ( !methodName.startsWith("set") ) {
               continue;
            }
            
            // omit the set
            String key = methodName.substring(3);
            
            // uncapitalize the first char
            key = key.substring(0, 1).toLowerCase() + key.substring(1);
            
            // get the value
            Object value = params.get(key);
            if ( value != null ) {
                Object[] args = new Object[1];
                args[0] = value;
                try {
                    // A method named set... with no parameters throws here, which the catch below
                    // logs before moving on to the next method.
                    Class type = method.getParameterTypes()[0];
                    if ( value instanceof String && !type.isInstance(value) ) {
                        // A primitive type is swapped for its wrapper class by boxing a default
                        // array element, e.g. int becomes Integer, so "20" goes through
                        // Integer.valueOf to 20.
                        type = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
                        args[0] = type.getMethod("valueOf", new Class[] { String.class }).invoke(null, args);
                    }
                    method.invoke(operation, args);
                } catch (Exception e) {
                    GENELog.log(
                            GENEConstance.GENE_CORE,
                            GENELog.ERROR,
                            0,
                            "Failed to set class "
                                    + operationClass + " 's param " + key, e);
                }
            }                
        }
    }

    public String getDest(String result) {
        // Exact lookup, and null when the result has no transition.
        return (String) this.transitions.get(result);
    }

    public String getDest(Exception e) {
        // For java.lang.IllegalStateException the full name is tried first, then
        // "IllegalStateException"; superclasses are not tried.
        String key = e.getClass().getName();
        String ret = (String) this.transitions.get(key);
        if ( ret!=null ) {
            return ret;
        }
        
        int idx = key.lastIndexOf('.');
        // A class in the default package has no dot, so only its full name is tried.
        if ( idx==-1 ) {
            return null;
        }
        
        key = key.substring(idx+1);
        
        return (String) this.transitions.get(key);
    }

    public void setTransitions(Map transitions) {
        this.transitions = transitions;
    }

    public String getOperationClass() {
        return operationClass;
    }

    public void setOperationClass(String operationClass) {
        this.operationClass = operationClass;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
