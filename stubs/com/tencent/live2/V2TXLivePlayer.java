// Stand-in for the Tencent LiteAV SDK's player, with no streaming server or decoder behind it: it
// keeps what it plays, and the stand-in renderer names that in the render view's content description.
package com.tencent.live2;

import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayer {
    private static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;

    private TXCloudVideoView renderView;
    private V2TXLivePlayerObserver observer;
    private String playing;

    protected V2TXLivePlayer() {
    }

    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        render();
        return 0;
    }

    public int setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
        return 0;
    }

    public int startLivePlay(String url) {
        if (url == null || !url.matches("(?i)(rtmp|https?|trtc|webrtc)://.+")) {
            return V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        playing = url;
        render();
        if (observer != null) {
            // This stub reports onVideoPlaying inside startLivePlay; the SDK sends it later, once
            // video starts to play.
            observer.onVideoPlaying(this, true, new Bundle());
        }
        return 0;
    }

    public int stopPlay() {
        playing = null;
        render();
        return 0;
    }

    public int isPlaying() {
        return playing != null ? 1 : 0;
    }

    private void render() {
        if (renderView != null) {
            renderView.setContentDescription(playing != null ? "play " + playing : null);
        }
    }
}
