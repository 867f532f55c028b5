// Stand-in for the MSA OAID SDK's (miit_mdid) JLibrary, which loads the SDK before MdidSdkHelper.InitSdk.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static volatile boolean loaded;

    public static void InitEntry(Context context) {
        loaded = context != null;
    }
}
