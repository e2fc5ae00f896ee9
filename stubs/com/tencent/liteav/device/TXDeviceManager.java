// Stand-in for the Tencent LiteAV SDK's device manager (see com.tencent.live2.V2TXLivePusher).
package com.tencent.liteav.device;

public interface TXDeviceManager {
    int switchCamera(boolean isFrontCamera);
}
