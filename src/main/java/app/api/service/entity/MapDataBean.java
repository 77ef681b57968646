/*
 * Holds a map point as latitude and longitude doubles plus an address string.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 地图数据
 */
public class MapDataBean implements Serializable {
    /**
     * Both coordinates stay 0.0 until their setters are called.
     */
    private double latitude;
    private double longitude;
    /**
     * Address can only be written here, because no getter exposes it.
     */
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
