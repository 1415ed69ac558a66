// Stand-in for the Nokia UI API's DeviceControl, which a Nokia phone supplies; not part of the MIDlet jar.
package com.nokia.mid.ui;

/**
 * The phone's vibrator and lights. There are none here, so each call does nothing.
 */
public class DeviceControl {

    public static void startVibra(int freq, long duration) {
    }

    public static void flashLights(long duration) {
    }

    public static void setLights(int num, int level) {
    }
}
