/*
 * Serializable holder for app configuration values. Each scalar is kept as a String that defaults
 * to "", and each list starts empty, so an unset field never reads as null.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppConfigFileEntity implements Serializable {

    public String isShowPublishUserInfo = "";
    public String infoFormsMaxSelectCount = "";
    public String infoTagsMaxSelectCount = "";
    public String infoTagsTimestamp = "";
    public List<ChannelPageServiceEntity> channelPageServiceList = new ArrayList<>();
    public String policyShow = "";
    public List<String> whiteList = new ArrayList<>();//返回的是字符串集合
    public String mailAddress = "";
}
