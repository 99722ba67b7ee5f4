package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibration motor is
 * a device: startVibra prints the vibration's length instead.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + duration + " ms");
    }
}
