/*
 * Serves as the application entry point and holds the images that the canvases draw from. startApp
 * loads the sprite sheets and background into static fields, restores saved settings and shows the
 * title screen. Static helpers save the unlocked cell and the two option flags through SaveStore
 * and play a tone or vibration depending on those flags.
 */
package dominate;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import dominate.core.SaveStore;
import dominate.core.TitleScreen;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class logicMIDlet extends MIDlet {

    private static logicMIDlet instance;

    /**
     * Sprite sheets are indexed by entry 0 of a sprite data row; startApp fills slots 0 to 2.
     */
    public static Image[] sprites = new Image[4];
    public static Image background;
    public static Image[] extraImages;
    private static Random random = new Random();

    private static Sound currentSound;

    public logicMIDlet() {
        instance = this;
    }

    public void startApp() {
        try {
            // A failed load is ignored; drawSpriteFrame skips any sheet that stays null.
            sprites[0] = Image.createImage("/f.png");
            sprites[1] = Image.createImage("/f2.png");
            sprites[2] = Image.createImage("/support.png");
            background = Image.createImage("/bg.png");
        } catch (Exception e) {
        }
        loadSettings();
        setScreen(new TitleScreen(this));
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void setScreen(Displayable screen) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public static void loadSettings() {
        int i = 0;
        try {
            SaveStore save = SaveStore.getInstance();
            SaveStore.open();
            // Record 1 holds three bytes: the unlocked cell, then the two option flags.
            String str = save.read(1);
            SaveStore.close();
            byte[] settings = str.getBytes();
            // A failure stops reading and keeps any GameConfig values not yet set.
            GameConfig.unlocked = settings[i++];
            GameConfig.options[0] = settings[i++] == 1;
            GameConfig.options[1] = settings[i++] == 1;
        } catch (Exception e) {
        }
    }

    public static void saveSettings() {
        byte[] settings = new byte[3];
        int i = 0;
        settings[i++] = (byte) GameConfig.unlocked;
        // False is stored as 2; loadSettings treats every value but 1 as false.
        settings[i++] = GameConfig.options[0] ? (byte) 1 : (byte) 2;
        settings[i++] = GameConfig.options[1] ? (byte) 1 : (byte) 2;

        try {
            SaveStore save = SaveStore.getInstance();
            SaveStore.open();
            save.write(1, new String(settings));
            SaveStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int nTone) {
        // Any call except the vibration one (4) stops the tone still playing.
        if (nTone != 4 && currentSound != null) {
            currentSound.stop();
        }
        // options[0] enables tones 0 to 3, and options[1] enables the vibration for 4; errors from
        // vibrating are ignored.
        if (GameConfig.options[0] && nTone >= 0 && nTone < 4) {
            currentSound = new Sound(GameConfig.soundFrequencies[nTone], Sound.FORMAT_TONE);
            currentSound.setGain(100);
            currentSound.play(1);
        }
        try {
            if (GameConfig.options[1] && nTone == 4) {
                DeviceControl.startVibra(100, 70);
            }
        } catch (Exception e) {
        }
    }
}
