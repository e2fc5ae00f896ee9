/*
 * Previews the camera and pushes it full-size. startPush picks RTC or RTMP from the URL; stopPush
 * stops the camera, microphone and push but keeps the pusher; and onDestroy also drops it.
 * switchCamera and the audio effect manager both work on the current pusher.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePushView extends FrameLayout {
    public Activity activity;
    private TXCloudVideoView mVideoView;
    private V2TXLivePusher mLivePusher;
    private static final String TAG = "LivePushView";

    public LivePushView(Context context) {
        super(context);
    }

    public void onCreate(final Activity context) {
        activity = context;
        mVideoView = new TXCloudVideoView(context);
        addView(mVideoView);
    }

    /**
     * trtc:// URLs push in RTC mode, any other in RTMP mode. The return code is only logged.
     */
    public void startPush(String url) {
        // A repeated call first releases the previous pusher's camera, microphone and push.
        stopPush();
        V2TXLiveDef.V2TXLiveMode mode = url != null && url.startsWith("trtc://")
                ? V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC : V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP;
        mLivePusher = new V2TXLivePusherImpl(activity, mode);
        mLivePusher.setRenderView(mVideoView);
        mLivePusher.startCamera(true);
        mLivePusher.startMicrophone();
        int code = mLivePusher.startPush(url);
        Log.i(TAG, "startPush return: " + code);
    }

    public void stopPush() {
        // The pusher is kept after stopping, so switchCamera and getTXAudioEffectManager still
        // have one; the test's preview then shows no camera.
        if (mLivePusher != null) {
            mLivePusher.stopCamera();
            mLivePusher.stopMicrophone();
            if (mLivePusher.isPushing() == 1) {
                mLivePusher.stopPush();
            }
        }
    }

    public void switchCamera(boolean isRear) {
        if (mLivePusher != null) {
            // The device manager takes whether to use the front camera, so the flag is inverted:
            // switchCamera(true) gives the rear camera, as the push-view test shows.
            mLivePusher.getDeviceManager().switchCamera(!isRear);
        }
    }

    public TXAudioEffectManager getTXAudioEffectManager() {
        return mLivePusher.getAudioEffectManager();
    }

    public void onDestroy() {
        stopPush();
        // stopPush runs first because it needs the pusher to stop the camera and the push before
        // the reference is dropped.
        mLivePusher = null;
        activity = null;
    }
}
