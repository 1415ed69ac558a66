// Stand-in for the Nokia UI API's Sound, which a Nokia phone supplies; not part of the MIDlet jar.
package com.nokia.mid.sound;

/**
 * The phone's tone player. There is no audio device here, so a tune is taken but never heard.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
