// Stand-in for the Tencent LiteAV SDK's video view. The stand-in renderer draws nothing in it: the
// pusher and the player name what it shows in its content description.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the SDK's view, which adds a rendering surface, this adds no child view.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
