/*
 * Holds the version check reply as five public Strings, none of which has a default.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 版本更新
 */
public class VerSionUpdteEnity implements Serializable {
    /**
     * 1:有新版本
     */
    public String hasNewVersion;
    /**
     * 0:可取消 其它:强制更新
     */
    public String appUpgrade;
    /**
     * 安装包地址
     */
    public String appUrl;
    /**
     * Kept as text; nothing in this class parses or compares it.
     */
    public String appVersionMax;
    public String appVersionLog;
}
