/*
 * Reflection helpers for calling methods, reading and writing bean-style properties, and building
 * objects by class name. The invoke overloads build a signature, often from the runtime classes of
 * the arguments, and route to invokeWithException, which hands the call to commons-beanutils
 * MethodUtils. The non-throwing variants catch every exception, print a report through
 * reflectionError and return null. Property helpers derive getter and setter names with
 * methodNameFor and use them to get, set, copy and list properties. getCompoundProperty walks
 * dotted paths with list indexes. getNewInstance and instantiateList construct objects through
 * public constructors.
 */
package com.calravio.misc;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.lang.ClassUtils;

public class ReflectionHelper {
	

    public static Object invoke(Object pObject, String pMethodName)
    {
        // Calls a no-argument method; any failure is printed and yields null.
        return invoke(pObject, pMethodName, new Class[0], new Object[0]);
    }
    
    public static Object invokeWithException(Object pObject, String pMethodName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        return invokeWithException(pObject, pMethodName, new Class[0], new Object[0]);
    }

    public static Object invoke(Object pObject, String pMethodName, Object pParameter)
    {
        // A null argument returns null without calling anything, since no signature class can be
        // taken from it.
        if (pParameter == null) return null;
        Object[] parameters = { pParameter };
        Class[] signature = getSignatureFor(parameters);
        return invoke(pObject, pMethodName, signature, parameters);
    }

