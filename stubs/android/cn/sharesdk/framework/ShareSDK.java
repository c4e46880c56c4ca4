package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social-share SDK: initSDK only records the context; nothing is shared.
 */
public class ShareSDK {

    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }
}
