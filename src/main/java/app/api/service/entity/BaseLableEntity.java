/*
 * Serializable label data for a listing. The icon lists start empty, isHasCoupon defaults to "0"
 * and every other text field defaults to "", so readers need no null checks.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseLableEntity implements Serializable {

    public List<IconListEntity> iconList = new ArrayList<>();
    public List<String> shopIconList = new ArrayList<>();
    public String isHasCoupon = "0";
    public String highlight = "";
    public String priceWithSign = "";
    public String priceRange = "";
    public String userPlusType="";
    public String plusDiscountPriceRange = "";

}
