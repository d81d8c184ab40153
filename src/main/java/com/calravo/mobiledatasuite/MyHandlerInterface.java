/*
 * Callback interface through which a caller receives a single string value.
 */
package com.calravo.mobiledatasuite;

interface MyHandlerInterface {
    public void onHandle(String value);
}
