package com.obsatro.navapp.internals;

/**
 * Marker for data interfaces. Their objects are proxies backed by a JSONObject through
 * DataObjectInvocationHandler.
 */
public interface Data
{
}
