/*
 * Renders objects as indented text by walking their properties through reflection. toString
 * recurses: an object for which ReflectionHelper reports simple or list properties gets a
 * class-name header, then one line per property, with each value rendered one layer deeper. Arrays
 * are expanded element by element, and any other value is appended in its own string form. print
 * applies this to each item of a list, and all output collects in one StringBuffer passed down the
 * recursion.
 */
package com.calravio.misc;

import java.lang.reflect.Array;
import java.util.List;

public class BeanDisplayer
{

    public static String print(List pArray)
    {
        // A null list gives an empty string, and so does an empty list, because the loop then
        // never runs.
        if (pArray == null)
        {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pArray.size(); i++)
        {
            buf.append("\n");
            buf.append(i);
            buf.append(": ************************\n");
            buf.append(BeanDisplayer.toString(pArray.get(i)));
            buf.append("\n");
        }

        return buf.toString();
    }

    public static String toString(Object pObject)
    {
        StringBuffer buf = new StringBuffer();
        BeanDisplayer.toString(pObject, buf, 0);

        return buf.toString();
    }

    public static void toString(Object pObject, StringBuffer pStringBuffer, int pLayers)
    {
        List simpleProperties = ReflectionHelper.getSimplePropertiesFor(pObject);
        List listProperties = ReflectionHelper.getListPropertiesFor(pObject);

        // An object with no simple and no list properties is a leaf. Null and non-array values are
        // appended directly (null appears as "null"), while arrays are expanded.
        if (!CollectionHelper.exists(simpleProperties) && !CollectionHelper.exists(listProperties))
        {
            if (pObject == null || !pObject.getClass().isArray())
            {
                pStringBuffer.append(pObject);

                return;
            }

            int length = Array.getLength(pObject);
            if (length == 0)
            {
                pStringBuffer.append("(Empty Array)");

                return;
            }

            pStringBuffer.append("(Array)");
            for (int i = 0; i < length; i++)
            {
                // Elements after the first are preceded by a comma, and both comma and element are
                // rendered one layer deeper.
                if (i > 0)
                    toString(",", pStringBuffer, pLayers + 1);
                toString(Array.get(pObject, i), pStringBuffer, pLayers + 1);
            }

            return;
        }

        BeanDisplayer.indentOutput(pStringBuffer, pLayers);
        pStringBuffer.append("Classname: ");
        pStringBuffer.append(pObject.getClass().getName());

        BeanDisplayer.indentOutput(pStringBuffer, pLayers + 1);
        pStringBuffer.append("Simple Properties: ");
        pStringBuffer.append(simpleProperties);

        BeanDisplayer.indentOutput(pStringBuffer, pLayers + 1);
        pStringBuffer.append("List Properties: ");
        pStringBuffer.append(listProperties);

        BeanDisplayer.toStringSimpleProperties(simpleProperties, pObject, pStringBuffer, pLayers + 1);
        BeanDisplayer.toStringListProperties(listProperties, pObject, pStringBuffer, pLayers + 1);
    }

    private static void indentOutput(StringBuffer pStringBuffer, int pLayers)
    {
        pStringBuffer.append("\n");
        // Each indent is a newline followed by 2*pLayers+1 spaces, since the loop runs up to and
        // including indents. For example, layer 0 gives one space and layer 2 gives five.
        int indents = pLayers * 2;
        for (int i = 0; i <= indents; i++)
        {
            pStringBuffer.append(" ");
        }
    }

    static public void toStringSimpleProperties(List pProperties, Object pObject, StringBuffer pStringBuffer,
            int pLayers)
    {
        if (pProperties == null)
        {
            return;
        }
        for (int i = 0; i < pProperties.size(); i++)
        {
            String property = (String) pProperties.get(i);

            BeanDisplayer.indentOutput(pStringBuffer, pLayers);
            pStringBuffer.append(property);
            pStringBuffer.append(": ");

            Object object = ReflectionHelper.getPropertyOrException(pObject, property);

            // The property name stays on the current line; its value is rendered at the next
            // layer.
            BeanDisplayer.toString(object, pStringBuffer, pLayers + 1);
        }
    }

    static protected void toStringListProperties(List pProperties, Object pObject, StringBuffer pStringBuffer,
            int pLayers)
    {
        if (pProperties == null)
        {
            return;
        }
        for (int i = 0; i < pProperties.size(); i++)
        {
            String property = (String) pProperties.get(i);
            List objects = (List) ReflectionHelper.getProperty(pObject, property);

            BeanDisplayer.indentOutput(pStringBuffer, pLayers);
            pStringBuffer.append(property);
            pStringBuffer.append(": ");

            // A null or empty list is appended as it is, so the line shows "null" or the list's
            // own empty form.
            if (objects == null || objects.size() == 0)
            {
                pStringBuffer.append(objects);
                continue;
            }

            // Elements are appended one after another at the next layer, with no separator between
            // them.
            for (int j = 0; j < objects.size(); j++)
            {
                Object object = objects.get(j);
                BeanDisplayer.toString(object, pStringBuffer, pLayers + 1);
            }

        }
    }
}
