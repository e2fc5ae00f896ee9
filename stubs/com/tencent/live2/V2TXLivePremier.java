// Stand-in for the Tencent LiteAV SDK's global settings (see V2TXLivePusher). The licence server is
// a stand-in too and refuses every licence, so no pusher may push.
package com.tencent.live2;

import android.content.Context;
import android.util.Log;

public class V2TXLivePremier {
    private static V2TXLiveDef.V2TXLiveLogConfig sLogConfig = new V2TXLiveDef.V2TXLiveLogConfig();

    public static void setLogConfig(V2TXLiveDef.V2TXLiveLogConfig config) {
        sLogConfig = config;
    }

    public static void setLicence(Context context, String url, String key) {
        if (sLogConfig.enableConsole) {
            Log.w("V2TXLivePremier", "licence refused: " + url);
        }
    }

    static boolean isLicenceValid() {
        return false;
    }
}
