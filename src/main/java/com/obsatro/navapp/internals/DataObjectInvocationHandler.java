/*
 * Backs dynamic proxies of data interfaces with a JSONObject. invoke sends getter calls to reads
 * from mData under the method's name, and sends setter calls to writes under the matching getter
 * name. toString, equals and hashCode are answered from the JSON content and its "uid". The
 * constructors build or parse the JSON and set the protocol level, and init then checks the class
 * and records "api_level" when the client supports the newer protocol. Under that protocol, nested
 * data objects and collections are stored as nested JSON and wrapped in new handlers and proxies
 * when read. Every proxy from createProxyInstance shares this handler and its mData.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataObjectInvocationHandler implements InvocationHandler
{
    private static final String TAG = "DataObjectInvocationHandler";

    /**
     * Sentinel key passed by the one-value setter. setterForInfoClassGetter rejects it, so
     * attribute setters need an explicit key.
     */
    private static final String NO_KEY = "";

    /**
     * Protocol level. It is either passed in by the caller or read from the JSON through
     * ReflectionUtils.
     */
    private final int mClientApiLevel;

    /**
     * The backing store for all getters and setters. getData hands out this same object, and a
     * nested data object is stored by putting its handler's JSONObject in.
     */
    private final JSONObject mData;

    private final Class<?> mDataClass;

    /**
     * Filled lazily by checkIfMethodExist on its first lookup and reused afterwards.
     */
    private Method[] mMethods = null;

    public DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel)
    {
        this(dataClass, clientApiLevel, null);
    }

    /**
     * The level 0 given here is used only when the string is null. Otherwise the private
     * constructor reads the level from the parsed JSON.
     */
    public DataObjectInvocationHandler(Class<?> dataClass, String dataObjectJsonStr)
    {
        this(dataClass, 0, dataObjectJsonStr);
    }

    public DataObjectInvocationHandler(Class<?> dataClass, JSONObject dataObjectJson)
    {
        // The given object is kept by reference, so later setter calls change the caller's
        // JSONObject.
        mData = dataObjectJson;
        mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(dataObjectJson);
        mDataClass = dataClass;
        init();
    }

    private DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel, String dataObjectJsonStr)
    {
        // A null string yields an empty object at the given level. This is the path the first
        // public constructor takes.
        if (dataObjectJsonStr == null)
        {
            mData = new JSONObject();
            mClientApiLevel = clientApiLevel;
            mDataClass = dataClass;
            init();
            return;
        }

        try
        {
            mData = new JSONObject(dataObjectJsonStr);
            mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
            mDataClass = dataClass;
            init();
        }
        catch (JSONException exc)
        {
            // A parse failure is rethrown without the original exception attached.
            throw new NavAppInternalException("Failed creating JSON from String");
        }
    }

    private void init()
    {
        // init runs after all fields are assigned. It checks for a missing class, then a class
        // that is not a data class, and only then writes the level.
        if (mDataClass == null)
        {
            throw new NavAppInternalException("Data object need to have an associated class");
        }

        if (!ReflectionUtils.isDataClass(mDataClass))
        {
            throw new NavAppInternalException("Data object should be derived from Data class, check ["
                    + mDataClass.getName() + "]");
        }

        // Only clients on the newer protocol get an "api_level" key written into their data.
        if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel))
        {
            try
            {
                mData.put("api_level", mClientApiLevel);
            }
            catch (JSONException e)
            {
                throw new NavAppInternalException("JSONException when trying to add API level", e);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        final String methodName = method.getName();

        if (Log.V)
        {
            Log.v(TAG, "invoke() [" + methodName + "] api[" + mClientApiLevel + "]");
        }

        // The checks run in this order, so an info-class attribute getter is handled before the
        // general getter rule. A name that matches nothing falls through to the exception at the
        // end.
        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName))
        {
            return invokeMethodAttributeGetter(method, methodName, args);
        }

        if (ReflectionUtils.isMethodGetter(methodName))
        {
            return invokeMethodGetter(method, methodName);
        }

        if (methodName.equals("toString"))
        {
            return mData.toString();
        }

        if (methodName.equals("equals"))
        {
            return isSame(args[0]);
        }

        if (methodName.equals("hashCode"))
        {
            // Equal objects share a uid, or have none set and hash to 0.
            return mData.optInt("uid");
        }

        if (ReflectionUtils.isMethodSetter(methodName))
        {
            // The setter name becomes the getter name by replacing its first character, so
            // "setSpeed" is stored as "getSpeed" and read back by that getter.
            final String getMethodName = "g" + methodName.substring(1);
            // One argument is a plain value, and two are a key and a value for an attribute. Any
            // other count is only logged, and the call returns null.
            if (args.length == 1)
            {
                setter(getMethodName, args[0]);
            }
            else if (args.length == 2)
            {
                setter(getMethodName, args[0], args[1]);
            }
            else
            {
                if (Log.E) {
                    Log.e(TAG, "invoke() called with [" + args.length + "] number of arguments");
                }
            }
            return null;
        }

        throw new NavAppInternalException("Can't find implementation for [" + methodName + "]");
    }

    /**
     * Attribute values live in a nested JSONObject stored under the method name and indexed by the
     * String key. The lookup order is the stored value, then the caller's fallback (args[1]), then
     * false or 0 for primitive return types, and otherwise null.
     */
    private Object invokeMethodAttributeGetter(Method method, String methodName, Object[] args)
    {
        final Object key = args[0];
        final Object fallback = args.length == 2 ? args[1] : null;

        if (Log.V)
        {
            Log.v(TAG, "  invokeMethodAttributeGetter() methodName[" + methodName + "] key[" + key
                    + "] fallback[" + fallback + "]");
        }

        if (! String.class.isAssignableFrom(key.getClass()))
        {
            throw new NavAppInternalException("Attribute getter must have String key");
        }

        final String returnTypeName = method.getReturnType().getName();
        final JSONObject valueMap = mData.optJSONObject(methodName);
        if (valueMap != null)
        {
            final Object value = valueMap.opt((String) key);
            // For a boxed Long return type, a stored Integer 5 comes back as Long 5, so the
            // proxy's return conversion does not fail.
            if (value instanceof Number && returnTypeName.equals("java.lang.Long"))
            {
                return ((Number) value).longValue();
            }
            if (value != null)
            {
                return value;
            }
        }

        if (fallback != null)
        {
            return fallback;
        }

        if (ReflectionUtils.isTypeNamePrimitive(returnTypeName))
        {
            final boolean isBoolean = returnTypeName.equals("boolean");
            // A primitive boolean gets FALSE, and every other primitive gets Integer 0.
            return isBoolean ? Boolean.FALSE : 0;
        }

        return null;
    }

    /**
     * Handles float, byte, short, char and boolean here, each with a default when the key is
     * missing. All other return types, including int, long and double, go to
     * invokeMethodGetterNonPrimitive.
     */
    private Object invokeMethodGetter(Method method, String methodName)
    {
        final Class<?> returnType = method.getReturnType();
        final String returnTypeName = returnType.getName();

        if (returnTypeName.equals("float"))
        {
            // The stored value is read as a double and narrowed, so 2.5 gives 2.5f and a missing
            // key gives 0.0f.
            return Double.valueOf(mData.optDouble(methodName, 0.0)).floatValue();
        }
        else if (returnTypeName.equals("byte"))
        {
            // The cast keeps only the low 8 bits, so a stored 300 is returned as 44.
            return (byte) mData.optInt(methodName, 0);
        }
        else if (returnTypeName.equals("short"))
        {
            return (short) mData.optInt(methodName, 0);
        }
        else if (returnTypeName.equals("char"))
        {
            // Returns the first character of the stored text. An empty or missing value gives
            // '\0'.
            final String valueString = mData.optString(methodName, NO_KEY);
            if (valueString != null && valueString.length() > 0)
            {
                return valueString.charAt(0);
            }

            return '\0';
        }
        else if (returnTypeName.equals("boolean"))
        {
            // A stored boolean is returned as is, and a missing key gives FALSE.
            final Object value = mData.opt(methodName);
            return value == null ? Boolean.FALSE : value;
        }

        return invokeMethodGetterNonPrimitive(method, methodName, returnType, returnTypeName);
    }

    private Object invokeMethodGetterNonPrimitive(Method method, String methodName, final Class<?> returnType,
                                                  final String returnTypeName)
    {
        final Object value = mData.opt(methodName);

        // For a missing key, primitive long gives 0L, double gives 0.0, any other primitive gives
        // Integer 0, and object types give null.
        if (value == null)
        {
            if (ReflectionUtils.isTypeNamePrimitive(returnTypeName))
            {
                if (returnTypeName.equals("long"))
                {
                    return 0L;
                }
                if (returnTypeName.equals("double"))
                {
                    return 0.0;
                }
                return 0;
            }
            else
            {
                return null;
            }
        }

        // Only newer-protocol clients get nested data objects and collections rebuilt as proxies.
        // Older clients receive the raw stored value.
        if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel))
        {
            if (ReflectionUtils.isDataClass(returnType))
            {
                return createDataObject(returnType, value);
            }

            if (ReflectionUtils.isCollectionClass(returnType))
            {
                return createCollection(returnType, method, value);
            }
        }

        // Stored numbers are widened to match the getter, so an Integer 7 is returned as 7L for a
        // long getter.
        if (value instanceof Number && returnTypeName.equals("long"))
        {
            return ((Number) value).longValue();
        }
        if (value instanceof Number && returnTypeName.equals("double"))
        {
            return ((Number) value).doubleValue();
        }

        return value;
    }

    /**
     * Only a value that ReflectionUtils treats as JSON becomes a nested proxy. Anything else
     * throws.
     */
    private Object createDataObject(Class<?> dataClass, Object data)
    {
        if (ReflectionUtils.isJsonClass(data.getClass()))
        {
            return new DataObjectInvocationHandler(dataClass, (JSONObject) data).createProxyInstance();
        }

        throw new NavAppInternalException("Class [" + data.getClass().getName() + "] is NOT JSON");
    }

    /**
     * Builds a collection of proxies from a JSON array. The element type comes from the getter's
     * generic return type, so List<Foo> yields one Foo proxy per element.
     */
    private Object createCollection(Class<?> returnType, Method method, Object value)
    {
        Object collection = ReflectionUtils.createCollection(returnType);

        try
        {
            // The array is parsed from the value's text, so both a JSONArray and its string form
            // are accepted.
            final JSONArray valueArray = new JSONArray(value.toString());
            int len = valueArray.length();
            for (int i = 0; i < len; ++i)
            {
                JSONObject dataObject = valueArray.getJSONObject(i);
                Type returnTypeRef = method.getGenericReturnType();
                if (returnTypeRef instanceof ParameterizedType)
                {
                    ParameterizedType returnTypeParameterizedType = (ParameterizedType) returnTypeRef;
                    Type[] typeArguments = returnTypeParameterizedType.getActualTypeArguments();
                    // The type checks run inside the loop, so an empty array returns an empty
                    // collection without checking the element type. Otherwise a non-data element
                    // type or a non-parameterized return type throws.
                    Class<?> innerReturnType = (Class<?>) typeArguments[0];
                    if (ReflectionUtils.isDataClass(innerReturnType))
                    {
                        Object proxy = new DataObjectInvocationHandler(innerReturnType, dataObject)
                                .createProxyInstance();
                        ReflectionUtils.addObjectToCollection(collection, proxy);
                        continue;
                    }
                    throw new NavAppInternalException("Not supported collection [" + innerReturnType.getName()
                            + "]. Only collections of Data objects are supported.");
                }
                throw new NavAppInternalException("Not supported collection [" + method.getName()
                        + "]. Only collections of Data objects are supported.");
            }
        }
        catch (JSONException e)
        {
            // A JSON error is only printed, and the collection is returned holding the elements
            // added before the error.
            e.printStackTrace();
        }

        return collection;
    }

    public void setter(String methodName, Object value)
    {
        setter(methodName, NO_KEY, value);
    }

    /**
     * methodName is a getter name or "uid" or "api_level". It must pass checkIfMethodExist before
     * the call is routed by kind.
     */
    public void setter(String methodName, Object key, Object value)
    {
        if (Log.V)
        {
            Log.v(TAG, "setter() methodName[" + methodName + "] key[" + key + "] value[" + value
                    + "] api[" + mClientApiLevel + "]");
        }

        if (! checkIfMethodExist(methodName))
        {
            throw new NavAppInternalException("Method [" + methodName + "] does not exist in ["
                    + mDataClass.getName() + "]");
        }

        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName))
        {
            setterForInfoClassGetter(methodName, key, value);
        }
        else if (ReflectionUtils.isMethodGetter(methodName))
        {
            setterForMethodGetter(methodName, value);
        }
        else if (methodName.equals("uid"))
        {
            // The value must be an Integer, or the cast throws ClassCastException.
            ReflectionUtils.addUidToDataObject(mData, (Integer) value);
        }
        else if (methodName.equals("api_level"))
        {
            try
            {
                mData.put(methodName, (Integer) value);
            }
            catch (JSONException e)
            {
                throw new NavAppInternalException("JSONException when calling setter[" + methodName
                        + "] arg[" + value + "]", e);
            }
        }
        else
        {
            throw new NavAppInternalException("Should be called with getter name [" + methodName + "]");
        }
    }

    /**
     * Under the newer protocol, a data-object value is stored as its handler's JSONObject so that
     * it nests as JSON. That value must be a proxy backed by this handler class, or the cast
     * fails. Any other value is put as given, and with org.json a null value removes the key, so
     * the getter then returns its default.
     */
    private void setterForMethodGetter(String methodName, Object value)
    {
        try
        {
            // If Data object then set the JSON object as a value
            if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel) && value != null
                    && ReflectionUtils.isDataClass(value.getClass()))
            {
                DataObjectInvocationHandler invocationHandler =
                    (DataObjectInvocationHandler) Proxy.getInvocationHandler(value);
                mData.put(methodName, invocationHandler.getData());
            }
            else
            {
                mData.put(methodName, value);
            }
        }
        catch (JSONException e)
        {
            throw new NavAppInternalException("JSONException when calling setter[" + methodName
                    + "] arg[" + value + "]", e);
        }
    }

    private void setterForInfoClassGetter(String methodName, Object key, Object value)
    {
        // Calls made through the one-value setter arrive here with NO_KEY and are rejected.
        if (NO_KEY.equals(key))
        {
            throw new NavAppInternalException("key for attribute setter is needed for attribute getter");
        }

        // An existing map is reused so that other keys of the same attribute survive. The put on
        // the next lines stores the map when it was newly created.
        JSONObject valueMap = mData.optJSONObject(methodName);
        if (valueMap == null)
        {
            valueMap = new JSONObject();
        }

        if (! String.class.isAssignableFrom(key.getClass()))
        {
            throw new NavAppInternalException("Attribute setter must have String key");
        }

        try
        {
            valueMap.put((String) key, value);
            mData.put(methodName, valueMap);
        }
        catch (JSONException e)
        {
            throw new NavAppInternalException("JSONException when calling attribute setter[" + methodName
                    + "] key[" + key + "] value[" + value + "]", e);
        }
    }

    /**
     * The proxy implements only mDataClass and uses that class's loader. Each call makes a new
     * proxy that shares this handler and its mData.
     */
    public Object createProxyInstance()
    {
        Class<?>[] classes = new Class<?>[1];
        classes[0] = mDataClass;
        return Proxy.newProxyInstance(mDataClass.getClassLoader(), classes, this);
    }

    /**
     * Returns 0 when no uid is stored.
     */
    public int getUid()
    {
        return mData.optInt("uid");
    }

    Class<?> getDataClass()
    {
        return mDataClass;
    }

    JSONObject getData()
    {
        return mData;
    }

    /**
     * "uid" and "api_level" are always accepted. Other names must match a method declared directly
     * on the data class, since getDeclaredMethods excludes inherited ones, or an info-class method
     * when the class is an info class. The list is cached after the first call.
     */
    private boolean checkIfMethodExist(final String methodName)
    {
        if (methodName.equals("uid"))
        {
            return true;
        }

        if (methodName.equals("api_level"))
        {
            return true;
        }

        if (mMethods == null)
        {
            mMethods = mDataClass.getDeclaredMethods();
            if (ReflectionUtils.isInfoClass(mDataClass))
            {
                final List<Method> methods = new ArrayList<Method>();
                methods.addAll(Arrays.asList(mMethods));
                methods.addAll(Arrays.asList(ReflectionUtils.getInfoClassMethods()));
                mMethods = methods.toArray(new Method[methods.size()]);
            }
        }

        for (final Method method : mMethods)
        {
            final String name = method.getName();
            if (methodName.equals(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Another object is equal only if it is a proxy backed by this handler class. When this
     * object's uid is non-zero, the uids decide. When it is zero, the two are compared through
     * compareTwoDataObjects regardless of whether the other object has a uid.
     */
    private boolean isSame(final Object anotherDataObject)
    {
        boolean isSame = false;
        if (anotherDataObject != null && Proxy.isProxyClass(anotherDataObject.getClass()))
        {
            final Class<DataObjectInvocationHandler> thatClass = DataObjectInvocationHandler.class;
            // Only proxies reach here; other objects are never equal.
            final InvocationHandler anotherProxy = Proxy.getInvocationHandler(anotherDataObject);

            if (thatClass.isAssignableFrom(anotherProxy.getClass()))
            {
                final DataObjectInvocationHandler thatObjInvocationHandler = (DataObjectInvocationHandler) anotherProxy;

                // Compare using UID
                final int thisUid = mData.optInt("uid");
                if (thisUid != 0)
                {
                    // Check whether the other information object has a matching UID
                    final int thatUid = thatObjInvocationHandler.mData.optInt("uid");
                    isSame = thisUid == thatUid;
                }
                else
                {
                    // No UIDs set therefore compare manually
                    final Data thisObj = (Data) this.createProxyInstance();
                    final Data anotherObj = (Data) thatObjInvocationHandler.createProxyInstance();
                    isSame = ReflectionUtils.compareTwoDataObjects(thisObj, anotherObj);
                }
            }
        }

        return isSame;
    }
}
