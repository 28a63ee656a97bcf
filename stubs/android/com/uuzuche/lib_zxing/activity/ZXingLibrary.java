// Stand-in for the zxing QR library com.uuzuche.lib_zxing (not served on Maven Central): the members the
// app calls. The camera is a device; image files are decoded for real with zxing core (CodeUtils).
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    /** The library sized its camera viewfinder from the display; the stand-in has no viewfinder. */
    public static void initDisplayOpinion(Context context) {
    }
}
