/*
 * Search result place holding a name, longitude and latitude as doubles, district text and region
 * codes. isFirstOne starts false.
 */
package app.api.service.entity;

public class GaodeSearchEntity{
    public String name;
    public double lon;
    public double lat;
    public String district;
    public String addressCity;
    public String addressDistrict;
    public String districtcode;
    //省份的编号
    public String provincecode;
    //城市的编号
    public String citycode;
    public boolean isFirstOne = false;
}
