// Stand-in for the Tencent IM SDK (see V2TIMManager).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_INFO = 4;
    /**
     * Nothing here reads logLevel; the SDK sets its log output by it.
     */
    int logLevel = V2TIM_LOG_INFO;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
