/*
 * Holds one public string constant, DEVELOPER_KEY, for other code to read.
 */
package com.zendetec.aim.ui.youtube;

public class YouTubeDeveloperKey {
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
}
