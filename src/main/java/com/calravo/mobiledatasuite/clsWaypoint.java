/*
 * Holds one route point of an action, with its ID, owning action ID, sequence and
 * longitude/latitude as doubles, and can be Java-serialized.
 */
package com.calravo.mobiledatasuite;

import java.io.Serializable;

public class clsWaypoint implements Serializable
{
    /**
     * Kept constant so serialized waypoints still load after rebuilds, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7160210554600465481L;

    public String ID;
    public String ActionID;
    public int Sequence;
    public double Longitude;
    public double Latitude;
    public clsWaypoint()
    {
        this.Sequence = 0;
        this.Longitude = 0;
        this.Latitude = 0;
        this.ID = "";
        this.ActionID = "";
    }
    public clsWaypoint(int seq, double longitude, double latitude, String PointID, String ActID)
    {
        this.Sequence = seq;
        this.Longitude = longitude;
        this.Latitude = latitude;
        this.ID = PointID;
        this.ActionID = ActID;
    }
}
