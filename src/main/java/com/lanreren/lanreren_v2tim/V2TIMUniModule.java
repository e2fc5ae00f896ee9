/*
 * Bridges the Tencent IM SDK to the uni-app JavaScript side: every method is a JSMethod run on the
 * UI thread that forwards its arguments to the V2TIMManager singleton or its group manager and
 * hands the JS callback to a wrapper that reports the outcome. Results of SDK calls arrive
 * asynchronously through V2TIMCallbacks, V2TIMValueCallbacks or V2TIMValueGroupCallbacks, while a
 * few local queries answer at once through CallBackUniHelp. The group listener and the
 * simple-message listener are kept in fields shared with the base class, so at most one of each is
 * registered at a time. Both login paths drop the message listener, so addSimpleMsgListener has to
 * be called again after each login for messages to keep reaching JS.
 */
package com.lanreren.lanreren_v2tim;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

public class V2TIMUniModule extends BaseUniModule {

    @JSMethod(uiThread = true)
    public void initSDK(int sdkAppId, final JSCallback callback) {
        // Only an Activity context initialises the SDK; in any other context nothing happens and
        // the callback is never called.
        if (mWXSDKInstance.getContext() instanceof Activity){
            V2TIMManager.getInstance().initSDK(mWXSDKInstance.getContext(), sdkAppId, getV2TIMSDKConfig(callback));
        }
    }

    @JSMethod(uiThread = true)
    public void unInitSDK(final JSCallback callback) {
        // Code 0 is reported right after unInitSDK returns, and only when the context is an
        // Activity.
        if (mWXSDKInstance.getContext() instanceof Activity){
            V2TIMManager.getInstance().unInitSDK();
            new CallBackUniHelp(callback).callbackUni(0, ">>>unInitSDK<<<");
        }
    }

