package com.cybezo.framework;

import android.text.TextUtils;

import com.cybezo.BuildConfig;
import com.cybezo.config.CybezoConfiguration;

/**
 * What this build was made for: the distribution channel and whether it is an enterprise's own
 * build (the manifest's ENTERPRISE_INFO meta-data, read by SettingProvider.initConfig).
 */
public class CustomizedInfo {

    public static boolean isCustomized() {
        return !TextUtils.isEmpty(CybezoConfiguration.enterpriseInfo);
    }

    public static String getChannel() {
        return BuildConfig.FLAVOR;
    }
}
