// Stand-in for the Tencent LiteAV SDK's audio effect manager: background music hands on to
// android.media.MediaPlayer, one player per music ID, and reports to each ID's observer.
package com.tencent.liteav.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TXAudioEffectManager {
    private static final int ERR_OPEN_FILE_FAILED = -4001;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float volume = 1f;

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        observers.put(id, observer);
    }

    /**
     * param.publish is never read, so the music only plays on this device; in the SDK it decides
     * whether the music also goes out in the pushed stream.
     */
    public boolean startPlayMusic(AudioMusicParam param) {
        int id = param.id;
        stopPlayMusic(id);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(param.path);
            player.prepare();
        } catch (Exception e) {
            player.release();
            notify(id, observer -> observer.onStart(id, ERR_OPEN_FILE_FAILED));
            return false;
        }
        players.put(id, player);
        player.setVolume(volume, volume);
        player.setOnCompletionListener(mp -> {
            stopPlayMusic(id);
            notify(id, observer -> observer.onComplete(id, 0));
        });
        player.start();
        notify(id, observer -> observer.onStart(id, 0));
        handler.postDelayed(() -> progress(id, player), PROGRESS_INTERVAL_MS);
        return true;
    }

    /** Reports while this player is the ID's, about every second. */
    private void progress(int id, MediaPlayer player) {
        if (players.get(id) != player) {
            return;
        }
        if (player.isPlaying()) {
            notify(id, observer -> observer.onPlayProgress(id, player.getCurrentPosition(), player.getDuration()));
        }
        handler.postDelayed(() -> progress(id, player), PROGRESS_INTERVAL_MS);
    }

    private void notify(int id, Consumer<TXMusicPlayObserver> event) {
        TXMusicPlayObserver observer = observers.get(id);
        if (observer != null) {
            event.accept(observer);
        }
    }

    public void stopPlayMusic(int id) {
        MediaPlayer player = players.remove(id);
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public void pausePlayMusic(int id) {
        if (players.get(id) != null) {
            players.get(id).pause();
        }
    }

    public void resumePlayMusic(int id) {
        if (players.get(id) != null) {
            players.get(id).start();
        }
    }

    public void setAllMusicVolume(int volume) {
        this.volume = volume / 100f;
        for (MediaPlayer player : players.values()) {
            player.setVolume(this.volume, this.volume);
        }
    }
}
