/*
 * Serializable form activity: text settings default to empty strings and the element list to an
 * empty list, so a new instance needs no null checks.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单活动
 */
public class CreationFormEntity implements Serializable {
    public String isPreview = "";
    public String promotionId36 = "";
    public String templateId = "";
    public String title = "";
    public String templateTitle = "";
    public String bgColor = "";
    public String bg2Color = "";
    public String bg2Image = "";
    public String bgOpacity = "";
    public List<CommonElementListEntity> formElementList = new ArrayList<>();
}
