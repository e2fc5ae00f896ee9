// Stand-in for the Tencent LiteAV SDK's pusher, with no camera, microphone, encoder or streaming
// server behind it: it keeps their state and checks what the SDK checks. The stand-in renderer
// draws nothing and names what the render view shows in its content description.
package com.tencent.live2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePusher {
    private static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;
    private static final int V2TXLIVE_ERROR_REFUSED = -3;
    private static final int V2TXLIVE_ERROR_INVALID_LICENSE = -5;
    // The device has one camera: while one pusher holds it, another pusher's startCamera is refused.
    private static V2TXLivePusher cameraHolder;

    private final V2TXLiveDef.V2TXLiveMode mode;
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TXCloudVideoView renderView;
    private boolean cameraOn;
    private boolean frontCamera;
    private boolean microphoneOn;
    private Bitmap virtualCamera;
    private boolean pushing;
    private V2TXLiveDef.V2TXLiveTranscodingConfig mixConfig;

    protected V2TXLivePusher(V2TXLiveDef.V2TXLiveMode mode) {
        this.mode = mode;
    }

    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        render();
        return 0;
    }

    /**
     * No camera permission is checked here; on a device the camera cannot open until CAMERA has
     * been granted.
     */
    public int startCamera(boolean frontCamera) {
        if (cameraHolder != null && cameraHolder != this) {
            return V2TXLIVE_ERROR_REFUSED;
        }
        cameraHolder = this;
        cameraOn = true;
        this.frontCamera = frontCamera;
        render();
        return 0;
    }

    public int stopCamera() {
        if (cameraHolder == this) {
            cameraHolder = null;
        }
        cameraOn = false;
        render();
        return 0;
    }

    public int startMicrophone() {
        microphoneOn = true;
        return 0;
    }

    public int stopMicrophone() {
        microphoneOn = false;
        return 0;
    }

    public int startVirtualCamera(Bitmap image) {
        virtualCamera = image;
        render();
        return 0;
    }

    public int stopVirtualCamera() {
        virtualCamera = null;
        render();
        return 0;
    }

    public int startPush(String url) {
        if (TextUtils.isEmpty(url)) {
            return V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        if (!V2TXLivePremier.isLicenceValid()) {
            return V2TXLIVE_ERROR_INVALID_LICENSE;
        }
        pushing = true;
        return 0;
    }

    public int stopPush() {
        pushing = false;
        mixConfig = null;
        return 0;
    }

    public int isPushing() {
        return pushing ? 1 : 0;
    }

    public int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config) {
        if (config != null && (!pushing || mode != V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC)) {
            return V2TXLIVE_ERROR_REFUSED;
        }
        mixConfig = config;
        return 0;
    }

    public TXDeviceManager getDeviceManager() {
        return isFrontCamera -> {
            frontCamera = isFrontCamera;
            render();
            return 0;
        };
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    private void render() {
        if (renderView != null) {
            renderView.setContentDescription(virtualCamera != null ? "virtual camera"
                    : cameraOn ? (frontCamera ? "front camera" : "rear camera") : null);
        }
    }
}
