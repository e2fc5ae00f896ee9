// Stand-in for the Tencent LiteAV SDK's player (see V2TXLivePlayer).
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLivePlayer;

public class V2TXLivePlayerImpl extends V2TXLivePlayer {
    /**
     * The context is ignored here, while the SDK's player uses it to set itself up.
     */
    public V2TXLivePlayerImpl(Context context) {
    }
}
