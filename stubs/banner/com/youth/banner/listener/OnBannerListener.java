// Stand-in for com.youth.banner.listener.OnBannerListener (youth banner library): own code written
// from the app's callers; told which page was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
