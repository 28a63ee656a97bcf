// Stand-in for XUpdate (not served on Maven Central): the members the app calls.
package com.xuexiang.xupdate;

import android.app.Application;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    public static XUpdate get() {
        return INSTANCE;
    }

    /** Nothing to set up: the stand-in only hands files to the installer (_XUpdate). */
    public void init(Application application) {
    }
}
