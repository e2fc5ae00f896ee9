// Stand-in for the Tencent LiteAV SDK (see V2TXLivePusher): its definitions that the plugin uses.
package com.tencent.live2;

import java.util.ArrayList;

public class V2TXLiveDef {

    public enum V2TXLiveMode {
        TXLiveMode_RTMP,
        TXLiveMode_RTC
    }

    public enum V2TXLiveMixInputType {
        /**
         * The SDK also offers pure-video and pure-audio inputs.
         */
        V2TXLiveMixInputTypeAudioVideo
    }

    public static class V2TXLiveLogConfig {
        /**
         * The SDK config also sets log level and file.
         */
        public boolean enableConsole;
    }

    public static class V2TXLiveMixStream {
        public String userId;
        public String streamId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public V2TXLiveMixInputType inputType;
    }

    public static class V2TXLiveTranscodingConfig {
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int backgroundColor;
        public String backgroundImage;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public String outputStreamId;
        public ArrayList<V2TXLiveMixStream> mixStreams;
    }
}
