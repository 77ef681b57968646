/*
 * Home list item that fastjson fills from the adItemList array in HomeAdListRequest. Most strings
 * default to "", but id and dataType start null, the numeric fields start at 0 and both nested
 * lists start empty.
 */
package app.api.service.entity;

import java.util.ArrayList;
import java.util.List;

public class HomeListEnity {
    public String adCode = "";
    public String posterImage = "";
    public String title = "";
    public String appUrl = "";
    public String image = "";
    public String url = "";
    public String isHot = "";
    public String name = "";
    public String adItemId = "";
    public String id;
    public String dataType;
    public String dataId = "";
    public boolean hasNextPage;
    public int sort;
    public int templateCount;
    public int usecount;

    public List<CategorylistEntity> categorylist = new ArrayList<>();
    public List<TaglistEntity> taglist = new ArrayList<>();
}
