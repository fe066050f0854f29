// Stand-in for the Nokia UI API of the phone: its vibrator. There is no hardware; starting it prints one line.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
        System.out.println("vibra " + freq + "% for " + duration + " ms");
    }

    public static void stopVibra() {
    }
}
