package com.jalviria.vacronfleet;

import android.util.Log;

import java.io.Serializable;

/**
 * Serializable holder for one device ID with its GPS longitude, latitude and angle; setGPS
 * replaces all four together and logs the ID, and the getters return the last values set.
 */
public class DataTransferActivity implements Serializable {

    /**
     * Until setGPS runs, the ID is empty and the coordinates are zero.
     */
    private String  deviceID = "";
    private double mLon =  0.0;
    private double mLat =  0.0  ;
    private double vAngle = 0.0;



    public void setGPS(String id, double GPSLon, double GPSLat, double GPSAngle){
        deviceID = id;
        mLon = GPSLon;
        mLat = GPSLat;
        vAngle = GPSAngle;

        Log.i("TAG","DataTransferActivity: "+deviceID);
    }

    public String getDeviceID(){
        return deviceID;
    }

    public double getmLon() {
        return mLon;
    }
    public double getmLat() {
        return mLat;
    }

    public double getAngle() {
        return vAngle;
    }

}
