/*
 * Plain public fields that the JSON library serialises as title, artist, data and duration keys;
 * in the test, data is a path ending in .mp3 and duration is 2500.
 */
package io.lanreren.uniplugin;

/**
 * One piece of the device's music, as localMusicFiles sends it to JS.
 */
public class Music {
    public String title;
    public String artist;
    public String data;
    public long duration;

    public Music(String title, String artist, String data, long duration) {
        this.title = title;
        this.artist = artist;
        this.data = data;
        this.duration = duration;
    }
}
