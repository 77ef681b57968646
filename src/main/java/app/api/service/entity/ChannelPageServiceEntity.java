/*
 * One element of AppConfigFileEntity.channelPageServiceList. Its five String fields default to "",
 * so an unfilled entry carries no nulls.
 */
package app.api.service.entity;

import java.io.Serializable;

public class ChannelPageServiceEntity implements Serializable {

    /**
     * 对应 appconfig 的  channelPageServiceList字段
     */
    public String serviceIcon = "";
    public String serviceLink = "";
    public String serviceName = "";
    public String serviceCode = "";
    public String serviceAuth = "";
}
