package dominate.core;

import javax.microedition.lcdui.Canvas;

/**
 * Repaints a canvas every periodMs on its own thread while running. It can be stopped and started
 * again.
 */
public class FrameTimer implements Runnable {

    private Canvas canvas;
    private int periodMs;
    private volatile Thread thread = null;

    public FrameTimer(Canvas canvas, int periodMs) {
        this.canvas = canvas;
        this.periodMs = periodMs;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void stop() {
        thread = null;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            tick(canvas);
            try {
                Thread.sleep(periodMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Repaints now and returns once the paint has run.
     */
    public static void tick(Canvas canvas) {
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
