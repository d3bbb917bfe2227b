package com.cybezo.config;

/**
 * Values set once the app starts and read across it. The directories other than cacheRootDir
 * are relative to cacheRootDir; SettingProvider.initConfig fills them in.
 */
public class CybezoConfiguration {
    public static String packageName;
    public static String enterpriseInfo;
    public static String cacheRootDir;
    public static String cacheDir;
    public static String docDir;
    public static String voiceDir;
    public static String downloadTempDir;
    public static String tempDir;
    public static String imageDir;
    public static String logDir;
    public static String downloadDir;
    public static boolean appRunning;
    public static boolean userInfoLoaded;
    /**
     * Cleared while TwoStepVerifyActivity is open.
     */
    public static boolean canShowTwoStepVerify = true;
    public static boolean languageChanged;
}
