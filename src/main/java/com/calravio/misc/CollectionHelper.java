package com.calravio.misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class CollectionHelper {

    public static void join(List pTarget, List pSource, String pProperty) {
        if (pTarget == null || pSource == null || pProperty == null) {
            return;
        }
        for (int i = 0; i < pSource.size(); i++) {
            appendUnique(pTarget, pSource.get(i), pProperty);
        }
    }

    public static List intersect(List pList1, List pList2, String pProperty) {
        List results = new Vector();
        if (!exists(pList1) || !exists(pList2) || pProperty == null) {
            return results;
        }
        //dig through list1, store values and objects
        Hashtable recorder = new Hashtable();
        for (int i = 0; i < pList1.size(); i++) {
            Object list1Object = pList1.get(i);
            Object list1Value = ReflectionHelper.getCompoundProperty(list1Object, pProperty);
            if (list1Value != null) {
                recorder.put(list1Value, list1Object);
            }
        }
        //now loop through list2 looking in
        //the recorded data
        for (int i = 0; i < pList2.size(); i++) {
            Object list2Object = pList2.get(i);
            Object list2Value = ReflectionHelper.getCompoundProperty(list2Object, pProperty);
            Object result = list2Value == null ? null : recorder.get(list2Value);
            if (result != null) {
                results.add(result);
            }

        }
        return results;
    }

    public static List collectValues(List pList, String pProperty) {
        List results = new Vector();
        if (!exists(pList) || pProperty == null) {
            return results;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object list1Object = pList.get(i);
            Object list1Value = ReflectionHelper.getProperty(list1Object, pProperty);
            results.add(list1Value);

        }
        return results;
    }

    /**
     * Invokes the given method on all the elements of the collection, passing in
     * the object to the method, and aggreates the resulting values into a List.
     * 
     * This is similiar to collectValues, providing a more flexible invocation 
     * method.
     * 
     * @param pList The collection with all the elements to invoke
     * @param pMethod The method to invoke. This method cannot have any parameters
     * other then the object reference.
     * @param pParameter The object reference to pass into the method.
     */
    public static List collectValues(List pList, String pMethod,
            Object pParameter) {
        List results = new Vector();
        if (!exists(pList) || pMethod == null || pParameter == null) {
            return results;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object list1Object = pList.get(i);
            Object list1Value = ReflectionHelper.invoke(list1Object, pMethod,
                    pParameter);
            results.add(list1Value);

        }
        return results;
    }

    public static List collectValues(List pList, List pInvalues, String pProperty) {
        if (pList == null || pInvalues == null || pProperty == null) {
            return null;
        }
        List result = new Vector();
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);
            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (find(pInvalues, testValue) >= 0) {
                result.add(testValue);
            }
        }
        return result;
    }

    /**
     * Returns a List with all the distinct values of the
     * passed in List, compared using equals().
     *
     * @param pList
     */
    public static List collectDistinct(List pList) {
        if (pList == null) {
            return null;
        }
        List result = new Vector();
        for (int i = 0; i < pList.size(); i++) {
            Object listObject = pList.get(i);
            int pos = find(result, listObject);
            if (pos < 0) {
                result.add(listObject);
            }

        }
        return result;
    }

    /**
     * Returns a list of objects where the property value on each object
     * matches one of the provided matching values
     *
     * @param pList
     * @param pInvalues
     * @param pProperty
     */
    public static List findAll(List pList, List pInvalues, String pProperty) {
        if (pList == null || pInvalues == null || pProperty == null) {
            return null;
        }
        List result = new Vector();
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);
            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (find(pInvalues, testValue) >= 0) {
                result.add(testObject);
            }
        }
        return result;
    }

    public static Object findClass(List pList, String pClassName) {
        if (pList == null || !StringHelper.exists(pClassName)) {
            return null;
        }

        for (int i = 0; i < pList.size(); i++) {
            Object object = pList.get(i);

            String currentClassName = StringHelper.getClassNameFor(object.getClass());
            if (currentClassName.equals(pClassName)) {
                return object;
            }
        }
        return null;
    }

    public static int find(List pList, Object pInObject) {
        if (pList == null) {
            return -1;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            if (testObject == null) {
                if (pInObject == null) {
                    //found it!
                    return i;
                }
            } else {
                if (pInObject != null && pInObject.equals(testObject)) {
                    //found it!
                    return i;
                }
            }
        }
        return -1;
    }

    public static Object find(List pList, String pProperty, Object pInvalue) {
        if (pList == null || pInvalue == null || pProperty == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (testValue != null && testValue.equals(pInvalue)) {
                //found it!
                return testObject;
            }
        }
        return null;
    }

    public static Object findStartingWith(List pList, String pProperty, String pInvalue) {
        if (pList == null || pInvalue == null || pProperty == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (testValue != null && testValue.toString().startsWith(pInvalue)) {
                //found it!
                return testObject;
            }
        }
        return null;
    }

    public static Object findContainsPattern(List pList, String pProperty, String pInvalue) {
        if (pList == null || pInvalue == null || pProperty == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (testValue != null && testValue.toString().indexOf(pInvalue) >= 0) {
                //found it!
                return testObject;
            }
        }
        return null;
    }

    public static List findAllContainingPattern(List pList, String pProperty, String pInvalue) {
        List result = new Vector();
        if (pList == null || pInvalue == null || pProperty == null) {
            return result;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (testValue != null && testValue.toString().indexOf(pInvalue) >= 0) {
                //found it!
                result.add(testObject);
            }
        }
        return result;
    }

    public static int findIndex(List pList, String pProperty, Object pInvalue) {
        if (pList == null || pProperty == null) {
            return -1;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (pInvalue == testValue) {
                //found it!
                return i;
            }
            if (pInvalue != null && testValue != null) {
                if (testValue.equals(pInvalue)) {
                    //found it!
                    return i;
                }
            }
        }
        return -1;
    }

    public static List findAll(List pList, String pProperty, Object pInvalue) {
        List foundObjects = new Vector();
        if (pList == null || pProperty == null) {
            return foundObjects;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);
            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (pInvalue == testValue) {
                //found it!
                foundObjects.add(testObject);
                continue;
            }

            if (pInvalue != null && testValue != null) {
                if (testValue.equals(pInvalue)) {
                    //found it!
                    foundObjects.add(testObject);
                }
            }
        }
        return foundObjects;
    }

    /**
     * Performs a findAll matching the contents of pList1 with pList2
     * values using the matching property. Effectively, it returns the
     * cross product of lists 1 and 2 where the equals matches the properly.
     * 
     * ex: pList1 contains a set of assets, asset.customer_id being the property
     *     to match on
     *     pList2 contains a set of customers, customer.customer_id being the property
     * The resulting list would contain a list of assets associated with those customers.
     * 
     * @param pList1 The list to search through
     * @param pProperty1 The property to match on exclusively from pList1's objects
     * @param pList2 The list that provides the pInvalue for the search
     * @param pProperty2 The property to extract from pList2 objects required to perform
     *                   pList1 searches.
     * @return A list of matching objects from pList1
     */
    public static List findAll(List pList1, String pProperty1, List pList2,
            String pProperty2) {
        List foundObjects = new Vector();
        if (pList1 == null || pProperty1 == null || pList2 == null ||
                pProperty2 == null) {
            return foundObjects;
        }

        for (int i = 0; i < pList2.size(); i++) {
            Object value2 = pList2.get(i);
            Object property2Value = ReflectionHelper.getCompoundProperty(value2,
                    pProperty2);
            List results = findAll(pList1, pProperty1, property2Value);
            foundObjects.addAll(results);
        }
        return foundObjects;
    }
    
    /**
     * Perfoms a find of objects from pList1 that are not matched by any object in pList2
     * @param pList1
     * @param pProperty1
     * @param pList2
     * @param pProperty2
     */
    public static List findMissing(List pList1, String pProperty1, List pList2,
    	    String pProperty2) {
    	    List missingObjects = new Vector();
    	    if (pList1 == null || pProperty1 == null || pList2 == null ||
    	            pProperty2 == null) {
    	        return missingObjects;
    	    }
    	    missingObjects.addAll(pList1);
    	    
    	    for (int i = 0; i < pList2.size(); i++) {
    	        Object value2 = pList2.get(i);
    	        Object property2Value = ReflectionHelper.getCompoundProperty(value2,
    	                pProperty2);
    	        if (property2Value != null){
    	            removeAll(missingObjects, pProperty1, property2Value);
    	        }
    	    }
    	    return missingObjects;
    	}

    public static Object find(List pList, List pProperties, List pInvalues) {
        //sanity check
        if (pList == null || !exists(pProperties) || !exists(pInvalues)) {
            return null;
        }
        //these need to be both the same size
        if (pProperties.size() != pInvalues.size()) {
            return null;
        }

        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            //loop through all the value and test if any
            //do not match
            boolean match = true;
            int j = 0;
            while (match && j < pProperties.size()) {
                Object testValue = ReflectionHelper.getCompoundProperty(testObject,
                        (String) pProperties.get(j));
                match = testValue != null && testValue.equals(pInvalues.get(j));
                j++;
            }
            if (match) {
                //ta da!
                return testObject;
            }
        }
        return null;
    }

    /**
     * This method checks the list of Objects. The Objects are asked for their
     *  pProperty1 value, then checks if pProperty2 value equals pInValue2,
     *  and finds the first Object that matches this criteria, when pInValue2
     *  matches the value of pObject.pProperty2
     *
     * @param pList
     * @param pProperty1
     * @param pProperty2
     * @param pInValue2
     */
    public static Object findFirstProperty(List pList, String pProperty1, String pProperty2, Object pInValue2) {
        if (pList == null || pInValue2 == null || pProperty1 == null || pProperty2 == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object object1 = pList.get(i);
            List objects2 = (List) ReflectionHelper.getProperty(object1, pProperty1);
            Object object2 = find(objects2, pProperty2, pInValue2);
            if (object2 != null) {
                return object1;
            }
        }
        return null;
    }

    /**
     * This method checks the list of Objects. The Objects are asked for their
     *  pProperty1 value, then checks if pProperty2 value equals pInValue2,
     *  and returns the first Object from a pProperty1 list whose
     *  pProperty2 value matches pInValue2
     *
     * @param pList
     * @param pProperty1
     * @param pProperty2
     * @param pInValue2
     */
    public static Object findSecondProperty(List pList, String pProperty1, String pProperty2, Object pInValue2) {
        if (pList == null || pInValue2 == null || pProperty1 == null || pProperty2 == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object object1 = pList.get(i);
            List objects2 = (List) ReflectionHelper.getProperty(object1, pProperty1);
            Object object2 = find(objects2, pProperty2, pInValue2);
            if (object2 != null) {
                return object2;
            }
        }
        return null;
    }

    public static Object findSecondPropertyStartingWith(List pList, String pProperty1, String pProperty2, String pInValue2) {
        if (pList == null || pInValue2 == null || pProperty1 == null || pProperty2 == null) {
            return null;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object object1 = pList.get(i);
            List objects2 = (List) ReflectionHelper.getProperty(object1, pProperty1);
            Object object2 = findStartingWith(objects2, pProperty2, pInValue2);
            if (object2 != null) {
                return object2;
            }
        }
        return null;
    }

    /**
     * This method removes the first instance of the object
     * that matches the parameters.
     *
     *
     * @param pList
     * @param pProperty
     * @param pInvalue
     */
