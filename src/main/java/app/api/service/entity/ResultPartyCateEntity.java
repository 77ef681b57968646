/*
 * Serializable category tree node whose child_list holds nested nodes of the same type. isChoose
 * and isExpand are String flags starting at "0".
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultPartyCateEntity implements Serializable {

    public String category_id = "";
    public String name = "";
    public String image = "";
    public List<ResultPartyCateEntity> child_list = new ArrayList<>();
    public String isChoose = "0";
    public String isExpand = "0";
}
