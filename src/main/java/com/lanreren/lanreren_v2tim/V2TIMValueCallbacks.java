/*
 * Answers a value-returning SDK call once: success carries the value as data with code 0, and
 * failure goes through the inherited onError with the SDK's code and description.
 */
package com.lanreren.lanreren_v2tim;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Raw on purpose: it hands any value (a new group's ID, an online count) to JS as data.
 */
public class V2TIMValueCallbacks extends CallBackUniHelp implements V2TIMValueCallback {

    public V2TIMValueCallbacks(JSCallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess(Object value) {
        callbackUni(0, "success", value);
    }
}