//check for nulls on both sides... that would be a match!
    public static void remove(List pList, String pProperty, Object pInvalue) {
        if (pList == null || pProperty == null) {
            return;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            Object testValue = ReflectionHelper.getCompoundProperty(testObject, pProperty);
            if (pInvalue == null) {
                if (testValue == null) {
                    pList.remove(i);
                    return;
                }
            } else {
                if (testValue != null && testValue.equals(pInvalue)) {
                    pList.remove(i);
                    return;
                }
            }
        }
    }

    public static void removeAll(List pList, String pProperty, Object pInvalue) {
        if (pList == null) {
            return;
        }
        int prevSize;
        int thisSize;
        do {
            prevSize = pList.size();
            remove(pList, pProperty, pInvalue);
            thisSize = pList.size();
        } while (thisSize != prevSize);
    }

    /**
     * This method removes the first instance of the object
     * that matches the parameters.
     *
     *
     * @param pList
     * @param pInvalue
     * @see remove(List pList, String pProperty, Object pInvalue) also
     */
    public static void remove(List pList, Object pInvalue) {
        if (pList == null || pInvalue == null) {
            return;
        }
        for (int i = 0; i < pList.size(); i++) {
            Object testObject = pList.get(i);

            if (testObject != null && testObject.equals(pInvalue)) {
                pList.remove(i);
                return;
            }
        }
    }

    public static void remove(List pList, List pExcluded) {

        if (!exists(pList) || !exists(pExcluded)) {
            return;
        }
        for (int i = 0; i < pExcluded.size(); i++) {
            Object excluded = pExcluded.get(i);
            remove(pList, excluded);
        }
    }

    /**
     * This method removes the first instance of the object
     * that matches the parameters.
     *
     *
     * @param pList
     * @param pExcluded
     * @param pProperty
     * @see remove(List pList, String pProperty, Object pInvalue) also
     */
    public static void remove(List pList, List pExcluded, String pProperty) {

        if (!exists(pList) || !exists(pExcluded) || !StringHelper.exists(pProperty)) {
            return;
        }
        for (int i = 0; i < pExcluded.size(); i++) {
            Object excluded = pExcluded.get(i);
            remove(pList, pProperty, excluded);
        }
    }

    /**
     * Removes all objects contained in the pExcluded list from
     * the pList. Only one object is removed for each object in pExcluded,
     * the objects are compared using the pProperty and pExcludedProperty
     * values.
     *
     *
     * @param pList
     * @param pProperty
     * @param pExcluded
     * @param pExcludedProperty
     * @see remove(List pList, String pProperty, Object pInvalue) also
     */
    public static void remove(List pList, String pProperty, List pExcluded, String pExcludedProperty) {
        if (!exists(pList) || !exists(pExcluded) || !StringHelper.exists(pProperty) || !StringHelper.exists(pExcludedProperty)) {
            return;
        }

        //create simple array of all the property values
        List excludedValues = collectValues(pExcluded, pExcludedProperty);
        remove(pList, excludedValues, pProperty);
    }

    public static boolean exists(Object[] pArray) {
        return (pArray != null && pArray.length > 0);
    }

    public static boolean exists(List pList) {
        return (pList != null && pList.size() > 0);
    }

    /**
     * Converts a generic List or Collection into an array of Objects
     *
     * @param pList Collection or List of Objects
     * @return Object array version of List/Collection
     *         If the List/Collection is null, or empty, empty array is returned
     */
    public static Object[] createArrayFromList(List pList) {
        if (!exists(pList)) {
            return new Object[0];
        }
        Object result[] = new Object[pList.size()];
        //convert elements into result array
        pList.toArray(result);
        return result;
    }

    /**
     * Converts a generic array into a list. If the array is null or empty, an empty
     * ArrayList is returned.
     *
     * @param pArray Object[] that will make up the list
     * @return List containing all elements in array. Never null.
     */
    public static List createListFromArray(Object[] pArray) {
        if (!exists(pArray)) {
            return new ArrayList();
        }
        return Arrays.asList(pArray);
    }

    public static Object[] createArrayFor(Object pParam) {
        Object[] result = new Object[1];
        result[0] = pParam;
        return result;
    }

    public static Object[] createArrayFor(Object pParam1, Object pParam2) {
        Object[] result = new Object[2];
        result[0] = pParam1;
        result[1] = pParam2;
        return result;
    }

    public static Object[] createArrayFor(Object pParam1, Object pParam2, Object pParam3) {
        Object[] result = new Object[3];
        result[0] = pParam1;
        result[1] = pParam2;
        result[2] = pParam3;
        return result;
    }

    public static Object[] createArrayFor(Object pParam1, Object pParam2, Object pParam3, Object pParam4) {
        Object[] result = new Object[4];
        result[0] = pParam1;
        result[1] = pParam2;
        result[2] = pParam3;
        result[3] = pParam4;
        return result;
    }

    public static String print(Object[] pArray) {
        return print(pArray, "", "\n");
    }

    /**
     * Returns a String with number and toString() per line.
     *
     * @param pArray
     * @param pBeginning
     * @param pEnding
     */
    public static String print(Object[] pArray, String pBeginning, String pEnding) {
        if (pArray == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pArray.length; i++) {
            buf.append(pBeginning);
            buf.append(i);
            buf.append(": ");
            buf.append(pArray[i]);
            buf.append(pEnding);
        }
        return buf.toString();
    }

    /**
     * Sorts objects from pList using the toString result from the <code>pProperty</code>
     * associated with the pList objects. Objects whose property is null come first.
     * If the parameters are not acceptable, pList is returned unchanged.
     * 
     * @param pList A List of objects
     * @param pProperty property contained within each list object
     * @return A new list of the objects ordered by pProperty
     */
    public static List sort(List pList, String pProperty) {
        //sanity check
        if (pList == null || pProperty == null) {
            return pList;
        }

        Hashtable valuePairs = new Hashtable();
        List finalList = new Vector();
        //this List is full of Strings associated with the pList objects.
        List valuesAsStrings = new Vector();

        //step 1: place all objects into the valuePairs by their matching
        // String values.
        for (int i = 0; i < pList.size(); i++) {
            Object object = pList.get(i);
            Object value = ReflectionHelper.getCompoundProperty(object,
                    pProperty);
            if (value == null) {
                finalList.add(object);
                continue;
            }
            String valueAsString = value.toString();
            List objects = (List) valuePairs.get(valueAsString);
            if (objects == null) {
                objects = new Vector();
                valuePairs.put(valueAsString, objects);
                //note the new unique value
                valuesAsStrings.add(valueAsString);
            }
            //add the new instance
            objects.add(object);
        }

        //sort all the unique String list objects
        Collections.sort(valuesAsStrings);

        //got a sorted list, use that to add objects in sorted order to
        //finalList
        for (int i = 0; i < valuesAsStrings.size(); i++) {
            String valueAsString = (String) valuesAsStrings.get(i);
            finalList.addAll((List) valuePairs.get(valueAsString));
        }
        return finalList;
    }

    /**
     * Reverses the order of pList. Null or empty/size 1 lists are ignored.
     * This method can safely assumed the pList has been changed.
     * 
     * @param pList
     */
    public static void reverseOrder(List pList) {
        //sanity check
        if (!exists(pList) || pList.size() == 1) {
            return;
        }
        //create a new list to hold all the copies
        Vector temp = new Vector();
        //copy the list, do this because we will need to edit the list
        //during this process
        temp.addAll(pList);

        //empty the pList
        pList.clear();
        //foreach element in the cloned list, put them in reverse
        //order in pList
        for (int i = temp.size() - 1; i >= 0; i--) {
            pList.add(temp.get(i));
        }
    }

    public static Object get(List pList, int pIndex) {
        if (!isValidIndex(pList, pIndex)) {
            return null;
        }
        return pList.get(pIndex);
    }

    public static Object getLast(List pList) {
        if (!exists(pList)) {
            return null;
        }
        return pList.get(pList.size() - 1);
    }

    public static boolean isValidIndex(List pList, int pIndex) {
        return pList != null && pIndex >= 0 && pIndex < pList.size();
    }

    public static List createList(Enumeration pEnumeration) {
        List vector = new Vector();
        if (pEnumeration == null) {
            return vector;
        }
        //should add as the get's called
        while (pEnumeration.hasMoreElements()) {
            vector.add(pEnumeration.nextElement());
        }
        return vector;
    }

    /**
     * Randomly selects the specified number of elements from pList, and returns
     * a new list. Functionally if pList is no larger than pCount then the same
     * list is returned with no changes.
     *
     * @param pList
     * @param pCount
     */
    public static List randomlySelectList(List pList, int pCount) {
        if (pList == null || pList.size() <= pCount) {
            return pList;
        }

        //setup the new list
        List result = new Vector();
        //working copy of the pList items
        List clone = new Vector();
        clone.addAll(pList);

        //generate some random values
        Random random = new Random();
        while (result.size() < pCount) {
            int randomInt = random.nextInt();
            if (randomInt < 0) {
                //shift bits by one to the right to get a non-negative value
                randomInt = randomInt >>> 1;
            }
            //turn the random number into a list index number
            int cloneIndex = (randomInt % clone.size());
            //transfer the selected item over to the result
            result.add(clone.get(cloneIndex));

            //remove that object from the clone
            clone.remove(cloneIndex);
        }

        return result;
    }

    public static List appendUnique(List pList, Object pElement, String pProperty) {
        if (pList == null) {
            pList = new Vector();
        }

        if (pElement == null) {
            return pList;
        }
        Object element = find(pList, pProperty, ReflectionHelper.getCompoundProperty(pElement, pProperty));
        if (element == null) {
            pList.add(pElement);
        }
        return pList;
    }

    public static void swap(List pTarget, int pIndex1, int pIndex2) {
        if (pIndex1 == pIndex2) {
            return;
        }

        if (!isValidIndex(pTarget, pIndex1) || !isValidIndex(pTarget, pIndex2)) {
            return;
        }

        Object object1 = pTarget.get(pIndex1);
        Object object2 = pTarget.get(pIndex2);

        pTarget.remove(pIndex1);
        pTarget.add(pIndex1, object2);

        pTarget.remove(pIndex2);
        pTarget.add(pIndex2, object1);
    }

    /**
     * Returns null if there is no more next objects
     * @param pList
     * @param pObject
     */
    public static Object getNext(List pList, Object pObject) {
        if (!exists(pList)) {
            return null;
        }
        //easy answer
        if (pObject == null) {
            return pList.get(0);
        }
        int newIndex = pList.lastIndexOf(pObject) + 1;
        if (newIndex > 0 && newIndex < pList.size()) {
            return pList.get(newIndex);
        }
        return null;
    }

    /**
     * Creates a shallow copy of the list argument. A null or empty
     * argument gives an empty list.
     * 
     * @param pList
     */
    public static List clone(List pList) {
        List theClone = new Vector();
        if (exists(pList)) {
            theClone.addAll(pList);
        }
        return theClone;
    }

    /**
     * Looks through pOriginalList, and compares the values using pOriginalProperty.
     * It does this using the values found in pTestList using pTestProperty. Items found
     * are stored in pFoundItems, items that did not match items from pTestList are
     * stored in pNotFoundItems.
     * 
     * If pTestList is null then all items are placed in pNotFoundItems list
     * 
     * This method will return silently if there are parameter errors.
     * 
     *
     * @param pOriginalList
     * @param pOriginalProperty
     * @param pTestList
     * @param pTestProperty
     * @param pFoundItems
     * @param pNotFoundItems
     */
    public static void separate(List pOriginalList, String pOriginalProperty, List pTestList,
            String pTestProperty, List pFoundItems, List pNotFoundItems) {
        //sanity check
        if (pOriginalList == null || pOriginalProperty == null ||
                pTestProperty == null || pFoundItems == null ||
                pNotFoundItems == null) return ;
        if (pTestList == null) {
            pNotFoundItems.addAll(pOriginalList);
            return ;
        }
        pFoundItems.addAll(CollectionHelper.findAll(pOriginalList,
                pOriginalProperty, pTestList, pTestProperty));

        pNotFoundItems.addAll(CollectionHelper.findMissing(pOriginalList,
                pOriginalProperty, pTestList, pTestProperty));
    }

    /**
     * Looks for pObject in the pList along the pCompareProperty and returns
     * the element following it. If pObject is null, the first object from
     * the pList is returned. If the pObject is the last element of the pList
     * or is not in the pList then null is returned.
     * 
     * This method assumes that the pObject property values are unique.
     * 
     * If there are any problems with the parameters this method will return null.
     * 
     * @param pList The list to search
     * @param pObject Value must be unique
     * @param pCompareProperty Can never be null
     */
    public static Object getNext(List pList, Object pObject, String pCompareProperty) {
        if (!exists(pList) || !StringHelper.exists(pCompareProperty)) {
            return null;
        }

        //easy pickins
        if (pObject == null) {
            return pList.get(0);
        }
        Object value = ReflectionHelper.getProperty(pObject, pCompareProperty);

        int index = CollectionHelper.findIndex(pList, pCompareProperty, value);

        if (index < 0) {
            return null;
        }
        return CollectionHelper.get(pList, index + 1);
    }

    /**
     * Takes pList and orders it using the comma delimited list pParamList,
     * using toString() values of pProperty.
     * 
     * pProperty is used to fetch values that match pParamList values.
     * pParamList can be any length.
     * 
     * If pParamList contains a wildcard "*", all objects named after the
     * wildcard are placed at the end, and all objects not named in
     * pParamList are placed in between, in no particular order.
     * 
     * If either pList or pParamList are not acceptable, pList is returned.
     * 
     * Example:
     * pParamList  = "A,B,C,D" 
     * pProperty   = "assetId"
     * 
     * Result:
     * List initially contains Objects with assetId values "B,Z,A,M,D,Y"
     * After sorting list would start with "A,B,D", followed by Z, M and Y
     * 
     * Now if pParamList = "*,B,C"
     * 
     * Result:
     * List would contain Z, M, Y, A and D, followed by "B".
     * 
     * @param pList
     * @param pProperty
     * @param pParamList
     */
    public static List order(List pList, String pProperty,
            String pParamList) {

        List parameters = StringHelper.parse(pParamList, ",");
        //is pList ok to deal with?
        if (!CollectionHelper.exists(pList) || !CollectionHelper.exists(parameters)) {

            return pList;
        }
        //create helper table. We can now look up by property value to find
        //the objects sharing that value
        Hashtable helper = new Hashtable();
        for (int i = 0; i < pList.size(); i++) {
            Object object = pList.get(i);
            //create a string version of the property
            String objectProperty = "" + ReflectionHelper.getCompoundProperty(object, pProperty);
            if (!helper.containsKey(objectProperty)) {
                helper.put(objectProperty, new Vector());
            }
            ((List) helper.get(objectProperty)).add(object);
        }

        //now put together the objects in parameter order.
        List firstItems = new Vector();
        List lastItems = new Vector();
        //start adding items to the start list for starters
        List activeItems = firstItems;
        for (int i = 0; i < parameters.size(); i++) {
            String parameter = (String) parameters.get(i);
            if (parameter.equals("*")) {
                //switch active list to last list
                activeItems = lastItems;
                continue;
            }
            Object object = helper.get(parameter);
            if (object != null) {
                activeItems.addAll((List) object);
                helper.remove(parameter);
            }
        }

        //lets stick it all together now shall we
        List output = new Vector();
        output.addAll(firstItems);
        for (Enumeration objects = helper.elements(); objects.hasMoreElements();) {
            output.addAll((List) objects.nextElement());
        }
        output.addAll(lastItems);
        return output;
    }

    public static void put(Hashtable pHashtable, String pKey, Object pValue) {
        if (pHashtable == null || pKey == null || pValue == null) {
            return;
        }
        pHashtable.put(pKey, pValue);
    }

}
