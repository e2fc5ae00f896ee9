// Stand-in for the Tencent LiteAV SDK's pusher (see V2TXLivePusher).
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;

public class V2TXLivePusherImpl extends V2TXLivePusher {
    /**
     * Only the mode reaches the base class; the context is dropped, unlike in the SDK.
     */
    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
        super(mode);
    }
}
