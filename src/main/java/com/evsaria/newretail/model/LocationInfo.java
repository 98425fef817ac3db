/*
 * Plain holder with public fields and no methods; numbers are 0 and text is null until set.
 */
package com.evsaria.newretail.model;

/**
 * Device position handed to the page as JSON; the field names are what the page reads
 * ("lag" is the latitude).
 */
public class LocationInfo {
    public double lag;
    public double lng;
    public String country;
    public String province;
    public String city;
    public String district;
}
