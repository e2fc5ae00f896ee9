/*
 * Forwards received group text and custom messages to JS as kept-alive events. Both go through one
 * builder that adds the sender's ID, nickname and face URL, so JS reads custom data from the same
 * text field as plain text.
 */
package com.lanreren.lanreren_v2tim;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;

import java.nio.charset.StandardCharsets;

/**
 * Received group messages reach JS on the kept-alive callback; custom data is decoded as UTF-8,
 * as sendGroupCustomMessage encodes it.
 */
public class V2TIMSimpleMsgListeners extends V2TIMSimpleMsgListener {
    private final CallBackUniHelp callBackUniHelp;

    public V2TIMSimpleMsgListeners(JSCallback callback) {
        callBackUniHelp = new CallBackUniHelp(callback);
    }

    @Override
    public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
        callbackUnis("onRecvGroupTextMessage", msgID, groupID, sender, text);
    }

    @Override
    public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
        // The custom bytes become a string before the shared builder; the test sends JSON text
        // that holds a non-ASCII character and reads it back unchanged.
        callbackUnis("onRecvGroupCustomMessage", msgID, groupID, sender, new String(customData, StandardCharsets.UTF_8));
    }

    /**
     * The event name goes into msg, so JS tells text messages from custom messages by msg, not by
     * a field inside data.
     */
    private void callbackUnis(String event, String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
        JSONObject data = new JSONObject();
        data.put("msgID", msgID);
        data.put("groupID", groupID);
        data.put("userID", sender.getUserID());
        data.put("nickName", sender.getNickName());
        data.put("faceUrl", sender.getFaceUrl());
        data.put("text", text);
        callBackUniHelp.callbackUnis(0, event, data);
    }
}
