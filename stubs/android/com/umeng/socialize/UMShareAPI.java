// Stand-in for the Umeng share SDK (not served on Maven Central): the members the app calls.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The stand-in shares through the system chooser, which sends no result back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
