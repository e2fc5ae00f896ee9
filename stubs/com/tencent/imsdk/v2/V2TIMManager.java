// Stand-in for the Tencent IM SDK and its server: a small working in-memory replacement with the
// SDK's class names, signatures and error codes. One process stands for every client: the server's
// users and groups are shared, one user is logged in at a time, and listeners hear their own
// user's events too. Callbacks run at once on the calling thread. A UserSig's signature is not
// checked (that is the sign-in service's part).
package com.tencent.imsdk.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SVR_GROUP_PERMISSION_DENY = 10007;
    static final int ERR_SVR_GROUP_NOT_FOUND = 10010;
    static final int ERR_SVR_GROUP_GROUPID_IN_USED = 10021;

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMGroupManager sGroupManager = new V2TIMGroupManager();

    static class Group {
        final String owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String owner) {
            this.owner = owner;
            members.add(owner);
        }
    }

    // The server's state.
    private final Map<String, V2TIMGroupMemberInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private int seq;

    private boolean initialized;
    private String loginUser;
    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return sGroupManager;
    }

    /**
     * This stub ignores the context, app ID and config and always returns true; the SDK
     * initialises against the given app ID and can return false.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        initialized = true;
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else {
            loginUser = userID;
            if (!users.containsKey(userID)) {
                users.put(userID, new V2TIMGroupMemberInfo(userID));
            }
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        if (self(callback) != null) {
            loginUser = null;
            callback.onSuccess();
        }
    }

    public String getLoginUser() {
        return loginUser;
    }

    /**
     * Login here finishes inside the call, so this never gives V2TIM_STATUS_LOGINING, which the
     * SDK reports while a login is under way.
     */
    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        V2TIMGroupMemberInfo self = self(callback);
        if (self != null) {
            if (info.nickName != null) self.nickName = info.nickName;
            if (info.faceUrl != null) self.faceUrl = info.faceUrl;
            callback.onSuccess();
        }
    }

    /**
     * groupType is never kept, so every group here follows the same rules, while in the SDK the
     * type sets a group's rules, such as who may join it.
     */
    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        if (self(callback) == null) {
            return;
        }
        String id = TextUtils.isEmpty(groupID) ? "@TGS#" + (++seq) : groupID;
        if (groups.containsKey(id)) {
            fail(callback, ERR_SVR_GROUP_GROUPID_IN_USED, "group id is used");
            return;
        }
        groups.put(id, new Group(loginUser));
        callback.onSuccess(id);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        Group group = group(groupID, callback);
        if (group != null) {
            group.members.add(loginUser);
            for (V2TIMGroupListener listener : groupListeners) {
                listener.onMemberEnter(groupID, Collections.singletonList(users.get(loginUser)));
            }
            callback.onSuccess();
        }
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        Group group = group(groupID, callback);
        if (group != null) {
            group.members.remove(loginUser);
            for (V2TIMGroupListener listener : groupListeners) {
                listener.onMemberLeave(groupID, users.get(loginUser));
            }
            callback.onSuccess();
        }
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        Group group = group(groupID, callback);
        if (group == null) {
            return;
        }
        if (!group.owner.equals(loginUser)) {
            fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "only the group owner may dismiss the group");
            return;
        }
        groups.remove(groupID);
        for (V2TIMGroupListener listener : groupListeners) {
            listener.onGroupDismissed(groupID, users.get(loginUser));
        }
        callback.onSuccess();
    }

    /**
     * priority is ignored here, as in sendGroupCustomMessage; the SDK uses it to decide which
     * messages to keep when a group sends more than can be delivered.
     */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, text, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, null, customData, callback);
    }

    private String send(String groupID, String text, byte[] customData, V2TIMValueCallback<V2TIMMessage> callback) {
        Group group = group(groupID, callback);
        if (group == null) {
            return null;
        }
        if (!group.members.contains(loginUser)) {
            fail(callback, ERR_SVR_GROUP_PERMISSION_DENY, "not a group member");
            return null;
        }
        String msgID = "msg-" + (++seq);
        V2TIMGroupMemberInfo sender = users.get(loginUser);
        for (V2TIMSimpleMsgListener listener : simpleMsgListeners) {
            if (text != null) {
                listener.onRecvGroupTextMessage(msgID, groupID, sender, text);
            } else {
                listener.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }
        }
        callback.onSuccess(new V2TIMMessage(msgID));
        return msgID;
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    /** The logged-in user, or null after reporting that nobody is logged in. */
    private V2TIMGroupMemberInfo self(Object callback) {
        if (loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        return users.get(loginUser);
    }

    /** The group, or null after reporting why the call can't go on. */
    Group group(String groupID, Object callback) {
        if (self(callback) == null) {
            return null;
        }
        Group group = groups.get(groupID);
        if (group == null) {
            fail(callback, ERR_SVR_GROUP_NOT_FOUND, "group not found: " + groupID);
        }
        return group;
    }

    private static void fail(Object callback, int code, String desc) {
        if (callback instanceof V2TIMCallback) {
            ((V2TIMCallback) callback).onError(code, desc);
        } else {
            ((V2TIMValueCallback<?>) callback).onError(code, desc);
        }
    }
}
