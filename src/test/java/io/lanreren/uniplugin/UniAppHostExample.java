/*
 * Drives V2TIMUniModule through IM calls from setup to logout, then TXLiveRTCV2UniComponent
 * through a push and a granted permission request. Every answer reaches standard output through
 * callbacks built by print, each tagged with its method. Nothing is asserted, so the test fails
 * only when a call throws, and its real result is the printed lines.
 */
package io.lanreren.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lanreren.lanreren_v2tim.V2TIMUniModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * The start: does the uni-app runtime's part, with Robolectric as the Android host. It creates the
 * module and the component, answers the component's permission request as the host does when the
 * user allows, calls JS methods as a page would and prints every payload that comes back.
 * Run it with: mvn -B test -Dtest=UniAppHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    /**
     * Each callback carries its method name, so the printed lines show which call answered.
     * Payloads sent through invokeAndKeepAlive are marked apart, because the runtime keeps such a
     * callback for later calls.
     */
    private static JSCallback print(String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(method + " (kept alive) -> " + data);
            }
        };
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it serves as a live
        // Context and as the activity that records permission requests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        V2TIMUniModule im = new V2TIMUniModule();
        // Set by hand, as the runtime would set it on the module, because no runtime is present
        // here.
        im.mWXSDKInstance = new WXSDKInstance(activity);
        im.initSDK(1400000001, print("initSDK"));
        im.loginTest("alice", 1400000001, "secret", print("loginTest"));
        im.setSelfInfo("Alice", print("setSelfInfo"));
        im.getLoginStatus(print("getLoginStatus"));
        im.addGroupListener(print("addGroupListener"));
        im.addSimpleMsgListener(print("addSimpleMsgListener"));
        // The group calls all name room1, and dismissGroup comes after the others because each of
        // them needs the group to still exist.
        im.createGroup("room1", "Room 1", print("createGroup"));
        im.joinGroup("room1", "hi", print("joinGroup"));
        im.sendGroupTextMessage("hello", "room1", print("sendGroupTextMessage"));
        im.getGroupOnlineMemberCount("room1", print("getGroupOnlineMemberCount"));
        im.dismissGroup("room1", print("dismissGroup"));
        im.logout(print("logout"));

        TXLiveRTCV2UniComponent live = new TXLiveRTCV2UniComponent(new UniSDKInstance(activity), null, null);
        live.getHostView();
        live.init("1400000001", "secret", "https://licence.example/live", "licence-key");
        live.livePushView("rtmp://live.example/live/alice", print("livePushView"));
        // Grants both permissions on the shadow application, then replays the last request the
        // activity recorded, which livePushView must have made; with no request,
        // getLastRequestedPermission gives null and the next line throws.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, one for each permission
        // granted above.
        live.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        // If the host view has no child, getChildAt(0) gives null and getClass() throws.
        System.out.println("host view shows " + live.getHostView().getChildAt(0).getClass().getSimpleName());
        live.localMusicFiles(print("localMusicFiles"));
        // Called last, as the host does when the page's activity goes away.
        live.onActivityDestroy();
    }
}
