/*
 * One entry of the promotionTypes list parsed by MarketingListRequest. id is an int, and every
 * text field defaults to "".
 */
package app.api.service.entity;

public class HomeMarketingListEntity {

    public int id;
    public String title="";
    public String content="";
    public String text="";
    public String posterImage="";
    public String imgUrl="";
    public String video="";
}
