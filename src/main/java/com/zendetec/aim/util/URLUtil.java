package com.zendetec.aim.util;

import android.content.Context;

import com.zendetec.aim.net.NetConfigurationManager;

/**
 * Util for constructing urls for interacting with the server.
 */
public class URLUtil {

    /**
     * Constructs the url for firmware update.
     *
     * @param version version currently on device
     * @param product product name to update
     * @return firmware update url
     */
    public static String getFirmwareURL(Context context, String version, String product) {

        String versionString;
        String appString;
        String productFromString;

        // The app version sent to the server is fixed text, not read from the build.
        appString = "&app_version=a_1.0.12";
        versionString = "&version=" + version;
        productFromString = "&product=" + product;

        // Every parameter is appended with "&" after the token query string. version and product
        // are inserted as given, without URL encoding.
        return NetConfigurationManager.getFirmwareURL(context)
                + NetConfigurationManager.getTokenQueryString(context)
                + "&ifnewer=t" + appString + versionString + productFromString;
    }

}
