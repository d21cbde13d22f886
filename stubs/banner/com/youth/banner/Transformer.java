// Stand-in for com.youth.banner.Transformer (youth banner library): own code written from the
// app's callers; the page animation the app passes to Banner.setBannerAnimation.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /**
     * 默认动画：页面平移，不做其它变化。
     */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
