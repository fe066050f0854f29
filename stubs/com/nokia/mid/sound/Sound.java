// Stand-in for the Nokia UI API of the phone: its tone player. No audio; playing prints one line.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private final byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
        System.out.println("sound of " + data.length + " bytes, " + loop + " time(s)");
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
