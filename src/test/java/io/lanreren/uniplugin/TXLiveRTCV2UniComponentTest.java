/*
 * Exercises the live component under Robolectric by reading back what it puts in its host view.
 * shown() names the live view class and lists what each video view reports, left to right, so a
 * test can see which views push, play or show nothing. setUp grants the permissions so views are
 * built at once, except in the permission test, and tearDown destroys the component as an Activity
 * destroy would. The music tests step playback time through Robolectric's shadow media player and
 * main looper.
 */
package io.lanreren.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class TXLiveRTCV2UniComponentTest {
    /**
     * The same two permissions that MLVBBase checks; granting or denying them decides whether a
     * view is built at once.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * A TRTC push URL with userId=a, the ID that a PK view puts in its mix layout.
     */
    private static final String PUSH = "trtc://cloud.tencent.com/push/a?userId=a";
    private static final String PLAY = "rtmp://live.example/live/b";
    private Activity activity;
    private TXLiveRTCV2UniComponent component;
    /**
     * Shared callback; most tests read its first answer or its newest event.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        component = new TXLiveRTCV2UniComponent(new UniSDKInstance(activity), null, null);
        // Creates the host view before any call, since the live views are added into it.
        component.getHostView();
    }

    @After
    public void tearDown() {
        component.onActivityDestroy();
    }

    /** The live view in the host, and what each of its video views shows. */
    private String shown() {
        View live = component.getHostView().getChildAt(0);
        List<CharSequence> shows = new ArrayList<>();
        collect(live, shows);
        return live.getClass().getSimpleName() + shows;
    }

    /**
     * Depth-first, parent before children, so sibling video views come out in layout order.
     */
    private static void collect(View view, List<CharSequence> shows) {
        if (view instanceof TXCloudVideoView) {
            shows.add(view.getContentDescription());
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shows);
        }
    }

    /**
     * Robolectric keeps logs per tag; the string form is searched with contains.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void theWaitingViewIsBuiltWhenTheHostReportsThePermissionsGranted() {
        // Undoes setUp's grant so the view has to wait for the permission answer.
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        component.livePushView(PLAY, calls);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        // Nothing is built while the request is pending.
        assertEquals(0, component.getHostView().getChildCount());

        // 0 is granted and -1 denied, so one denial leaves the host empty.
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertEquals(0, component.getHostView().getChildCount());
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals("LivePushView[front camera]", shown());
        // The first answer is the string OK, one reason Calls keeps answers as Object.
        assertEquals("OK", calls.answers.get(0));
    }

    @Test
    public void initHandsTheLogConfigAndTheLicenceToTheSdk() {
        // The licence URL passed to init shows up in the SDK's log under the tag V2TXLivePremier.
        component.init("1400000001", "secret", "https://licence.example/a", "key");
        assertTrue(log("V2TXLivePremier").contains("licence refused: https://licence.example/a"));
    }

    @Test
    public void pushViewPreviewsAndIsRefusedWithoutALicence() {
        component.livePushView(PLAY, calls);
        assertEquals("OK", calls.answers.get(0));
        assertEquals("LivePushView[front camera]", shown());
        // The push is refused in the test run with code -5, but the preview still runs and the
        // view stays; the code is only logged.
        assertTrue(log("LivePushView").contains("startPush return: -5"));
        // true asks for the rear camera; LivePushView inverts the flag for the device manager.
        component.switchCamera(true);
        assertEquals("LivePushView[rear camera]", shown());
        component.stopPush();
        // stopPush stops the camera, so the video view shows null, yet the push view stays in the
        // host.
        assertEquals("LivePushView[null]", shown());
    }

    @Test
    public void playViewPlaysTheStream() {
        component.livePlayView(PLAY);
        assertEquals("LivePlayView[play " + PLAY + "]", shown());
    }

    @Test
    public void pkPlaysTheRemoteAnchorAndStopPkReturnsToThePushView() {
        // Remote user b in room room_b, played from PLAY; the local camera appears first and the
        // remote play second in the shown list.
        component.livePKAnchorView(PUSH, "b", "room_b", PLAY, "");
        assertEquals("LivePKAnchorView[front camera, play " + PLAY + "]", shown());
        // The mix is refused here, so the toast shows while the PK view keeps running.
        assertEquals(activity.getString(R.string.livelink_mix_stream_fail), ShadowToast.getTextOfLatestToast());
        // stopPk ends the PK, and the host then gets a push view with the front camera on again.
        component.stopPk();
        assertEquals("LivePushView[front camera]", shown());
    }

    @Test
    public void anchorLinksTheAudienceAndNeedsItsId() {
        // The last argument is the audience user ID; when it is empty, nothing plays and a toast
        // asks for it.
        component.liveLinkAnchorView(PUSH, PLAY, "a", "stream_c", "");
        assertEquals("LiveLinkAnchorView[front camera, null]", shown());
        assertEquals(activity.getString(R.string.livelink_please_input_userid), ShadowToast.getTextOfLatestToast());
        // With ID c the audience stream plays on the right, and the mix is refused as in the PK
        // test.
        component.liveLinkAnchorView(PUSH, PLAY, "a", "stream_c", "c");
        assertEquals("LiveLinkAnchorView[front camera, play " + PLAY + "]", shown());
        assertEquals(activity.getString(R.string.livelink_mix_stream_fail), ShadowToast.getTextOfLatestToast());
        // Calling startPush again on the link view leaves both of its views as they were.
        component.liveLinkAnchorView.startPush(PUSH);
        assertEquals("LiveLinkAnchorView[front camera, play " + PLAY + "]", shown());
    }

    @Test
    public void audienceLinksAndSwitchesTheVirtualCamera() {
        component.liveLinkAudienceView(PUSH, PLAY);
        assertEquals("LiveLinkAudienceView[play " + PLAY + ", front camera]", shown());
        // false swaps the front camera for the virtual camera and hides the ll_link view; true
        // restores both.
        component.startVirtualCamera(false);
        assertEquals("LiveLinkAudienceView[play " + PLAY + ", virtual camera]", shown());
        assertEquals(View.GONE, component.getHostView().findViewById(R.id.ll_link).getVisibility());
        component.startVirtualCamera(true);
        assertEquals("LiveLinkAudienceView[play " + PLAY + ", front camera]", shown());
        assertEquals(View.VISIBLE, component.getHostView().findViewById(R.id.ll_link).getVisibility());
    }

    @Test
    public void stopLinkReturnsTheAnchorToPushingAndTheAudienceToPlaying() {
        component.livePlayView(PLAY);
        // Built over a play view, the anchor's stopLink leads to a push view, while the audience's
        // stopLink goes back to a play view.
        component.liveLinkAnchorView(PUSH, PLAY, "a", "stream_c", "c");
        component.stopLink();
        assertEquals("LivePushView[front camera]", shown());
        component.liveLinkAudienceView(PUSH, PLAY);
        component.stopLink();
        assertEquals("LivePlayView[play " + PLAY + "]", shown());
    }

    @Test
    public void backgroundMusicPlaysThroughTheObserver() {
        String path = "/sdcard/Music/a.mp3";
        // The shadow player reports 2500 ms for this path; the create listener keeps each
        // MediaPlayer's shadow, one per start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        component.livePushView(PLAY, null);
        // Observer 1 receives the playback events for music ID 1 as kept-alive events with a fun
        // field.
        component.musicObserver(1, calls);
        component.backgroundMusic("start", 1, path);
        assertEquals("onStart", calls.event().getString("fun"));
        assertEquals(0, calls.event().getIntValue("errCode"));
        component.setAllMusicVolume(40);
        // Volume 40 out of 100 reaches the player as 0.4.
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);

        // One second of main-looper time lets a progress event fire, carrying the 2500 ms
        // duration.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("onPlayProgress", calls.event().getString("fun"));
        assertEquals(2500, calls.event().getLongValue("durationMS"));
        component.backgroundMusic("pause", 1, path);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        component.backgroundMusic("resume", 1, path);
        // After resume, 2 more seconds pass the 2500 ms end (1 + 2 = 3 s), so the last event is
        // onComplete.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("onComplete", calls.event().getString("fun"));

        // A second start makes a second player, players[1], which stop then takes to END.
        component.backgroundMusic("start", 1, path);
        component.backgroundMusic("stop", 1, path);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        component.backgroundMusic("loop", 1, path);
        // loop is only logged, under the tag TAG, with a false result.
        assertTrue(log("TAG").contains("loop PlayMusic : false"));
    }

    @Test
    public void musicCallsWithoutAPushViewOnlyLog() {
        component.backgroundMusic("start", 1, "/sdcard/Music/a.mp3");
        component.setAllMusicVolume(40);
        component.musicObserver(1, calls);
        // With no push view, each music call logs its name under the component's TAG and returns.
        String log = log(component.TAG);
        assertTrue(log.contains("backgroundMusic: livePushView == null"));
        assertTrue(log.contains("setAllMusicVolume: livePushView == null"));
        assertTrue(log.contains("musicObserver: livePushView == null"));
        // No observer events were sent.
        assertTrue(calls.events.isEmpty());
    }

    @Test
    public void localMusicFilesListsTheDevicesMusic() {
        for (String title : new String[]{"B", "A", "Ring"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, "Ann");
            values.put(MediaStore.Audio.Media.DURATION, 2500);
            // Single-letter titles are flagged as music and Ring is not, so two rows are expected.
            values.put(MediaStore.Audio.Media.IS_MUSIC, title.length() == 1 ? 1 : 0);
            activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        component.localMusicFiles(calls);
        // The answer is a JSONArray of Music entries sorted by title, so A comes before B even
        // though B was inserted first.
        JSONArray music = (JSONArray) calls.answers.get(0);
        assertEquals(2, music.size());
        assertEquals("A", music.getJSONObject(0).getString("title"));
        assertEquals("B", music.getJSONObject(1).getString("title"));
        assertEquals("Ann", music.getJSONObject(1).getString("artist"));
        assertEquals(2500, music.getJSONObject(1).getLongValue("duration"));
        // data holds the stored file path, which ends in .mp3 in this run.
        assertTrue(music.getJSONObject(1).getString("data").endsWith(".mp3"));
    }

    @Test
    public void activityDestroyReleasesTheLiveViews() {
        component.livePushView(PLAY, null);
        component.onActivityDestroy();
        // The push view stays as the host's child, but its camera is released and the component's
        // livePushView field is null.
        assertEquals("LivePushView[null]", shown());
        assertNull(component.livePushView);
    }
}
