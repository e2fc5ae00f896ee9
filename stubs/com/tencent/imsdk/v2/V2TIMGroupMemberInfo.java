// Stand-in for the Tencent IM SDK (see V2TIMManager).
package com.tencent.imsdk.v2;

/**
 * Offers fewer getters than the SDK class.
 */
public class V2TIMGroupMemberInfo {
    final String userID;
    String nickName;
    String faceUrl;

    V2TIMGroupMemberInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
