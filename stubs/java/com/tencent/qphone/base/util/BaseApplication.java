package com.tencent.qphone.base.util;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the application of the maker's base SDK (com.tencent.qphone.base.util), which cannot be had: the host's running application. */
public class BaseApplication {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
