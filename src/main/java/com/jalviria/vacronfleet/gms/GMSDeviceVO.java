/*
 * Plain mutable holder for one device's fields, with empty or zero defaults.
 */
package com.jalviria.vacronfleet.gms;

class GMSDeviceVO {
	public String deviceid = "";
	public String vehicleid = "";
	public String chmask = "";
	public int status = 0;
	public long updatetime = 0;
	public String gps = "";
	public double timezone = 0;
}
