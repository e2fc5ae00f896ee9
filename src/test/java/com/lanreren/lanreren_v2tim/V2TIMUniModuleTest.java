/*
 * Drives the IM module end to end under Robolectric. Each test starts from an initialised SDK with
 * one user logged in, calls module methods with a Calls callback, and reads the code, msg and data
 * that CallBackUniHelp built. Listener tests register a Calls as the kept-alive callback and check
 * which events arrive, and tearDown removes both listeners and uninitialises the SDK so no state
 * carries into the next test. The last test decodes a UserSig made on the device and checks its
 * signature.
 */
package com.lanreren.lanreren_v2tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.zip.InflaterInputStream;
import java.io.ByteArrayInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.lanreren.uniplugin.Calls;

@RunWith(RobolectricTestRunner.class)
public class V2TIMUniModuleTest {
    /**
     * A fresh module per test, since JUnit creates a new instance for every test method.
     */
    private final V2TIMUniModule module = new V2TIMUniModule();
    private final Calls initCalls = new Calls();
    private final Calls events = new Calls();

    @Before
    public void setUp() {
        // Gives the module a Weex instance around a started Activity, as the host would.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // initCalls stays in a field because the first test checks that it received no answer.
        module.initSDK(1400000001, initCalls);
        // Every test begins logged in as alice, and setUp fails on any non-zero code.
        assertEquals(0, code(cb -> module.login("alice", "sig", cb)));
    }

    @After
    public void tearDown() {
        // Null callbacks, because teardown wants no replies and CallBackUniHelp skips them.
        module.removeGroupListener(null);
        module.removeSimpleMsgListener(null);
        module.unInitSDK(null);
    }

    /**
     * Runs one module call with a new Calls and returns its last answer, so the module is expected
     * to answer before the call returns.
     */
    private JSONObject call(Consumer<JSCallback> method) {
        Calls calls = new Calls();
        method.accept(calls);
        return calls.answer();
    }

    private int code(Consumer<JSCallback> method) {
        return call(method).getIntValue("code");
    }

    private String newGroup() {
        // Asks for a group without giving an ID of its own and uses the ID returned in data, so
        // each test works on its own group.
        return call(cb -> module.createGroup("", "room", cb)).getString("data");
    }

    @Test
    public void initSDKDoesNotAnswerAndUnInitSDKStopsTheSdk() {
        assertTrue(initCalls.answers.isEmpty());
        assertEquals(0, code(module::unInitSDK));
        // After unInitSDK the status data is "3", the same value a logout gives, and login is
        // refused with 6013.
        assertEquals("3", call(module::getLoginStatus).getString("data"));
        assertEquals(6013, code(cb -> module.login("alice", "sig", cb)));
    }

    @Test
    public void loginChecksItsArgumentsAndLoginTestSignsOnTheDevice() {
        // An empty sig is refused with 6017.
        assertEquals(6017, code(cb -> module.login("bob", "", cb)));
        // loginTest signs with GenerateTestUserSig and logs the second user in, which getLoginUser
        // then reports.
        assertEquals(0, code(cb -> module.loginTest("bob", 1400000001, "secret", cb)));
        assertEquals("bob", call(module::getLoginUser).getString("data"));
        // An empty secret key gives an empty UserSig, which is refused with the same 6017 as an
        // empty sig.
        assertEquals(6017, code(cb -> module.loginTest("bob", 1400000001, "", cb)));
    }

    @Test
    public void logoutEndsTheLogin() {
        JSONObject status = call(module::getLoginStatus);
        // Status data is a string: "1" while logged in and "3" after logout, with the msg text
        // checked alongside it.
        assertEquals("1", status.getString("data"));
        assertEquals("已登录", status.getString("msg"));
        assertEquals(0, code(module::logout));
        assertEquals("3", call(module::getLoginStatus).getString("data"));
        // With no one logged in, getLoginUser answers code 1 and a second logout gives 6014.
        assertEquals(1, code(module::getLoginUser));
        assertEquals(6014, code(module::logout));
    }

    @Test
    public void selfInfoReachesTheMessagesOfThisUser() {
        module.addSimpleMsgListener(events);
        String group = newGroup();
        // setSelfInfo2 sets the nickname and face URL, then setSelfInfo changes only the nickname;
        // the event shows the new nickname with the earlier face URL kept.
        assertEquals(0, code(cb -> module.setSelfInfo2("Alice", "https://a/p.png", cb)));
        assertEquals(0, code(cb -> module.setSelfInfo("Ali", cb)));
        // Null callback, because only the listener event is read.
        module.sendGroupTextMessage("hi", group, null);
        assertEquals("Ali", events.event().getJSONObject("data").getString("nickName"));
        assertEquals("https://a/p.png", events.event().getJSONObject("data").getString("faceUrl"));
    }

