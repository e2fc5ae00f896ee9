/*
 * A uni-app native component that hosts a FrameLayout and fills it with one live-streaming view at
 * a time: push, play, PK anchor, link anchor or link audience. Each view-building JS method clears
 * the host, calls onDestroy to tear down every view it holds, builds the new view and starts it at
 * once if MLVBBase reports permissions granted. It also registers a callback with MLVBBase that
 * repeats the same steps; permission results reach MLVBBase through onRequestPermissionsResult.
 * The music methods work on the push view's TXAudioEffectManager, cached on first use and dropped
 * in onDestroy. liveCallback lets the PK and link views hand control back by rebuilding a push or
 * play view from the stored URLs.
 */
package io.lanreren.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePremier;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;
import java.util.List;

public class TXLiveRTCV2UniComponent extends UniComponent<FrameLayout> {

    String TAG = "TXLiveRTCV2UniComponentTAG";
    /**
     * Created only when the SDK context is an Activity; every view-building method reaches it only
     * inside the same Activity check.
     */
    private MLVBBase mlvbBase;

    public TXLiveRTCV2UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        // Without an Activity no MLVBBase exists, and the host FrameLayout is still returned
        // empty.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            mlvbBase = new MLVBBase();
            mlvbBase.onCreate(activity);
            // The return value is ignored here; the call only starts the permission check early,
            // before any view is requested.
            mlvbBase.checkPermission();
        }
        return new FrameLayout(context);
    }


    @UniJSMethod
    public void init(String sdkAppId, String sdkSecretKey, String url, String licenseKey) {
        mSdkAppId = sdkAppId;
        mSdkSecretKey = sdkSecretKey;
        V2TXLiveDef.V2TXLiveLogConfig config = new V2TXLiveDef.V2TXLiveLogConfig();
        config.enableConsole = true;
        V2TXLivePremier.setLogConfig(config);
        V2TXLivePremier.setLicence(getUniInstance().getContext(), url, licenseKey);
    }

    /**
     * mPushUrl and playUrl are kept so liveCallback can rebuild the push or play view after an
     * interaction ends.
     */
    private String mPushUrl = "";
    private String playUrl = "";
    @UniJSMethod
    public void livePushView(String pushUrl, UniJSCallback uniJSCallback) {
        // Stored first so that liveInteractionEnd can later restart the push with the same URL.
        mPushUrl = pushUrl;
        getHostView().removeAllViews();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            // Tears down every held view, including any earlier push view, and clears the cached
            // audio manager so music methods fetch it again from the new view.
            onDestroy();
            livePushView = new LivePushView(activity);
            //检测权限
            if (mlvbBase.checkPermission()) {
                livePushView.onCreate(activity);
                getHostView().addView(livePushView);
                livePushView.startPush(pushUrl);
                // The callback is null when this method is reached from liveInteractionEnd, so no
                // JS notification is sent then.
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("OK");
                }
            }
            // Registered whether or not the check above passed; it repeats the same create, attach
            // and push steps.
            mlvbBase.setPermissionCallback(() -> {
                livePushView.onCreate(activity);
                getHostView().addView(livePushView);
                livePushView.startPush(pushUrl);
                if (uniJSCallback != null) {
                    uniJSCallback.invoke("OK");
                }
            });
        }
    }

    LivePushView livePushView = null;

    @UniJSMethod
    public void stopPush() {
        // Does nothing when no push view exists, for example while a play, PK or link view is
        // shown.
        if (livePushView != null) {
            livePushView.stopPush();
        }

    }

    @UniJSMethod
    public void switchCamera(boolean isRear) {
        if (livePushView != null) {
            livePushView.switchCamera(isRear);
        }
    }


    LivePlayView livePlayView = null;

    @UniJSMethod
    public void livePlayView(String playUrl) {
        // Saved for recoverPlay, which rebuilds this play view with the same URL.
        this.playUrl = playUrl;
        getHostView().removeAllViews();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            onDestroy();
            livePlayView = new LivePlayView(activity);
            //检测权限
            if (mlvbBase.checkPermission()) {
                livePlayView.onCreate(activity);
                // Playback starts before the view is attached to the host, the reverse of the push
                // order above.
                livePlayView.startPlay(playUrl);
                getHostView().addView(livePlayView);
            }
            mlvbBase.setPermissionCallback(() -> {
                livePlayView.onCreate(activity);
                livePlayView.startPlay(playUrl);
                getHostView().addView(livePlayView);
            });
        }
    }

    LivePKAnchorView livePKAnchorView = null;


    @UniJSMethod
    public void livePKAnchorView(String pushUrl, String remoteUserId, String remoteRoomId, String remoteMainUrl, String remoteSubUrl) {
        getHostView().removeAllViews();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            onDestroy();
            livePKAnchorView = new LivePKAnchorView(activity);
            //检测权限
            if (mlvbBase.checkPermission()) {
                // Passing liveCallback lets the PK view call liveInteractionEnd or recoverPlay to
                // hand control back to this component.
                livePKAnchorView.onCreate(activity, liveCallback);
                getHostView().addView(livePKAnchorView);
                livePKAnchorView.startPush(pushUrl);
                // The PK session starts only after this anchor's own push has started.
                livePKAnchorView.startPK(remoteUserId, remoteRoomId, remoteMainUrl, remoteSubUrl);
            }
            mlvbBase.setPermissionCallback(() -> {
                livePKAnchorView.onCreate(activity, liveCallback);
                getHostView().addView(livePKAnchorView);
                livePKAnchorView.startPush(pushUrl);
                livePKAnchorView.startPK(remoteUserId, remoteRoomId, remoteMainUrl, remoteSubUrl);
            });
        }
    }

    LiveLinkAnchorView liveLinkAnchorView = null;

    @UniJSMethod
    public void liveLinkAnchorView(String pushUrl, String playUrl, String anchorId, String audienceUrl, String audienceId) {
        getHostView().removeAllViews();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            onDestroy();
            liveLinkAnchorView = new LiveLinkAnchorView(activity);
            //检测权限
            if (mlvbBase.checkPermission()) {
                // Same pattern as PK: create with liveCallback, attach, push the anchor stream,
                // then link in the audience stream and ids.
                liveLinkAnchorView.onCreate(activity, liveCallback);
                getHostView().addView(liveLinkAnchorView);
                liveLinkAnchorView.startPush(pushUrl);
                liveLinkAnchorView.startLink(playUrl, anchorId, audienceUrl, audienceId);
            }
            mlvbBase.setPermissionCallback(() -> {
                liveLinkAnchorView.onCreate(activity, liveCallback);
                getHostView().addView(liveLinkAnchorView);
                liveLinkAnchorView.startPush(pushUrl);
                liveLinkAnchorView.startLink(playUrl, anchorId, audienceUrl, audienceId);
            });
        }
    }

    LiveLinkAudienceView liveLinkAudienceView = null;

    @UniJSMethod
    public void liveLinkAudienceView(String pushUrl, String playUrl) {
        getHostView().removeAllViews();
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = ((Activity) mUniSDKInstance.getContext());
            onDestroy();
            liveLinkAudienceView = new LiveLinkAudienceView(activity);
            //检测权限
            if (mlvbBase.checkPermission()) {
                liveLinkAudienceView.onCreate(activity, liveCallback);
                getHostView().addView(liveLinkAudienceView);
                // The audience first plays the anchor stream, then pushes its own stream, then
                // starts the link with both URLs.
                liveLinkAudienceView.startPlay(playUrl);
                liveLinkAudienceView.startPush(pushUrl);
                liveLinkAudienceView.startLink(pushUrl, playUrl);
            }
            mlvbBase.setPermissionCallback(() -> {
                liveLinkAudienceView.onCreate(activity, liveCallback);
                getHostView().addView(liveLinkAudienceView);
                liveLinkAudienceView.startPlay(playUrl);
                liveLinkAudienceView.startPush(pushUrl);
                liveLinkAudienceView.startLink(pushUrl, playUrl);
            });
        }
    }

    @UniJSMethod
    public void startVirtualCamera(boolean isPush) {
        // Only the link-audience view supports the virtual camera; with any other view shown the
        // call is ignored.
        if (liveLinkAudienceView != null) {
            liveLinkAudienceView.startVirtualCamera(isPush);
        }

    }

    @UniJSMethod
    public void stopPk() {
        if (livePKAnchorView != null) {
            // stopPK calls liveInteractionEnd, whose rebuilt push view destroys this view and
            // nulls the field first.
            livePKAnchorView.stopPK();
        }
    }

    @UniJSMethod
    public void stopLink() {
        // Each view's stopLink hands back to liveCallback, whose rebuilt view destroys the link
        // view and nulls its field first.
        if (liveLinkAnchorView != null) {
            liveLinkAnchorView.stopLink();
        }
        // Both fields are checked because either link role may be active; onDestroy leaves at most
        // one of them set.
        if (liveLinkAudienceView != null) {
            liveLinkAudienceView.stopLink();
        }
    }

    String mSdkAppId = "";
    String mSdkSecretKey = "";
    /**
     * Belongs to the current push view; null until the first music call after a push view is
     * built, and reset by onDestroy.
     */
    TXAudioEffectManager txAudioEffectManager = null;
    TXAudioEffectManager.TXMusicPlayObserver musicPlayObserver = null;

    @UniJSMethod
    public void backgroundMusic(String method, int id, String path) {
        // Music control needs a push view; when a play, PK or link view is active the call is only
        // logged.
        if (livePushView == null) {
            Log.e(TAG, "backgroundMusic: livePushView == null");
            return;
        }
        if (txAudioEffectManager == null) {
            txAudioEffectManager = livePushView.getTXAudioEffectManager();
        }
        // The id names the track, and the same id must be passed to stop, pause and resume to act
        // on it.
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
        audioMusicParam.publish = true; // 是否将音乐传到云端，true：允许远端听到；false：只允许本地主播听到

        // Only "start" reports the SDK's result; stop, pause and resume keep true, and an unknown
        // method gives false. For example "pause" logs true and "skip" logs false.
        boolean result = true;
        switch (method) {
            case "start":
                result = txAudioEffectManager.startPlayMusic(audioMusicParam);
                break;
            case "stop":
                txAudioEffectManager.stopPlayMusic(id);
                break;
            case "pause":
                txAudioEffectManager.pausePlayMusic(id);
                break;
            case "resume":
                txAudioEffectManager.resumePlayMusic(id);
                break;
            default:
                result = false;
                break;
        }
        Log.i("TAG", method + " PlayMusic : " + result);
    }

    @UniJSMethod
    public void setAllMusicVolume(int volume) {
        if (livePushView == null) {
            Log.e(TAG, "setAllMusicVolume: livePushView == null");
            return;
        }
        if (txAudioEffectManager == null) {
            txAudioEffectManager = livePushView.getTXAudioEffectManager();
        }
        txAudioEffectManager.setAllMusicVolume(volume);
    }

    /**
     * -1 means no observer has been registered yet.
     */
    int oldId = -1;

    @UniJSMethod
    public void musicObserver(int id, UniJSCallback uniJSCallback) {
        if (livePushView == null) {
            Log.e(TAG, "musicObserver: livePushView == null");
            return;
        }
        if (txAudioEffectManager == null) {
            txAudioEffectManager = livePushView.getTXAudioEffectManager();
        }
        // When the id changes, the observer on the previous track is detached; with the same id
        // the new observer simply replaces the old one.
        if (oldId != -1 && oldId != id) {
            txAudioEffectManager.setMusicObserver(oldId, null);
        }
        oldId = id;
        // Each event is sent as one JSON object whose "fun" key names the event, and
        // invokeAndKeepAlive keeps the JS callback usable for the repeated progress events.
        musicPlayObserver = new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                // 播放开始时回调
                // id为音乐ID，用于区分是哪个音乐的回调。
                // errCode为错误码。
                Log.i("TAG", "setMusicObserver onStart: ");
                JSONObject param = new JSONObject();
                param.put("fun", "onStart");
                param.put("id", id);
                param.put("errCode", errCode);
                uniJSCallback.invokeAndKeepAlive(param);
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                // 播放进度回调
                // id为音乐ID，用于区分是哪个音乐的回调。
                // curPtsMS 当前已经播放的时间，单位毫秒。
                // durationMS 歌曲总时长，单位毫秒。
                Log.i("TAG", "setMusicObserver onPlayProgress: ");
                JSONObject param = new JSONObject();
                param.put("fun", "onPlayProgress");
                param.put("id", id);
                param.put("curPtsMS", curPtsMS);
                param.put("durationMS", durationMS);
                uniJSCallback.invokeAndKeepAlive(param);
            }

            @Override
            public void onComplete(int id, int errCode) {
                // 播放结束时回调
                // id为音乐ID，用于区分是哪个音乐的回调。
                // errCode为错误码。
                Log.i("TAG", "setMusicObserver onComplete: ");
                JSONObject param = new JSONObject();
                param.put("fun", "onComplete");
                param.put("id", id);
                param.put("errCode", errCode);
                uniJSCallback.invokeAndKeepAlive(param);
            }
        };
        txAudioEffectManager.setMusicObserver(id, musicPlayObserver);
    }


    @UniJSMethod
    public void localMusicFiles(UniJSCallback uniJSCallback) {
        Log.i(TAG, "localMusicFiles: ");
        List<Music> musicList = new ArrayList<>();
        // Cast without an instanceof check, unlike the view-building methods.
        Activity activity = ((Activity) mUniSDKInstance.getContext());
        // 定义查询的列
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };

        // 过滤条件
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        // 执行查询
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                MediaStore.Audio.Media.TITLE + " ASC"
        );

        // A null cursor leaves the list empty, so the callback then receives an empty JSON array.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Rows arrive sorted by title ascending and limited to entries with IS_MUSIC set;
                // duration is the MediaStore value in milliseconds.
                Music music = new Music(title, artist, data, duration);
                musicList.add(music);
            }
            cursor.close();
        }
        Log.i(TAG, "loadMusicFiles:  = " + JSONArray.toJSON(musicList));
        // The list is sent as one JSON array in a single callback, not one call per track.
        uniJSCallback.invoke(JSONArray.toJSON(musicList));
    }

    // tel 属性不做处理
    @UniComponentProp(name = "tel")
    public void setTel(JSONObject props) {
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases every streaming view when the hosting Activity is destroyed.
        onDestroy();
    }

    /**
     * Called by every view-building method and by onActivityDestroy; it calls onDestroy on each
     * view still held and nulls its field, so later null checks see no view.
     */
    private void onDestroy() {
        if (txAudioEffectManager != null) {
            txAudioEffectManager = null;
        }
        if (livePushView != null) {
            livePushView.onDestroy();
            livePushView = null;
        }
        if (livePlayView != null) {
            livePlayView.onDestroy();
            livePlayView = null;
        }
        if (livePKAnchorView != null) {
            livePKAnchorView.onDestroy();
            livePKAnchorView = null;
        }
        if (liveLinkAnchorView != null) {
            liveLinkAnchorView.onDestroy();
            liveLinkAnchorView = null;
        }
        if (liveLinkAudienceView != null) {
            liveLinkAudienceView.onDestroy();
            liveLinkAudienceView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets MLVBBase run the callback registered by the most recent view-building
        // method.
        mlvbBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handed to the PK and link views so they can end an interaction and return the component to a
     * plain push or play view.
     */
    public LiveCallback liveCallback = new LiveCallback() {
        @Override
        public void liveInteractionEnd() {
            getHostView().removeAllViews();
            // livePushView calls onDestroy, which destroys the PK or link view and nulls its field
            // before the push view is rebuilt with the saved URL.
            livePushView(mPushUrl, null);
        }

        @Override
        public void recoverPlay() {
            getHostView().removeAllViews();
            // Rebuilds the play view from the URL saved by the last livePlayView call.
            livePlayView(playUrl);
        }
    };

    /**
     * Implemented only by liveCallback here; the PK and link views receive it in their onCreate.
     */
    public interface LiveCallback {

        void liveInteractionEnd();

        void recoverPlay();
    }

}
