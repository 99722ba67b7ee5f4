/*
 * A full-screen canvas base that records the screen size in GameConfig and hands painting to
 * drawContent, which subclasses override. Static helpers draw one frame of a sprite sheet
 * described by a GameConfig.spriteTable row, clipping to that frame and then restoring a
 * full-screen clip. Other helpers cut sheets into separate frame images with DirectUtils,
 * optionally transformed or limited to the frames a map names.
 */
package dominate.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import dominate.GameConfig;
import dominate.logicMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    public static final int NO_KEY = 0;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;
    public static final int KEY_FIRE = -5;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;

    public GameCanvas() {
        // Each new canvas stores its size in GameConfig, which the drawing code uses for centring
        // and for resetting the clip.
        GameConfig.screenHeight = getHeight();
        GameConfig.screenWidth = getWidth();
    }

    public void paint(Graphics g) {
        drawContent(g);
    }

    public void drawContent(Graphics g) {
    }

    /**
     * Frames lie side by side in one strip starting at (offX, offY). Frame f is copied by drawing
     * the strip shifted left by frameW*f + offX, e.g. frameW 16, offX 4, f 2 draws at x -36.
     */
    public static Image[] sliceFrames(Image img, int frames, int offX, int offY,
                                      int frameW, int frameH, int transform) throws Exception {
        Image[] out = new Image[frames];
        for (int f = 0; f < frames; f++) {
            out[f] = DirectUtils.createImage(frameW, frameH, 0);
            DirectUtils.getDirectGraphics(out[f].getGraphics())
                    .drawImage(img, -frameW * f - offX, -offY, Graphics.TOP | Graphics.LEFT, 0);
            // With a transform, the frame is copied once more into a fresh image through that
            // DirectGraphics transform.
            if (transform != 0) {
                Image tmp = DirectUtils.createImage(frameW, frameH, 0);
                DirectUtils.getDirectGraphics(tmp.getGraphics())
                        .drawImage(out[f], 0, 0, Graphics.TOP | Graphics.LEFT, transform);
                out[f] = tmp;
            }
        }
        return out;
    }

    public Image[] sliceFramesMasked(Image img, int frames, int offX, int offY,
                                     int frameW, int frameH, byte[] map) throws Exception {
        Image[] out = new Image[frames];
        for (int f = 0; f < frames; f++) {
            boolean used = false;
            // Only frames named by one of the first 16 map entries get an image; the others stay
            // null, so map needs at least 16 entries.
            for (int s = 0; s < 16; s++) {
                if (map[s] == f) {
                    used = true;
                    break;
                }
            }
            if (used) {
                out[f] = DirectUtils.createImage(frameW, frameH, 0);
                DirectUtils.getDirectGraphics(out[f].getGraphics())
                        .drawImage(img, -frameW * f - offX, -offY, Graphics.TOP | Graphics.LEFT, 0);
            }
        }
        return out;
    }

    public static void drawImageAnchored(Graphics g, Image img,
                                         int x, int y, int anchor) {
        // Always mirrors the image horizontally.
        DirectUtils.getDirectGraphics(g)
                .drawImage(img, x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
    }

    public static void drawSprite(Graphics g, int id, int frame, int x, int y) {
        drawSpriteIndexed(g, id, frame, x, y, 0);
    }

    public static void drawSpriteIndexed(Graphics g, int id, int frame, int x, int y, int offset) {
        // The sprite's data row comes from GameConfig.spriteTable[id].
        drawSpriteFrame(g, id, frame, x, y, GameConfig.spriteTable[id]);
    }

    /**
     * data[0] selects the sheet in logicMIDlet.sprites, data[2] and data[3] give the strip's
     * position in it, and data[4] and data[5] give the frame size.
     */
    public static void drawSpriteFrame(Graphics g, int id, int frame, int x, int y, int[] data) {
        // The clip limits drawing to one frame, and the sheet is placed so the chosen frame lands
        // on (x, y). For example, srcX 10, width 8 and frame 2 put the sheet at x - 26.
        g.setClip(x, y, data[4], data[5]);
        if (logicMIDlet.sprites[data[0]] != null) {
            // Anchor 0 is taken as TOP | LEFT.
            g.drawImage(logicMIDlet.sprites[data[0]],
                    x - data[2] - frame * data[4],
                    y - data[3], 0);
        }
        // The clip is reset to the whole screen, so a clip set by the caller does not survive this
        // call.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public Image createImage(int w, int h) {
        // Returns a fully transparent w by h image.
        return DirectUtils.createImage(w, h, 0x00000000);
    }

    public static void drawBackground(Graphics g, int type) {
        g.drawImage(logicMIDlet.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
