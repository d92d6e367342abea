// Stand-in for ShareSDK (served by no registry): only what KnowVpActivity calls. Sharing goes
// through Android's own share sheet, so there is no account or key to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }
}
