// Stand-in for the youth banner 1.4 library (not served on Maven Central): the members the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
