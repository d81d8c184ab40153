/*
 * Plain holder for a profile ID, a device ID, and Boolean success and subscription-active flags,
 * each null until set.
 */
package com.calravo.mobiledatasuite;

public class DeviceRegistrationResponse
{

    public String ProfileID;
    public String DeviceID;
    public Boolean Success;
    public Boolean SubscriptionActive;
}
