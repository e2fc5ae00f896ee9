/*
 * Typed for message sends, so the whole message stays on the Java side and JS gets only its ID;
 * the message test matches that ID against the msgID of the event the sender then receives.
 */
package com.lanreren.lanreren_v2tim;

import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Answers a sent group message with its message ID.
 */
public class V2TIMValueGroupCallbacks extends CallBackUniHelp implements V2TIMValueCallback<V2TIMMessage> {

    public V2TIMValueGroupCallbacks(JSCallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess(V2TIMMessage message) {
        callbackUni(0, "success", message.getMsgID());
    }
}