    public static Object invokeWithException(Object pObject, String pMethodName, Object pParameter) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        if (pParameter == null) return null;
        Object[] parameters = { pParameter };
        Class[] signature = getSignatureFor(parameters);
        return invokeWithException(pObject, pMethodName, signature, parameters);
    }

    public static Object invoke(Object pObject, String pMethodName, String pSignatureClass, Object pParam)
    {
        Class[] signature = new Class[0];
        Object[] parameter = new Object[0];
        // Without a class name the method is called with no arguments and pParam is ignored.
        // Otherwise the named class forms the signature, so even a null pParam can select a
        // method.
        if (pSignatureClass != null)
        {
            parameter = new Object[] { pParam };
            // An unknown class name yields a null signature entry, after getClass has printed the
            // error.
            Class signatureClass = ReflectionHelper.getClass(pSignatureClass);
            signature = new Class[1];
            signature[0] = signatureClass;
        }
        return invoke(pObject, pMethodName, signature, parameter);
    }

    public static Object invokeWithException(Object pObject, String pMethodName, String pSignatureClass, Object pParam) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        Class[] signature = new Class[0];
        Object[] parameter = new Object[0];
        if (pSignatureClass != null)
        {
            parameter = new Object[] { pParam };
            Class signatureClass = ReflectionHelper.getClass(pSignatureClass);
            signature = new Class[1];
            signature[0] = signatureClass;
        }
        return invokeWithException(pObject, pMethodName, signature, parameter);
    }

    public static Object invoke( Object pObject, String pMethodName, Object[] pParameters )
    {
        return invoke(pObject, pMethodName, getSignatureFor(pParameters), pParameters);
    }
    
    public static Object invokeWithException( Object pObject, String pMethodName, Object[] pParameters )  throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        return invokeWithException(pObject, pMethodName, getSignatureFor(pParameters), pParameters);
    }

    public static Object invoke( Object pObject, String pMethodName, Class[] pSignature, Object[] pParameters )
    {
        try {
            return invokeWithException(pObject, pMethodName, pSignature, pParameters);
        } catch(Exception ex) {
        	// Every exception is swallowed here: details go to stderr and the caller sees null,
        	// the same result as a method that returned null.
        	reflectionError(pObject, pMethodName, pSignature, pParameters, ex);		
			return null;
		}
    }

    /**
     * Prints a bracketed diagnostic block to stderr: the method name, the signature, the
     * arguments, each argument's runtime class on one line, the target's class when present, then
     * the stack trace.
     */
    private static void reflectionError(Object pObject, String pMethodName, Class[] pSignature, Object[] pParameters, Exception ex) {
        System.err.println( "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" );
        System.err.println( "Error invoking reflection where: ");
        System.err.println( "   pMethodName = " + pMethodName );
        System.err.println( "   pSignature = " + CollectionHelper.print( pSignature, " ", " " ) );
        System.err.println( "   pParameters = " + CollectionHelper.print( pParameters, " ", " " ) );
        System.err.println( "   pParameter Classes = ");
        if (pParameters != null)
        	for(int i = 0; i < pParameters.length; i++) {
        		Object o = pParameters[i];
        		if (o == null) {
        			System.err.print( i + ": " + o);
        		}
        		else {
        			System.err.print( i + ": " + o.getClass().getName());
        		}
    			System.err.print("  ");
        	}
        if (pObject != null) {
        	System.err.println("   object Class = " + pObject.getClass().getName());
        }
        ex.printStackTrace();
        System.err.println( ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
    }
    
    public static Object invokeWithException( Object pObject, String pMethodName, Class[] pSignature, Object[] pParameters )  throws InvocationTargetException, NoSuchMethodException, IllegalAccessException
    {
        // A null target or method name returns null instead of throwing; otherwise MethodUtils
        // resolves the method from pSignature and calls it with pParameters.
        if ((pObject == null) || (pMethodName == null)) return null;
        return MethodUtils.invokeMethod(pObject, pMethodName, pParameters, pSignature);
    }

    public static Class[] getSignatureFor( Object[] pParameters )
    {
        // Each slot takes the argument's runtime class, and a null argument is typed as String.
        // Example: {Integer 5, null} gives {Integer.class, String.class}.
        int length = pParameters.length;
		Class[] signature = new Class[length];
		for( int i = 0; i < length; i++ )
		{
            final Object parameter = pParameters[i];
            if(parameter != null)
            {
                signature[i] = parameter.getClass();
            }
            else
            {
                //parameter null.  Uses reflection to get a java.lang.String class object.
                try
                {
                    signature[i] = Class.forName("java.lang.String");
                }
                catch(Exception exception)
                {
                    System.out.println("no String class.  FATAL ERROR");
                }                
            }
		}
        return signature;
	}
	
	public static Class[] getSignatureFor( String[] pClassNames )
	{
		String currentClassName = null;
		try {
			// A null array, or any name that fails to load, returns null after printing the name
			// being loaded.
			if (pClassNames == null) return null;
			
			int length = pClassNames.length;
			Class[] signature = new Class[length];
			for( int i = 0; i < length; i++ )
			{
				currentClassName = pClassNames[i];
				signature[i] = Class.forName( currentClassName );
			}
			return signature;
		}
        catch( Exception exception) 
		{
            System.err.println("Unable to create class: " + currentClassName);
        }
		
		return null;
	}

	public static String methodNameFor(String pProperty, String pPrefix) {
		// Example: ("firstName", "get") gives "getFirstName" and ("x", "set") gives "setX"; only
		// the first character is upper-cased.
		if (!StringHelper.exists(pProperty) || !StringHelper.exists(pPrefix)) return null;
		
		StringBuffer methodName = new StringBuffer();
		methodName.append(pPrefix);
		methodName.append(pProperty.substring(0, 1).toUpperCase());
		if (pProperty.length() > 1)
		{
			methodName.append(pProperty.substring(1));
		}
		return methodName.toString();
	}

	public static Object getProperty( Object pObject, String pProperty )
    {
        if( !StringHelper.exists(pProperty) || pObject == null) return null;
		// The getter runs through invoke, so a missing or failing getter prints a report and
		// returns null.
		return invoke( pObject, methodNameFor(pProperty, "get") );
	}
	
	public static Object getPropertyWithoutException( Object pObject, String pProperty ) throws Exception
	{
	    try
	    {
	        return getProperty(pObject, pProperty);
	    }
	    catch(Exception x)
	    {
	        // A NoSuchMethodException caught here is printed and mapped to null; any other
	        // exception is rethrown.
	        if( x instanceof NoSuchMethodException )
	        {
	            System.out.println("NoSuchMethodException... thrown and caught.");
	            return null;
	        }
	        
	        throw x;
	    }
	}
	
	public static Object getPropertyOrException(Object pObject, String pProperty) {
		if (!StringHelper.exists(pProperty) || pObject == null) return null;
		try {
			return invokeWithException( pObject, methodNameFor(pProperty, "get"), new Class[0], new Object[0]);
		} catch (Exception e) {
			// On failure the result is a String built from the exception message, returned in
			// place of the getter's value.
			return "InvocationTargetException: " + e.getMessage();
		}
	}
	

	public static void setProperty( Object pObject, String pProperty, Object pValue )
	{
		if ( !StringHelper.exists(pProperty) || pObject == null ) return;
		
		// The setter's parameter type is taken from the getter's return type, so the property
		// needs a public no-argument getter.
		final String getMethod = methodNameFor(pProperty, "get");
		Class[] signature = new Class[1];
		Method method = null;
		try {
			method = pObject.getClass().getMethod( getMethod );
			Class methodParameterClass = method.getReturnType();
			signature[0] = methodParameterClass;
			// String values are converted according to the ending of the type name. "ger"
			// (java.lang.Integer) and "int" go through StringHelper.getInteger, and "lean"
			// (boolean or java.lang.Boolean) goes through StringHelper.getBoolean. Example: a
			// getter returning java.lang.Integer with the value "42" passes "42" to
			// StringHelper.getInteger.
			if (pValue instanceof String) {
				if (methodParameterClass.getName().endsWith("ger")) {
					pValue = StringHelper.getInteger((String)pValue);
				}
				else if (methodParameterClass.getName().endsWith("lean")) {
					pValue = new Boolean(StringHelper.getBoolean(	(String)pValue));
				}
				else if (methodParameterClass.getName().endsWith("int")) {
					pValue = StringHelper.getInteger(	(String)pValue);
				}
			}
		} catch (Exception ex) {
				// After a failed getter lookup the error is printed and signature[0] stays null,
				// but the setter call below is still attempted.
				reflectionError(pObject, getMethod, new Class[0], new Object[0], ex);
		}
		Object[] input = new Object[1];
		input[0] = pValue;
		// The setter runs through invoke, so its failures are printed and otherwise ignored.
		invoke( pObject,  methodNameFor(pProperty,"set"), signature, input);
	}    

	public static Class getPropertyClass( Object pObject, String pProperty )
	{
		if ( !StringHelper.exists(pProperty) || pObject == null ) return null;
		// Same lookup as getPropertyType; only the error reporting differs.
		final String getMethod = methodNameFor(pProperty, "get");
		Method method = null;
		try {
			method = pObject.getClass().getMethod( getMethod );
			return method.getReturnType();
		} catch (Exception ex) {
            reflectionError(pObject, getMethod, new Class[0], new Object[0], ex);
        }
		return null;
	}    
	
	public static void setPropertyForList( List pObjects, String pProperty, Object pValue ) {
		if (pObjects == null) return;
		for (int i = 0; i < pObjects.size(); i++) {
			setProperty(pObjects.get(i), pProperty, pValue);
		}
	}

	public static Class getPropertyType( Object pObject, String pProperty )
	{
		if ( !StringHelper.exists(pProperty) || pObject == null ) return null;
		
		try {
			Method method = pObject.getClass().getMethod( methodNameFor(pProperty, "get"));
			return method.getReturnType();
		} catch (Exception ex) {
            System.err.println("Can not get Property type for " + pProperty);
            ex.printStackTrace(System.err);
			return null;
		}
	}

	public static Object getNewInstance( String pClassname )
	{
		try {
			Class theClass = Class.forName( pClassname );
			// Needs an accessible no-argument constructor; any failure is printed and returns
			// null.
			return theClass.newInstance();
		} catch (Exception ex) {
			System.err.println("Cannot create a new instance of " + pClassname + ".  ERROR: " + ex);
		}
		
		return null;
	}
    
    public static Object getNewInstance( Class pClass )
    {
        try {
            return pClass.newInstance();
        } catch (Exception ex) {
            System.err.println("Cannot create a new instance of " + pClass.getName() + ".  ERROR: " + ex);
        }
        
        return null;
    }
	
	public static Object getNewInstance( String pClassname, Object[] pParameters )
	{
		return getNewInstance( pClassname, getSignatureFor(pParameters), pParameters);
	}

	public static Object getNewInstance( String pClassname, Class[] pSignature, Object[] pParameters )
	{
		// A null parameter array returns null; an empty one with an empty pSignature selects the
		// no-argument constructor.
		if( !StringHelper.exists(pClassname) || pParameters == null ) return null;
		
		try {
			Class theClass = Class.forName( pClassname );
			// getConstructor matches only public constructors with exactly the declared parameter
			// types.
			Constructor constructor = theClass.getConstructor( pSignature );
			return constructor.newInstance( pParameters );
		} catch (Exception ex) {
			// The report uses the label "Constructor" as the target and puts the class name in the
			// method slot.
			reflectionError("Constructor", pClassname, pSignature, pParameters, ex);
		}
		
		return null;
	}
	
	public static Class getClass( String pClassname )
	{
		try {
			return Class.forName( pClassname );
		} catch (Exception ex) {
			System.err.println("Class does not exist: " + pClassname);
			System.err.println(ex);  
		}
	
		return null;
	}
	public static void copy( Object pTarget, Object pSource, String pProperty )
	{
		copy(pTarget, pSource, pProperty, true);
	}
	public static void copyNotNull( Object pTarget, Object pSource, String pProperty )
	{
		copy(pTarget, pSource, pProperty, false);
	}
	public static void copy ( Object pTarget, Object pSource, String pProperty, boolean pCopyNull )
	{
		if (pTarget == null || pSource == null || ! StringHelper.exists(pProperty)) return;
		
		// The value is read through getProperty, so a failed getter reads as null and is skipped
		// when pCopyNull is false.
		Object value = getProperty(pSource, pProperty);
		if (pCopyNull || value != null) {
			setProperty(pTarget, pProperty, value);
		}
	}
	
	public static void copyNotNull(Object pTarget, Object pSource, List pProperties) {
		if (pProperties == null) return;
		
		for (int i = 0; i < pProperties.size(); i++) {
			copy(pTarget, pSource, (String) pProperties.get(i), false);
		}
	}
	public static void copy(Object pTarget, Object pSource, List pProperties) {
		if (pProperties == null) return;
		
		for (int i = 0; i < pProperties.size(); i++) {
			copy(pTarget, pSource,(String) pProperties.get(i), true);
		}
	}

	public static List getPropertiesFor(Object pObject) {
		return collectPropertiesOfType("java.lang.Object", pObject, false);
	}

    public static List collectPropertiesOfType(String pReturnClassName, Object pObject, boolean pMatchReturn ) {
        List result = new Vector();
        // A null object, or one whose class name starts with "java.", gives an empty list.
        if (pObject == null) return result;
        if (pObject.getClass().getName().startsWith("java.")) return result;
        
        if (!StringHelper.exists(pReturnClassName)) {
            pReturnClassName = "java.lang.Object";
        }
        
        try {
            Method[] methods = pObject.getClass().getMethods();
            Class[] parameters = new Class[1];
            Class returnClass = Class.forName(pReturnClassName);
            for(int i = 0; i < methods.length; i++) {
                                        
                // A property is a public getter with no parameters whose name is longer than
                // "get", paired with a public setter taking exactly the getter's return type.
                Method getMethod = methods[i];
                if (getMethod.getReturnType() == null) continue;
                if (CollectionHelper.exists(getMethod.getParameterTypes())) continue;
                if (getMethod.getName().length() <= 3) continue;
                if (!getMethod.getName().startsWith("get")) continue;
                parameters[0] = getMethod.getReturnType();
                // Example: getFirstName gives "firstName", and setFirstName is then looked up with
                // the getter's return type.
                String property = getMethod.getName().substring(3, 4);
                property = property.toLowerCase();
                property = property + getMethod.getName().substring(4);
                
                try {
					pObject.getClass().getMethod( methodNameFor(property, "set"), parameters);
				} catch (Exception exception) {
					continue;
				}
				
				// The XOR flips the filter. With pMatchReturn false, a property is kept when its
				// return type, boxed if primitive, is assignable to returnClass; with true, it is
				// kept when it is not. So getSimplePropertiesFor lists non-List properties,
				// getListPropertiesFor lists List ones, and getPropertiesFor lists every pair.
				if(
                    (returnClass.isAssignableFrom(ClassUtils.primitiveToWrapper(getMethod.getReturnType()))) ^ (pMatchReturn)
				) {
                    result.add(property);
                }
            }
        } catch (Exception ex) {
            // An unloadable pReturnClassName or any other failure is printed, and whatever was
            // collected before it is returned.
            ex.printStackTrace();
        }
        return result;
    }
    
	public static List getSimplePropertiesFor(Object pObject) {
		return collectPropertiesOfType("java.util.List", pObject, true);
	}

	public static List getListPropertiesFor(Object pObject) {
		return collectPropertiesOfType("java.util.List", pObject, false);
	}

	public static Object getCompoundProperty(Object pObject, String pProperty) {
		if (!StringHelper.exists(pProperty) || pObject == null) return null;
		
		// Follows a dotted path one getter at a time: "address.city" calls getAddress, then
		// getCity on its result. A null link or an empty segment returns null.
		List properties = StringHelper.parse(pProperty, ".");
		Object operative = pObject;
		for (int i = 0; i < properties.size(); i++) {
			String property = (String) properties.get(i);
			if (operative == null) return null; // could not find property
			if (!StringHelper.exists(property)) return null; // could not navigate through empty section..  
			// operative is not a simple property...   check for array index
			List listProperty = StringHelper.parse(property, "[");
			if (listProperty.size() <= 1) {
				operative = getProperty(operative, property);
			}
			else {
				// For a segment containing "[", the part before it names a List getter. The part
				// after it is read by StringHelper.getInt as the index passed to
				// CollectionHelper.get.
				List listValue = (List) getProperty(operative, (String) listProperty.get(0));
				int index = StringHelper.getInt((String)listProperty.get(1));
				operative = CollectionHelper.get(listValue, index);
			}
		}
		
		return operative;
	}

	public static Object getNewInstance(String pClassname, Object pParameter) {
		if (pParameter == null) return null;
		// The signature is the argument's exact runtime class, so a constructor declared with a
		// supertype or a primitive is not found.
		Class[] sig = {
			pParameter.getClass()
		};
		Object[] param = {
			pParameter
		};

		return getNewInstance(pClassname, sig, param);
	}

	/**
	 * Calls one single-argument constructor once per entry of pConstructorParameters and collects
	 * the results in order. A missing class name or empty parameters give an empty list.
	 */
	public static List instantiateList(
		String pClassName,
		Class[] pSignature,
		Object[] pConstructorParameters) {
		// classname and params must have a value to continue
		if (pConstructorParameters == null
			|| pConstructorParameters.length == 0
			|| !StringHelper.exists(pClassName)) {
			return new ArrayList();
		}

		// for convenience, if you don't pass in pSignature
		// then we pull it off the first param in pConstructorParameters
		if (pSignature == null) {
			// With no signature given, the first argument's runtime class types the constructor
			// for every entry. Example: ("java.lang.Integer", null, {"1", "2"}) uses
			// Integer(String) and yields [1, 2].
			Object[] temp = { pConstructorParameters[0] };
			pSignature = ReflectionHelper.getSignatureFor(temp);
		}

		try {
			// get constructor
			Class theClass = Class.forName(pClassName);
			Constructor constructor = theClass.getConstructor(pSignature);

			// build up results
			List results = new ArrayList();

			for (int i = 0; i < pConstructorParameters.length; i++) {
				Object[] params = { pConstructorParameters[i] };
				Object element = constructor.newInstance(params);

				// add to results list
				results.add(element);
			}

			return results;
		} catch (Exception ex) {
			// Any failure discards the elements built so far and returns a fresh empty list.
			reflectionError("instantiateList", pClassName, pSignature, null, ex);
			return new ArrayList();
		}
	}

}
