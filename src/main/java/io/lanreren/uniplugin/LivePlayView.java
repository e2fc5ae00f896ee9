/*
 * Plays one live stream full-size. onCreate adds the video view that startPlay renders into, and
 * onDestroy stops playback and drops both the player and the Activity; startPlay needs onCreate
 * first for its Activity and render view.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePlayView extends FrameLayout {
    public Activity activity;
    private TXCloudVideoView mVideoView;
    private V2TXLivePlayer mLivePlayer;
    private static final String TAG = "LivePlayView";

    public LivePlayView(Context context) {
        super(context);
    }

    public void onCreate(final Activity context) {
        activity = context;
        mVideoView = new TXCloudVideoView(context);
        addView(mVideoView);
    }

    public void startPlay(String url) {
        // Each call makes a new player; the return code is only logged.
        mLivePlayer = new V2TXLivePlayerImpl(activity);
        mLivePlayer.setRenderView(mVideoView);
        int code = mLivePlayer.startLivePlay(url);
        Log.d(TAG, "startLivePlay : " + code);
    }

    public void onDestroy() {
        // isPlaying() returns 1 while playing; a view that never started has a null player and is
        // skipped.
        if (mLivePlayer != null && mLivePlayer.isPlaying() == 1) {
            mLivePlayer.stopPlay();
        }
        mLivePlayer = null;
        activity = null;
    }
}
