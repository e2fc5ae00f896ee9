/*
 * Base of the IM module exposed to JS. It keeps the message and group listener objects in
 * protected fields that subclasses share, and it builds the SDK configuration, with logging at
 * info level, that is used when the SDK starts.
 */
package com.lanreren.lanreren_v2tim;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.imsdk.v2.V2TIMSDKConfig;

public class BaseUniModule extends WXModule {

    // One listener of each kind is held while JS has it registered.
    protected V2TIMSimpleMsgListeners v2TIMSimpleMsgListeners;
    protected V2TIMGroupListenerCallbacks mV2TIMGroupListenerCallbacks;

    /**
     * The callback is not kept, so initSDK never answers JS.
     */
    protected V2TIMSDKConfig getV2TIMSDKConfig(final JSCallback callback) {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
        return config;
    }
}
