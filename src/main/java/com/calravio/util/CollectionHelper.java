package com.calravio.util;

import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Description:  The CollectionHelper contains various helper methods to perform various
 *                               functions on populations of objects/data sets
 *
 */

public class CollectionHelper{
  
	 /**
	 * This function will search the passed in list for an item which has a 'pProperty' value that matches
     * the passed in value.
	 * @param pList the list of JavaBeans to search through...
	 * @param pProperty the name of the property to test against
	 * @param pInvalue the value to match against
	 * @return null if not found else, the underlying object which has been matched by the search criteria.
	 */    
	 
	public static Object find(List pList, String pProperty, String pInvalue) {
		if ((pList == null) || ( pInvalue == null)  || (pProperty == null))
    		return null;
    
       	for (int i = 0; i < pList.size(); i++) {     	
    		Object testObject = pList.get(i);
    		Object testValue = null;
    		try {
    			testValue = BeanUtils.getProperty(testObject, pProperty);
    		}
    		catch (Exception e) {
    			continue;
    		}
    		if ((testValue != null) && (testValue.equals(pInvalue))) {
    			return testObject;
    		}
    	}
	    return null;
	}

  }
