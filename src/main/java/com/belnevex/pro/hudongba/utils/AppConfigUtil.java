/*
 * Returns the copywriter text only when a cached app configuration object exists. It returns an
 * empty string when there is no cached configuration or when the copywriter text is null or empty.
 */
package com.belnevex.pro.hudongba.utils;

import app.api.service.entity.AppConfigFileEntity;

import com.belnevex.pro.hudongba.app.MainApplication;

import java.io.Serializable;

public class AppConfigUtil {


    private static AppConfigFileEntity getAppConfig() {
        return (AppConfigFileEntity) CacheHelper.getSerializable(MainApplication.appContext, "", (Serializable) null);
    }

    public static String getAppConfigString() {
        if (getAppConfig() == null) {
            return "";
        }

        return CommonUtils.isNullOrEmpty(CopywriterUtil.getCopywriter("")) ? "" : CopywriterUtil.getCopywriter("");

    }
}