    @Test
    public void groupsKeepTheirMembersAndOnlyTheOwnerDismisses() {
        String group = newGroup();
        // Creating a group with an ID already in use gives 10021.
        assertEquals(10021, code(cb -> module.createGroup(group, "again", cb)));
        // Switches user by logging in again without a logout; the null callback means this result
        // is not read.
        module.login("bob", "sig", null);
        assertEquals(0, code(cb -> module.joinGroup(group, "hello", cb)));
        // Two members are counted: the owner and the user who just joined.
        assertEquals(2, call(cb -> module.getGroupOnlineMemberCount(group, cb)).getIntValue("data"));
        // A member who is not the owner cannot dismiss (10007), and after quitting cannot send
        // (10007).
        assertEquals(10007, code(cb -> module.dismissGroup(group, cb)));
        assertEquals(0, code(cb -> module.quitGroup(group, cb)));
        assertEquals(10007, code(cb -> module.sendGroupTextMessage("hi", group, cb)));
        module.login("alice", "sig", null);
        // Back as the owner, the count is 1 again, the dismiss succeeds, and joining the dismissed
        // group gives 10010.
        assertEquals(1, call(cb -> module.getGroupOnlineMemberCount(group, cb)).getIntValue("data"));
        assertEquals(0, code(cb -> module.dismissGroup(group, cb)));
        assertEquals(10010, code(cb -> module.joinGroup(group, "hello", cb)));
    }

    @Test
    public void groupEventsReachTheKeptAliveCallback() {
        String group = newGroup();
        // Registered after createGroup, so the join, quit and dismiss below are the expected
        // events.
        module.addGroupListener(events);
        module.joinGroup(group, "hello", null);
        assertEquals("onMemberEnter", events.event().getString("msg"));
        // userIDs is a JSON array of IDs; here the joining user is the logged-in alice.
        assertEquals("[\"alice\"]", events.event().getJSONObject("data").getString("userIDs"));
        module.quitGroup(group, null);
        assertEquals("onMemberLeave", events.event().getString("msg"));
        module.dismissGroup(group, null);
        assertEquals("onGroupDismissed", events.event().getString("msg"));
        assertEquals(group, events.event().getJSONObject("data").getString("groupID"));
        // After removal, a create and dismiss of the same ID reach no one, so the count stays at
        // the three events above.
        module.removeGroupListener(null);
        module.createGroup(group, "again", null);
        module.dismissGroup(group, null);
        assertEquals(3, events.events.size());
    }

    @Test
    public void sentMessagesComeBackAndReachTheMessageListener() {
        String group = newGroup();
        module.addSimpleMsgListener(events);
        // The send answer carries the new message ID, which must match the msgID of the event the
        // sender itself receives.
        JSONObject sent = call(cb -> module.sendGroupTextMessage("hi", group, cb));
        assertEquals(0, sent.getIntValue("code"));
        JSONObject received = events.event().getJSONObject("data");
        assertEquals(sent.getString("data"), received.getString("msgID"));
        assertEquals("hi", received.getString("text"));
        assertEquals("alice", received.getString("userID"));

        // Custom data with a non-ASCII character round-trips through UTF-8 into the text field.
        assertEquals(0, code(cb -> module.sendGroupCustomMessage("{\"gift\":\"花\"}", group, cb)));
        assertEquals("onRecvGroupCustomMessage", events.event().getString("msg"));
        assertEquals("{\"gift\":\"花\"}", events.event().getJSONObject("data").getString("text"));

        Calls removed = new Calls();
        // removeSimpleMsgListener replies through invokeAndKeepAlive, so its code 0 is read from
        // events, not from answers.
        module.removeSimpleMsgListener(removed);
        assertEquals(0, removed.event().getIntValue("code"));
        module.sendGroupTextMessage("gone", group, null);
        // Two events: the text message and the custom message; the message sent after removal
        // reached no one.
        assertEquals(2, events.events.size());
        module.removeSimpleMsgListener(removed);
        // A second remove, with no listener left, still replies, which gives removed two events.
        assertEquals(2, removed.events.size());
    }

    @Test
    public void loggingInAgainUnregistersTheMessageListener() {
        String group = newGroup();
        Calls old = new Calls();
        module.addSimpleMsgListener(old);
        // Logging in again drops the listener registered before it; loginTest does the same, and
        // then events is added once more.
        module.login("alice", "sig", null);
        module.addSimpleMsgListener(events);
        module.loginTest("alice", 1400000001, "secret", null);
        module.addSimpleMsgListener(events);
        module.sendGroupTextMessage("hi", group, null);
        assertTrue(old.events.isEmpty());
        // Exactly one event, so old was unregistered and events did not stay registered twice.
        assertEquals(1, events.events.size());
    }

    @Test
    public void testUserSigIsSignedWithTheSecretKey() throws Exception {
        String userSig = GenerateTestUserSig.genTestUserSig(1400000001, "alice", "secret");
        // Undoes the character swap of genTestUserSig before standard Base64 decoding, then
        // inflates the result back to JSON.
        byte[] zipped = Base64.decode(userSig.replace('*', '+').replace('-', '/').replace('_', '='), Base64.DEFAULT);
        byte[] json = new InflaterInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
        JSONObject sig = JSON.parseObject(new String(json, StandardCharsets.UTF_8));
        assertEquals("2.0", sig.getString("TLS.ver"));
        assertEquals("alice", sig.getString("TLS.identifier"));
        assertEquals(1400000001L, sig.getLongValue("TLS.sdkappid"));
        assertEquals(604800, sig.getIntValue("TLS.expire"));
        long time = sig.getLongValue("TLS.time");
        // TLS.time must be within 60 seconds of now, which allows for a slow test run.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Rebuilds the signed text by hand with the decoded time; equal HMACs show that the key
        // and the field order match.
        String content = "TLS.identifier:alice\nTLS.sdkappid:1400000001\nTLS.time:" + time + "\nTLS.expire:604800\n";
        assertEquals(Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP),
                sig.getString("TLS.sig"));
    }
}
