/*
 * Serializable form model for a promotion, holding basic, shop, opening, pricing and template
 * fields plus lists of join options and prizes. Almost every value is a String defaulting to "",
 * so an unfilled field holds empty text rather than null. The exceptions are noted on their own
 * lines.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreationPartyEntity implements Serializable {

    public String isPreview = "";
    public String promotionId36 = "";
    public String templateId = "";
    public String title = "";
    public String carouselImages = "";
    public String startDate = "";
    public String endDate = "";
    public String proDistrictCode = "";
    public String proAddress = "";
    public String isPay = "";
    public String personLimit = "";
    public String proContent = "";
    public String proImages = "";
    public String shopMobile = "";
    public String isShowShopInfo = "";
    public String shopName = "";
    public String shopDistrictCode = "";
    public String shopAddress = "";
    /**
     * The shop coordinates are Strings defaulting to "0", while proLat and proLng below are
     * doubles defaulting to 0.0. Moving a value between the two pairs needs explicit parsing or
     * formatting.
     */
    public String shopLat = "0";
    public double proLat;
    public double proLng;
    public String shopLng = "0";
    public String shopWechat = "";
    public String shopQrCode = "";
    public String shopDesc = "";
    public String shopImages = "";
    public String className = "";
    public String openWay = "";
    public String openDate = "";
    public String openLimit = "";
    /**
     * Like shopLat and shopLng, join starts as "0" instead of "", so a check against "" will not
     * detect an unset value.
     */
    public String join = "0";
    public String isShowContent = "";
    public String isAllowHelp = "";
    public String isAllowShare = "";
    public String price = "";
    public String promotionType="";
    public String priceOriginal = "";
    public String priceGroup = "";
    public String priceSingle = "";
    public String groupSize = "";

    public String templateDesignerHead = "";
    public String templateIsHelp = "";
    public String templatePosterImage = "";
    public String templatePrice = "";
    public String templateShareContent = "";
    public String templateShareUrl = "";
    public String templateTitle = "";

    /**
     * Both lists start empty, never null, unless they are reassigned.
     */
    public List<JoinOptionEntity> propertyList = new ArrayList<>();

    public List<PrizeListEntity> prizeList = new ArrayList<>();

}
