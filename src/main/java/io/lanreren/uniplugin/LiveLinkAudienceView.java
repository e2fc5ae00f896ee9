/*
 * Runs the audience side of the same co-anchoring screen: a player shows the anchor's stream, and
 * while linked a pusher sends the viewer's own camera and microphone into a second view. onCreate
 * must run first to store the Activity and LiveCallback and bind the video views. The usual order
 * is startPlay to watch, startLink to join, and stopLink to leave, which drops the pusher,
 * restarts the player and asks the component to recover playback. startVirtualCamera swaps the
 * live camera for a still image and works only after a pusher exists.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveLinkAudienceView extends FrameLayout {
    public Activity activity;
    private TXCloudVideoView mVideoViewAnchor;
    private TXCloudVideoView mVideoViewAudience;
    private V2TXLivePusher mLivePusher;
    private V2TXLivePlayer mLivePlayer;
    private TXLiveRTCV2UniComponent.LiveCallback liveCallback;
    private static final String TAG = "LiveLinkAudienceView";

    public LiveLinkAudienceView(Context context) {
        super(context);

    }

    public LiveLinkAudienceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LiveLinkAudienceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void onCreate(final Activity context, TXLiveRTCV2UniComponent.LiveCallback liveCallback) {
        activity = context;
        this.liveCallback = liveCallback;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.livelink_activity_live_link_audience_2, this, false);
        addView(view);
        initView();
    }

    private void initView() {
        mVideoViewAnchor = findViewById(R.id.tx_cloud_view_anchor);
        mVideoViewAudience = findViewById(R.id.tx_cloud_view_audience);
    }


    /**
     * Unlike the anchor view, the preview goes into the audience view, and the microphone starts
     * before the camera and push.
     */
    public void startPush(String url) {
        if (mLivePusher != null) {
            // A repeated call first releases the previous pusher's camera, microphone and push.
            mLivePusher.stopCamera();
            mLivePusher.stopMicrophone();
            mLivePusher.stopPush();
        }
        mLivePusher = new V2TXLivePusherImpl(activity, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC);
        mLivePusher.setRenderView(mVideoViewAudience);
        mLivePusher.startMicrophone();
        mLivePusher.startCamera(true);
        // The return code is only logged and not reported to JS.
        int code = mLivePusher.startPush(url);
        Log.i(TAG,  "startPush return: " + code);
    }

    /**
     * Requires a pusher from startPush, since mLivePusher is used without a check.
     */
    public void startVirtualCamera(boolean isPush) {
        if (!isPush) {
            // false hides the link controls and pushes the live_link_bg image in place of the
            // camera; true removes the image, shows the controls again and restarts the front
            // camera.
            mLivePusher.startCamera(true);
            mLivePusher.stopCamera();
            findViewById(R.id.ll_link).setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.live_link_bg);
            mLivePusher.startVirtualCamera(bitmap);
        } else {
            mLivePusher.stopVirtualCamera();
            findViewById(R.id.ll_link).setVisibility(View.VISIBLE);
            mLivePusher.startCamera(true);
        }

    }

    public void startPlay(String url) {
        // The player is created once with a logging-only observer and rendered into the anchor
        // view, and later calls reuse it.
        if (mLivePlayer == null) {
            mLivePlayer = new V2TXLivePlayerImpl(activity);
            mLivePlayer.setRenderView(mVideoViewAnchor);
            mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
                @Override
                public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
                    Log.e(TAG,  "[Player] onError: player-" + player + " code-" + code + " msg-" + msg + " info-" + extraInfo);
                }

                @Override
                public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
                    Log.i(TAG,  "[Player] onVideoLoading: player-" + player + ", extraInfo-" + extraInfo);
                }

                @Override
                public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
                    Log.i(TAG,  "[Player] onVideoPlaying: player-" + player + " firstPlay-" + firstPlay + " info-" + extraInfo);

                }

                @Override
                public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
                    Log.i(TAG,  "[Player] onVideoResolutionChanged: player-" + player + " width-" + width + " height-" + height);
                }
            });
        }
        int code = mLivePlayer.startLivePlay(url);
        Log.d(TAG,  "startLivePlay : " + code);
    }

    public void startLink(String pushUrl, String onlinePlayUrl) {
        // Any current playback is stopped before the player is restarted on the link URL and the
        // push begins.
        if (mLivePlayer != null && mLivePlayer.isPlaying() == 1) {
            mLivePlayer.stopPlay();
        }

        // startPlay also builds the player when no startPlay came before.
        startPlay(onlinePlayUrl);
        startPush(pushUrl);
    }

    public void stopLink() {
        if (mLivePlayer != null && mLivePlayer.isPlaying() == 1) {
            mLivePlayer.stopPlay();
        }

        // Only the camera and, if active, the push are stopped before the pusher is dropped, so a
        // later startPush creates a new one.
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
            mLivePusher = null;
        }
        // Restarting the player with an empty URL returns a code that is only logged; recoverPlay
        // is then called only when a callback was supplied, unlike the anchor view's stopLink.
        startPlay("");
        if (null != liveCallback) {
            liveCallback.recoverPlay();
        }
    }


    /**
     * Stops the pusher's camera and only the push or playback that the SDK reports as active, then
     * drops both references; the Activity reference is kept.
     */
    public void onDestroy() {
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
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
    }

}
