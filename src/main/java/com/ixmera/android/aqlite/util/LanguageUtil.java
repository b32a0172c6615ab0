/*
 * Maps the device locale to one of three app language codes, with English as the fallback for
 * everything not recognised as Chinese. getSystemLanguage decides on the country code alone, so a
 * non-Chinese language in a CN or SG locale still yields CN_NEW. getSystemLanguageNew checks for
 * the language "zh" first and uses the country only to tell simplified from traditional.
 */
package com.ixmera.android.aqlite.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * 语系
 */
public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();
    /**
     * 简体中文
     */
    public static final int CN_NEW = 0;
    /**
     * 繁体中文
     */
    public static final int CN_OLD = 1;
    /**
     * 英语
     */
    public static final int ENGLISH = 2;

    /**
     * 获取当前所处的语言环境
     *
     * @param context
     * @return
     */
    public static int getSystemLanguage(Context context) {
        // Used only for logging; the decision below rests on the country of the resource
        // configuration.
        String lang = Locale.getDefault().getLanguage();
        Logger.i(TAG, "language lang = " + lang);
        String country = context.getResources().getConfiguration().locale.getCountry();
        Logger.i(TAG, "language country = " + country);

        // Lowercased suffix match, e.g. "CN" → CN_NEW, "HK" → CN_OLD, "US" or an empty country →
        // ENGLISH.
        if (country.toLowerCase().endsWith("cn")
                || country.toLowerCase().endsWith("sg") || country.toLowerCase().endsWith("chs")) {
            return CN_NEW;
        } else if (country.toLowerCase().endsWith("tw")
                || country.toLowerCase().endsWith("hk") || country.toLowerCase().endsWith("mo") || country.toLowerCase().endsWith("cht")) {
            return CN_OLD;
        } else {
            return ENGLISH;
        }
    }

    /**
     * 获取当前所处的语言环境
     *
     * @param context
     * @return
     */
    public static int getSystemLanguageNew(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        Log.i(TAG, "language lang = " + lang);
        // new Locale("zh").getLanguage() yields "zh"; a Chinese locale with no country falls to
        // CN_NEW.
        if (lang.toLowerCase().equals(new Locale("zh").getLanguage())) {
            if (country.toLowerCase().endsWith("tw")
                    || country.toLowerCase().endsWith("hk") || country.toLowerCase().endsWith("mo") || country.toLowerCase().endsWith("cht")) {
                return CN_OLD;
            } else {
                return CN_NEW;
            }
        } else {
            return ENGLISH;
        }
    }
}
