/*
 * Static reflection helpers that read and write bean properties by a dotted path such as
 * "address.city". Both public methods walk each segment before the last through getter calls,
 * trying getX first and then isX. The final segment is then used as a key when the object reached
 * is a Map; otherwise the matching getter or setter is called. When setting, the value is
 * converted to the setter's parameter type through a one-argument constructor of that type.
 */
package com.aldarex.gene.orm.util;

import com.aldarex.gene.core.GENEException;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class BeanPropertyAccessor
{
    public static void setBeanProperty(Object bean, String propertyName, Object value) throws GENEException
    {
        Object targetBean = bean;
        String destName = propertyName;
        int begin = 0;
        int idx = 0;
    
        // Example: for "a.b.c" the loop calls getA, then getB on the result, and leaves destName
        // as "c". A null along the way stops the walk.
        while ((idx = propertyName.indexOf('.', begin)) != -1)
        {
            String pName = propertyName.substring(begin, idx);
            // A "class" segment, in any letter case, ends the walk with null, so any set path
            // through it is rejected.
            if(isClassProperty(pName))
            {
                targetBean = null;
                break;
            }
            targetBean = getBeanNativeProperty(targetBean, pName);
            if(targetBean == null)
                break;
            destName = propertyName.substring(idx + 1);
            begin = idx + 1;
        }
    
        if(targetBean == null)
            throw new GENEException("Bean " + bean + " doesn't have the property named "
                    + propertyName + " while setting property!");
    
        // A Map target takes the last segment as its key and the value as it is, with no
        // conversion.
        if(targetBean instanceof Map)
        {
            ((Map)targetBean).put(destName, value);
        }
        else
            setBeanNativeProperty(targetBean, destName, value);
    }
    
    public static Object getBeanProperty(Object bean, String propertyName) throws GENEException
    {
        Object targetBean = bean;
        String destName = propertyName;
        int begin = 0;
        int idx = 0;
    
        // Same walk as setBeanProperty but without the "class" check.
        while ((idx = propertyName.indexOf('.', begin)) != -1)
        {
            String pName = propertyName.substring(begin, idx);
            targetBean = getBeanNativeProperty(targetBean, pName);
            if(targetBean == null)
                break;
            destName = propertyName.substring(idx + 1);
            begin = idx + 1;
        }
    
        if(targetBean == null)
            throw new GENEException("Bean " + bean + " doesn't have the property named "
                    + propertyName + " while setting property!");
    
        if(targetBean instanceof Map)
        {
            return ((Map)targetBean).get(destName);
        }
        else
        {
            // A missing final getter yields null rather than an exception.
            return getBeanNativeProperty(targetBean, destName);
        }
    }
    
    private static boolean isClassProperty(String propertyName)
    {
        return "class".equalsIgnoreCase(propertyName);
    }
    
    private static void setBeanNativeProperty(Object bean, String propertyName, Object value) throws GENEException
    {
        if(bean == null)
            return;
    
        Class cls = bean.getClass();
        Method[] methods = cls.getMethods();
        
        // Capitalizes the first letter, so "name" becomes "setName".
        String methodName = "set" + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
        
        Method method = null;
        // Takes the first public one-argument method with that name. With overloaded setters,
        // which one is taken depends on the unspecified order of getMethods.
        for(int i = 0; i < methods.length; i++)
        {
            if(methodName.equals(methods[i].getName()) && methods[i].getParameterTypes().length == 1)
            {
                method = methods[i];
                break;
            }
        }
        
        if(method == null) {
            throw new GENEException("Bean " + bean + " doesn't have the property named "
                + propertyName + " while setting property!");
        }
        
        try {
            Object[] values = new Object[1];
            values[0] = convertObject(value, method.getParameterTypes()[0]);
            method.invoke(bean, values);
        } catch(Exception e) {
        	throw new GENEException(e);
        }
    }
    
    private static Object convertObject(Object value, Class type) throws Exception
    {
        // A primitive parameter takes its wrapper's constructor, e.g. "3" for an int gives Integer 3.
        if(type.isPrimitive()) type = MethodType.methodType(type).wrap().returnType();
        // A null value, or one already of the target type, is passed unchanged.
        if(value == null || type.isInstance(value)) return value;
        Class[] cls = new Class[1];
        cls[0] = value.getClass();
        
        // Needs a constructor taking exactly the value's runtime class. For example, String "3.5"
        // for a double setter uses Double(String). A String array into an int setter finds no
        // constructor and throws.
        Constructor cst = type.getConstructor(cls);
        Object[] values = new Object[1];
        values[0] = value;
        return cst.newInstance(values);
    }
    
    private static Object getBeanNativeProperty(Object bean, String propertyName)
    {
        if(bean == null)
            return null;
    
        Class cls = bean.getClass();
        
        String methodName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
        
        Method method = null; 
        try {
            // A failed getter lookup is swallowed so the "is" form can be tried next.
            method = cls.getMethod("get" + methodName, null);
        }catch(Exception e){
        }
        
        if(method == null)
        {
            try {
                method = cls.getMethod("is" + methodName, null);
            }catch(Exception e){
            }
        }
        
        if(method == null) {
            return null;
        }
        
        try {
            // A failure during invocation is reported as null, the same as a missing getter.
            return method.invoke(bean, null);
        } catch(Exception e) {
            return null;
        }
    }
}
