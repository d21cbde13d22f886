// Stand-in for com.youth.banner.BannerConfig (youth banner library): own code written from the
// app's callers; the style value the app passes to Banner.setBannerStyle.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
}
