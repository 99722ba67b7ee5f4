package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's Sound, which no registry serves. The speaker is a device: play
 * prints the tone's frequency instead.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private int frequency;

    public Sound(int frequency, int format) {
        this.frequency = frequency;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        System.out.println("tone " + frequency + " Hz");
    }

    public void stop() {
    }
}
