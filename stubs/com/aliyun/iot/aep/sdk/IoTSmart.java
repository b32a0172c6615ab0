// Stand-in for the Aliyun IoT SDK's IoTSmart (not served by any registry here): the language and
// the chosen country/region. Showing the country list picks the first entry, as a user would.
package com.aliyun.iot.aep.sdk;

public class IoTSmart {
    private static Country country;

    public static class Country {
        public String areaName;
        public String domainAbbreviation;
    }

    public interface ICountrySelectCallBack {
        void onCountrySelect(Country country);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }

    public static String getLanguage() {
        return "en-US";
    }

    public static Country getCountry() {
        return country;
    }

    public static void showCountryList(ICountrySelectCallBack callBack) {
        Country c = new Country();
        c.areaName = "Singapore";
        c.domainAbbreviation = "SG";
        callBack.onCountrySelect(c);
    }

    public static void setCountry(Country c, ICountrySetCallBack callBack) {
        country = c;
        callBack.onCountrySet(true);
    }
}
