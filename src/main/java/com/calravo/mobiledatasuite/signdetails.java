/*
 * Stores one sample of three float coordinates with a millisecond value and returns each as text
 * through Float.toString or Long.toString, so 1.5f becomes "1.5".
 */
package com.calravo.mobiledatasuite;

public class signdetails {
    private float _x;
    private float _y;
    private float _z;
    private long _millis;

    public signdetails(float X, float Y, float Z, long Millis) {
        _x = X;
        _y = Y;
        _z = Z;
        _millis = Millis;
    }

    public String getX() {
        return Float.toString(_x);
    }

    public String getY() {
        return Float.toString(_y);
    }

    public String getZ() {
        return Float.toString(_z);
    }

    public String getMillis() { return Long.toString(_millis); }
}
