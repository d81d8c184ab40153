package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type and name tests used by DataObjectInvocationHandler.
 */
public class ReflectionUtils
{
    /**
     * First client API level that stores nested Data objects as JSON and wraps collections; 0 means
     * no level was given.
     */
    private static final int NEW_PROTOCOL_API_LEVEL = 1;

    private static final List<String> PRIMITIVE_TYPE_NAMES = Arrays.asList("int", "long", "double", "float",
            "boolean", "byte", "short", "char");

    /**
     * The keyed attribute getters that info data types (names ending in "Info") share. Their values
     * live in a JSONObject map stored under the getter's name.
     */
    private interface InfoAttributes
    {
        Long getAttributeLong(String key);
    }

    public static int dataObjectProtocolVersion(JSONObject data)
    {
        return data.optInt("api_level", 0);
    }

    public static boolean clientSupportsNewProtocol(int clientApiLevel)
    {
        return clientApiLevel >= NEW_PROTOCOL_API_LEVEL;
    }

    public static boolean isDataClass(Class<?> c)
    {
        return Data.class.isAssignableFrom(c);
    }

    public static boolean isInfoClass(Class<?> c)
    {
        return isDataClass(c) && c.getSimpleName().endsWith("Info");
    }

    public static Method[] getInfoClassMethods()
    {
        return InfoAttributes.class.getDeclaredMethods();
    }

    public static boolean isMethodInfoClassAttributeGetter(Class<?> c, String methodName)
    {
        if (isInfoClass(c))
        {
            for (Method method : getInfoClassMethods())
            {
                if (method.getName().equals(methodName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMethodGetter(String methodName)
    {
        return methodName.startsWith("get");
    }

    public static boolean isMethodSetter(String methodName)
    {
        return methodName.startsWith("set");
    }

    public static boolean isTypeNamePrimitive(String typeName)
    {
        return PRIMITIVE_TYPE_NAMES.contains(typeName);
    }

    public static boolean isCollectionClass(Class<?> c)
    {
        return Collection.class.isAssignableFrom(c);
    }

    public static boolean isJsonClass(Class<?> c)
    {
        return JSONObject.class.isAssignableFrom(c);
    }

    /**
     * An empty collection that the getter's declared type accepts.
     */
    public static Object createCollection(Class<?> declaredType)
    {
        if (declaredType.isAssignableFrom(ArrayList.class))
        {
            return new ArrayList<Object>();
        }
        if (declaredType.isAssignableFrom(HashSet.class))
        {
            return new HashSet<Object>();
        }
        try
        {
            return declaredType.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new NavAppInternalException("Can't create collection [" + declaredType.getName() + "]", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void addObjectToCollection(Object collection, Object element)
    {
        ((Collection<Object>) collection).add(element);
    }

    public static void addUidToDataObject(JSONObject data, Integer uid)
    {
        try
        {
            data.put("uid", uid);
        }
        catch (JSONException e)
        {
            throw new NavAppInternalException("JSONException when adding uid [" + uid + "]", e);
        }
    }

    /**
     * Same data class and same stored values, "api_level" aside. Reads the handlers directly, since
     * calling equals on a proxy would come back here.
     */
    public static boolean compareTwoDataObjects(Data a, Data b)
    {
        final DataObjectInvocationHandler handlerA = (DataObjectInvocationHandler) Proxy.getInvocationHandler(a);
        final DataObjectInvocationHandler handlerB = (DataObjectInvocationHandler) Proxy.getInvocationHandler(b);
        return handlerA.getDataClass() == handlerB.getDataClass()
                && valuesOf(handlerA.getData()).equals(valuesOf(handlerB.getData()));
    }

    private static Map<String, String> valuesOf(JSONObject data)
    {
        final Map<String, String> values = new HashMap<String, String>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); )
        {
            final String key = keys.next();
            if (!key.equals("api_level"))
            {
                values.put(key, String.valueOf(data.opt(key)));
            }
        }
        return values;
    }
}
