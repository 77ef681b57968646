/*
 * Prize entry whose four String fields, including totalNum, all default to "".
 */
package app.api.service.entity;

public class PrizeListEntity {
    public String name = "";
    public String totalNum = "";
    public String image = "";
    public String sendWay = "";
}
