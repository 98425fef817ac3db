// Stand-in for Tencent MMKV (com.tencent:mmkv). The registry serves it, but its native libmmkv
// can't load on this host. Only MMKV.initialize is called (MyApplication): it makes the store's
// root folder under the app's files dir and answers its path, as MMKV does.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String rootDir;

    /**
     * Unlike MMKV, this loads no native library, so making the folder is all it sets up.
     */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }
}