    @JSMethod(uiThread = true)
    public void login(String userID, String userSig, final JSCallback callback) {
        //重新实例监听器
        releaseSimpleMsgListener();

        // The login result reaches JS later through the V2TIMCallbacks wrapper, not from this
        // method.
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void loginTest(String userID, long sdkAppId, String secretKey, final JSCallback callback) {
        //重新实例监听器
        releaseSimpleMsgListener();

        // Unlike login, the signature is computed here from the app ID, user ID and secret key
        // that JS passes in.
        String userSig = GenerateTestUserSig.genTestUserSig(sdkAppId,userID,secretKey);
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void logout(final JSCallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void getLoginUser(final JSCallback callback) {
        String loginUserID = V2TIMManager.getInstance().getLoginUser();

        // A null or empty user ID counts as logged out and yields code 1 with no user ID attached.
        if (loginUserID != null && loginUserID.length() > 0) {
            new CallBackUniHelp(callback).callbackUni(0, ">>>getLoginUser<<<", loginUserID);
        } else {
            new CallBackUniHelp(callback).callbackUni(1, ">>>getLoginUser<<<");
        }
    }

    @JSMethod(uiThread = true)
    public void getLoginStatus(final JSCallback callback) {
        int status = V2TIMManager.getInstance().getLoginStatus();
        String statusStr;
        // The status is always reported with code 0, with a label as the message and the raw
        // number as a string; a value outside the three known constants gets the fallback label.
        switch (status) {
            case V2TIMManager.V2TIM_STATUS_LOGINED:
                statusStr = "已登录";
                break;
            case V2TIMManager.V2TIM_STATUS_LOGINING:
                statusStr = "登录中";
                break;
            case V2TIMManager.V2TIM_STATUS_LOGOUT:
                statusStr = "无登录";
                break;
            default:
                statusStr = "无状态";
                break;
        }
        new CallBackUniHelp(callback).callbackUni(0, statusStr, String.valueOf(status));
    }

    @JSMethod(uiThread = true)
    public void setSelfInfo(String nickName, final JSCallback callback) {
        // Only the nickname is set on the new info object; setSelfInfo2 below also sets the avatar
        // URL.
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setNickname(nickName);

        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void setSelfInfo2(String nickName, String avatar, final JSCallback callback) {
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setNickname(nickName);
        v2TIMUserFullInfo.setFaceUrl(avatar);

        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallbacks(callback));
    }

    /**
     * The group type is always "AVChatRoom" whatever the caller wants, and the value callback
     * receives the created group's ID.
     */
    @JSMethod(uiThread = true)
    public void createGroup(String groupId, String groupName, final JSCallback callback) {
        //群的类型 Private Public Work AVChatRoom
        V2TIMManager.getInstance().createGroup("AVChatRoom", groupId, groupName, new V2TIMValueCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void joinGroup(String groupId, String message, final JSCallback callback) {
        V2TIMManager.getInstance().joinGroup(groupId, message, new V2TIMCallbacks(callback));
    }

    /**
     * 主动退出群聊
     */
    @JSMethod(uiThread = true)
    public void quitGroup(String groupId, final JSCallback callback) {
        V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallbacks(callback));
    }

    /**
     * 该方法接口只能是群主才能操作
     */
    @JSMethod(uiThread = true)
    public void dismissGroup(String groupId, final JSCallback callback) {
        V2TIMManager.getInstance().dismissGroup(groupId, new V2TIMCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void addGroupListener(final JSCallback callback) {
        // A second add while one listener is registered is ignored, so the later JS callback is
        // never stored.
        if (mV2TIMGroupListenerCallbacks == null) {
            mV2TIMGroupListenerCallbacks = new V2TIMGroupListenerCallbacks(callback);
            V2TIMManager.getInstance().addGroupListener(mV2TIMGroupListenerCallbacks);
        }
    }

    @JSMethod(uiThread = true)
    public void removeGroupListener(final JSCallback callback) {
        // The callback argument is unused and no result is sent back, whether or not a listener
        // was registered.
        if (mV2TIMGroupListenerCallbacks != null) {
            V2TIMManager.getInstance().removeGroupListener(mV2TIMGroupListenerCallbacks);
            mV2TIMGroupListenerCallbacks = null;
        }
    }

    /**
     * 获取群在线人数
     */
    @JSMethod(uiThread = true)
    public void getGroupOnlineMemberCount(String groupId, final JSCallback callback) {
        V2TIMManager.getGroupManager().getGroupOnlineMemberCount(groupId, new V2TIMValueCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void sendGroupTextMessage(String message, String groupId, final JSCallback callback) {
        // Text and custom group messages both use the same fixed priority value 2.
        V2TIMManager.getInstance().sendGroupTextMessage(message, groupId, 2, new V2TIMValueGroupCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void sendGroupCustomMessage(String message, String groupId, final JSCallback callback) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        V2TIMManager.getInstance().sendGroupCustomMessage(message.getBytes(), groupId, 2, new V2TIMValueGroupCallbacks(callback));
    }

    @JSMethod(uiThread = true)
    public void addSimpleMsgListener(final JSCallback callback) {
        // Only the first callback is kept; further calls do nothing until releaseSimpleMsgListener
        // clears the field.
        if (v2TIMSimpleMsgListeners == null) {
            v2TIMSimpleMsgListeners = new V2TIMSimpleMsgListeners(callback);
            V2TIMManager.getInstance().addSimpleMsgListener(v2TIMSimpleMsgListeners);
        }
    }

    @JSMethod(uiThread = true)
    public void removeSimpleMsgListener(final JSCallback callback) {
        releaseSimpleMsgListener();

        // Code 0 is reported even when no listener was registered.
        new CallBackUniHelp(callback).callbackUnis(0, ">>>removeSimpleMsgListener<<<");
    }

    /**
     * Shared by both login methods and removeSimpleMsgListener; clearing the field lets the next
     * addSimpleMsgListener register a fresh listener.
     */
    private void releaseSimpleMsgListener() {
        if (v2TIMSimpleMsgListeners != null) {
            V2TIMManager.getInstance().removeSimpleMsgListener(v2TIMSimpleMsgListeners);
            v2TIMSimpleMsgListeners = null;
        }
    }

}
