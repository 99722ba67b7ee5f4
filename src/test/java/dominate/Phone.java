package dominate;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts logicMIDlet once in the headless emulator and presses its keys as the phone does.
 */
public class Phone {

    private static boolean started = false;

    public static synchronized void start() {
        if (!started) {
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "128", "128", "dominate.logicMIDlet"});
            started = true;
        }
    }

    public static Displayable current() {
        sync();
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Holds the key for 250 ms, long enough for a frame of the running mission to read it.
     */
    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(250);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sync();
    }

    /**
     * The colour the display shows at (x, y).
     */
    public static int pixel(int x, int y) {
        sync();
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Waits up to 5 s for the display to show colour at (x, y) and returns what it shows then.
     */
    public static int waitFor(int colour, int x, int y) throws Exception {
        for (int i = 0; i < 50 && pixel(x, y) != colour; i++) {
            Thread.sleep(100);
        }
        return pixel(x, y);
    }

    /**
     * A level board from its squares row by row, one hex digit a square; the rest are no squares.
     */
    public static byte[] board(String squares) {
        byte[] b = new byte[50];
        for (int i = 0; i < squares.length(); i++) {
            b[i / 2] |= Character.digit(squares.charAt(i), 16) << (i % 2 == 0 ? 4 : 0);
        }
        return b;
    }

    /**
     * Waits until the phone's event thread has handled all that was sent to it.
     */
    private static void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }
}
