/*
 * Serializable result of picking a point on a map: coordinates, province, city and district codes,
 * address text and the witchOption value, each with a getter and setter.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 地图选点结果
 */
public class EventGaodeLocation implements Serializable {
    /**
     * Coordinates default to 0.0 until set, so a fresh instance looks the same as a point at 0,0.
     */
    private double lat;
    private double lon;
    /**
     * Region codes are strings and stay null until set.
     */
    private String proviceCode;
    private String cityCode;
    private String districtCode;
    /**
     * Both address fields stay null until set.
     */
    private String addressName;
    private String addressDistrict;
    /**
     * An int that stays 0 until setWitchOption is called.
     */
    private int witchOption;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getProviceCode() {
        return proviceCode;
    }

    public void setProviceCode(String proviceCode) {
        this.proviceCode = proviceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressDistrict() {
        return addressDistrict;
    }

    public void setAddressDistrict(String addressDistrict) {
        this.addressDistrict = addressDistrict;
    }

    public int getWitchOption() {
        return witchOption;
    }

    public void setWitchOption(int witchOption) {
        this.witchOption = witchOption;
    }
}
