/*
 * Runs the anchor side of a co-anchoring screen: an RTC-mode pusher sends the local camera and
 * microphone, a player shows the linked audience member's stream, and a transcoding config asks
 * the cloud to mix both into one picture. onCreate must come first, because it stores the Activity
 * and LiveCallback and binds the two video views that every other method uses. startPush creates
 * the pusher that startLink relies on for mixing. stopLink cancels mixing and playback and
 * notifies the component, and onDestroy releases the pusher and player and drops the Activity.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;

public class LiveLinkAnchorView extends FrameLayout {
    public Activity activity;
    private TXCloudVideoView mVideoViewAnchor;
    private TXCloudVideoView mVideoViewAudience;
    private V2TXLivePusher mLivePusher;
    private V2TXLivePlayer mLivePlayer;
    /**
     * Set by startLink and read by createConfig as the anchor's entry in the mix, so it must be
     * set before the config is built.
     */
    private String mUserId;
    private TXLiveRTCV2UniComponent.LiveCallback liveCallback;
    private static final String TAG = "LiveLinkAnchorView";

    public LiveLinkAnchorView(Context context) {
        super(context);
    }

    public LiveLinkAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveLinkAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Inflates without attaching and then adds the view, so the layout becomes this FrameLayout's
     * only child before initView looks up the video views inside it.
     */
    public void onCreate(final Activity context, TXLiveRTCV2UniComponent.LiveCallback liveCallback) {
        activity = context;
        this.liveCallback = liveCallback;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.livelink_activity_live_link_anchor_2, this, false);
        addView(view);
        initView();

    }

    private void initView() {
        // The local camera preview from startPush lands in the anchor view, and remote playback in
        // the audience view.
        mVideoViewAnchor = findViewById(R.id.tx_cloud_view_anchor);
        mVideoViewAudience = findViewById(R.id.tx_cloud_view_audience);
    }


    public void startPush(String url) {
        if (mLivePusher != null) {
            // A repeated call first releases the previous pusher's camera, microphone and push.
            mLivePusher.stopCamera();
            mLivePusher.stopMicrophone();
            mLivePusher.stopPush();
        }
        // Each call builds a new RTC-mode pusher that previews into the anchor view; true selects
        // the front camera.
        mLivePusher = new V2TXLivePusherImpl(activity, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC);
        mLivePusher.setRenderView(mVideoViewAnchor);
        mLivePusher.startCamera(true);
        // The push return code is only logged and never sent to JS; the microphone starts after
        // the push has been started.
        int code = mLivePusher.startPush(url);
        Log.i(TAG, "startPush return: " + code);
        mLivePusher.startMicrophone();
    }


    public void startLink(String playUrl, String anchorId, String audienceUrl, String audienceId) {
        // The anchor ID is stored even when the call is then rejected for an empty audience ID.
        mUserId = anchorId;
        // An empty audience ID shows a toast and returns before any playback or mixing starts.
        if (TextUtils.isEmpty(audienceId)) {
            Toast.makeText(activity, activity.getString(R.string.livelink_please_input_userid), Toast.LENGTH_SHORT).show();
            return;
        }

        startPlay(playUrl);

        // Needs startPush to have run first, since mLivePusher is used without a null check; a
        // non-zero code only shows a toast and leaves the player started above running.
        int code = mLivePusher.setMixTranscodingConfig(createConfig(audienceUrl, audienceId));
        if (code != 0) {
            Toast.makeText(activity,
                    activity.getString(R.string.livelink_mix_stream_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void stopLink() {
        // A null config clears the mix, and this is only sent while the pusher reports that it is
        // pushing.
        if (mLivePusher != null && mLivePusher.isPushing() == 1) {
            mLivePusher.setMixTranscodingConfig(null);
        }

        if (mLivePlayer != null && mLivePlayer.isPlaying() == 1) {
            mLivePlayer.stopPlay();
        }
        // Called unconditionally, so onCreate must have been given a non-null callback.
        liveCallback.liveInteractionEnd();
    }


    private void startPlay(String url) {

        // The player and its observer are built once and reused by later calls, and the observer
        // only logs.
        if (mLivePlayer == null) {
            mLivePlayer = new V2TXLivePlayerImpl(activity);
            mLivePlayer.setRenderView(mVideoViewAudience);
            mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
                @Override
                public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                    Log.e(TAG, "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
                }

                @Override
                public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                    Log.i(TAG, "[Player] onVideoLoading: player-" + player + ", extraInfo-" + extraInfo);
                }

                @Override
                public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                    Log.i(TAG, "[Player] onVideoPlaying: player-" + player + " firstPlay-" + firstPlay + " info-" + extraInfo);
                }

                @Override
                public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
                    Log.i(TAG, "[Player] onVideoResolutionChanged: player-" + player + " width-" + width + " height-" + height);
                }
            });
        }
        int code = mLivePlayer.startLivePlay(url);
        Log.d(TAG, "startLivePlay : " + code);
    }

    /**
     * Camera and microphone are always stopped, but the push and playback are stopped only when
     * the SDK reports them as active; both references are then dropped.
     */
    public void onDestroy() {
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
            mLivePusher.stopMicrophone();
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
            mLivePusher = null;
        }
        if (mLivePlayer != null) {
            if (mLivePlayer.isPlaying() == 1) {
                mLivePlayer.stopPlay();
            }
            mLivePlayer = null;
        }

        if (activity != null) {
            activity = null;
        }
    }


    /**
     * Builds a 720x1280 canvas at 1500 video bitrate, 20 fps and GOP 2, with 48000 Hz stereo audio
     * at 64, a transparent background and no output stream ID.
     */
    private V2TXLiveDef.V2TXLiveTranscodingConfig createConfig(String audienceUrl, String audienceId) {
        V2TXLiveDef.V2TXLiveTranscodingConfig config = new V2TXLiveDef.V2TXLiveTranscodingConfig();
        config.videoWidth = 720;
        config.videoHeight = 1280;
        config.videoBitrate = 1500;
        config.videoFramerate = 20;
        config.videoGOP = 2;
        config.backgroundColor = 0x00000000;
        config.backgroundImage = null;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 2;
        config.outputStreamId = null;

        // 设置混流后主播的画面位置
        config.mixStreams = new ArrayList<V2TXLiveDef.V2TXLiveMixStream>();
        V2TXLiveDef.V2TXLiveMixStream mixStream = new V2TXLiveDef.V2TXLiveMixStream();
        // The anchor's entry has a null stream ID and fills the whole canvas at z-order 0, beneath
        // the audience window.
        mixStream.userId = mUserId;
        mixStream.streamId = null;
        mixStream.x = 0;
        mixStream.y = 0;
        mixStream.width = 720;
        mixStream.height = 1280;
        mixStream.zOrder = 0;
        mixStream.inputType = V2TXLiveDef.V2TXLiveMixInputType.V2TXLiveMixInputTypeAudioVideo;
        config.mixStreams.add(mixStream);

        // 设置混流后各个小画面的位置信息
        V2TXLiveDef.V2TXLiveMixStream mixStream2 = new V2TXLiveDef.V2TXLiveMixStream();
        mixStream2.userId = audienceId;
        mixStream2.streamId = audienceUrl;
        // With x 500 and width 140 the window ends at 640 of 720, and with y 900 and height 200 it
        // ends at 1100 of 1280; z-order 1 draws it above the anchor.
        mixStream2.x = 500;
        mixStream2.y = 900;
        mixStream2.width = 140;
        mixStream2.height = 200;
        mixStream2.zOrder = 1;
        mixStream2.inputType = V2TXLiveDef.V2TXLiveMixInputType.V2TXLiveMixInputTypeAudioVideo;
        config.mixStreams.add(mixStream2);

        return config;
    }
}
