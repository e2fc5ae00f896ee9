/*
 * Turns SDK group events into kept-alive JS events. Each overridden handler funnels into one
 * private builder that reduces member objects to their user IDs, so JS gets the same data shape
 * whatever the event.
 */
package com.lanreren.lanreren_v2tim;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.Collections;
import java.util.List;

/**
 * Group events reach JS on the kept-alive callback: msg names the event, data holds the group ID
 * and the user IDs.
 */
public class V2TIMGroupListenerCallbacks extends V2TIMGroupListener {
    private final CallBackUniHelp callBackUniHelp;

    public V2TIMGroupListenerCallbacks(JSCallback callback) {
        callBackUniHelp = new CallBackUniHelp(callback);
    }

    @Override
    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
        callbackUnis("onMemberEnter", groupID, memberList);
    }

    @Override
    public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
        // Events about a single member wrap it in a one-item list so that all three events share
        // the list-based builder; for a dismissal the list holds the operator, not a leaving
        // member.
        callbackUnis("onMemberLeave", groupID, Collections.singletonList(member));
    }

    @Override
    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
        callbackUnis("onGroupDismissed", groupID, Collections.singletonList(opUser));
    }

    /**
     * Only user IDs cross to JS; with one member u1 the data is {groupID, userIDs: ["u1"]}, which
     * is the shape the group-event test checks.
     */
    private void callbackUnis(String event, String groupID, List<V2TIMGroupMemberInfo> members) {
        JSONArray userIDs = new JSONArray();
        for (V2TIMGroupMemberInfo member : members) {
            userIDs.add(member.getUserID());
        }
        JSONObject data = new JSONObject();
        data.put("groupID", groupID);
        data.put("userIDs", userIDs);
        callBackUniHelp.callbackUnis(0, event, data);
    }
}
