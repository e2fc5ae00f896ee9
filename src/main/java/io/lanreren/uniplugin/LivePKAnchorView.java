/*
 * View for a cross-room PK: it previews and pushes this anchor in RTC mode on the left half, plays
 * the other anchor on the right half, and asks the pusher to mix both into one stream. Calls run
 * in the order onCreate, startPush, startPK, then stopPK and onDestroy. The pusher, the player and
 * the user ID are fields shared by these steps, and the component's LiveCallback is told when the
 * PK ends.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

public class LivePKAnchorView extends FrameLayout {
    public Activity activity;
    private TXCloudVideoView mVideoViewAnchor;
    private TXCloudVideoView mVideoViewRemote;
    private V2TXLivePusher mLivePusher;
    private V2TXLivePlayer mLivePlayer;
    /**
     * Read from the push URL in startPush and reused by startPK as this anchor's entry in the mix.
     */
    private String mUserId;
    private TXLiveRTCV2UniComponent.LiveCallback liveCallback;
    private static final String TAG = "LivePKAnchorView";

    public LivePKAnchorView(Context context) {
        super(context);
    }

    /**
     * The two anchors side by side: this one on the left, the remote one on the right.
     */
    public void onCreate(final Activity context, TXLiveRTCV2UniComponent.LiveCallback liveCallback) {
        activity = context;
        this.liveCallback = liveCallback;
        LinearLayout layout = new LinearLayout(context);
        mVideoViewAnchor = new TXCloudVideoView(context);
        mVideoViewRemote = new TXCloudVideoView(context);
        // Width 0 with weight 1 for each child splits the row into equal halves whatever the
        // view's width.
        layout.addView(mVideoViewAnchor, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        layout.addView(mVideoViewRemote, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(layout);
    }

    /**
     * Pushes in RTC mode; the mix layout names this anchor by the userId of the push URL.
     */
    public void startPush(String url) {
        mUserId = Uri.parse(url).getQueryParameter("userId");
        // A repeated call first releases the previous pusher's camera, microphone and push.
        releasePusher();
        mLivePusher = new V2TXLivePusherImpl(activity, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC);
        mLivePusher.setRenderView(mVideoViewAnchor);
        // true opens the front camera, which the PK test sees on the left half.
        mLivePusher.startCamera(true);
        // The return code is only logged, so a refused push still leaves the preview running and
        // startPK can follow.
        int code = mLivePusher.startPush(url);
        Log.i(TAG, "startPush return: " + code);
        mLivePusher.startMicrophone();
    }

    /**
     * Requires startPush to have run. Plays the remote anchor and mixes both on a 720x1280 canvas.
     */
    public void startPK(String remoteUserId, String remoteRoomId, String remoteMainUrl, String remoteSubUrl) {
        // A new player is made on each call and plays the remote anchor's main URL into the right
        // half.
        mLivePlayer = new V2TXLivePlayerImpl(activity);
        mLivePlayer.setRenderView(mVideoViewRemote);
        int code = mLivePlayer.startLivePlay(remoteMainUrl);
        Log.d(TAG, "startLivePlay : " + code);

        // The canvas is 720x1280 and each anchor gets 360x640: local at x 0 and remote at x 360
        // fill the width, and y 320 leaves 320 px above and below, since 320 + 640 + 320 = 1280.
        V2TXLiveDef.V2TXLiveTranscodingConfig config = new V2TXLiveDef.V2TXLiveTranscodingConfig();
        config.videoWidth = 720;
        config.videoHeight = 1280;
        config.videoBitrate = 1500;
        config.videoFramerate = 20;
        config.videoGOP = 2;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 2;
        config.mixStreams = new ArrayList<V2TXLiveDef.V2TXLiveMixStream>();
        // Local user at x 0 with no stream ID; the remote user at x 360 with its room ID as the
        // stream ID.
        config.mixStreams.add(createMixStream(mUserId, null, 0));
        config.mixStreams.add(createMixStream(remoteUserId, remoteRoomId, 360));
        // The mix is set on the pusher, so startPush must have created it; a non-zero result only
        // shows a toast, and the remote player keeps running, as the PK test sees.
        if (mLivePusher.setMixTranscodingConfig(config) != 0) {
            Toast.makeText(activity,
                    activity.getString(R.string.livelink_mix_stream_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One anchor in a 360x640 half of the canvas, at x and vertically centred.
     */
    private V2TXLiveDef.V2TXLiveMixStream createMixStream(String userId, String streamId, int x) {
        V2TXLiveDef.V2TXLiveMixStream mixStream = new V2TXLiveDef.V2TXLiveMixStream();
        mixStream.userId = userId;
        mixStream.streamId = streamId;
        mixStream.x = x;
        mixStream.y = 320;
        mixStream.width = 360;
        mixStream.height = 640;
        mixStream.inputType = V2TXLiveDef.V2TXLiveMixInputType.V2TXLiveMixInputTypeAudioVideo;
        return mixStream;
    }

    public void stopPK() {
        // A null config is sent to drop the mix, but only while the pusher reports pushing (1);
        // the push itself keeps going.
        if (mLivePusher != null && mLivePusher.isPushing() == 1) {
            mLivePusher.setMixTranscodingConfig(null);
        }
        // The player is stopped but the reference is kept, so onDestroy checks it again.
        if (mLivePlayer != null && mLivePlayer.isPlaying() == 1) {
            mLivePlayer.stopPlay();
        }
        // The component is told the PK has ended; in the test this puts a push view back in the
        // host.
        liveCallback.liveInteractionEnd();
    }

    /**
     * Stops capture before the push and drops the reference, so startPush and onDestroy can both
     * call it, even when no pusher exists.
     */
    private void releasePusher() {
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
            mLivePusher.stopMicrophone();
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
            mLivePusher = null;
        }
    }

    public void onDestroy() {
        releasePusher();
        if (mLivePlayer != null) {
            if (mLivePlayer.isPlaying() == 1) {
                mLivePlayer.stopPlay();
            }
            mLivePlayer = null;
        }
        // The Activity reference is dropped so the view no longer holds it after destroy.
        activity = null;
    }
}
