// Stand-in for the Tencent IM SDK (see V2TIMManager).
package com.tencent.imsdk.v2;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** Everyone in the group counts as online: the stand-in has no presence of its own. */
    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        V2TIMManager.Group group = V2TIMManager.getInstance().group(groupID, callback);
        if (group != null) {
            callback.onSuccess(group.members.size());
        }
    }
}
