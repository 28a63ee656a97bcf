// Stand-in for the Umeng share SDK (not served on Maven Central): the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

/** The system share sheet takes text only, so the thumbnail is not sent. */
public class UMImage {
    public UMImage(Context context, String url) {
    }
}
