/*
 * Adapts the SDK's no-value completion callback to JS: success answers once with code 0 and msg
 * success, and failure goes through the inherited onError.
 */
package com.lanreren.lanreren_v2tim;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMCallback;

public class V2TIMCallbacks extends CallBackUniHelp implements V2TIMCallback {

    public V2TIMCallbacks(JSCallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess() {
        callbackUni(0, "success");
    }
}
