/*
 * Draws the main menu's four items and acts on keys. Each key code is turned into an action
 * through GameConfig.keyBindings. The up and down actions move the highlight with wrap-around, and
 * the select action opens the game, flips a saved option or quits. The GameScreen is made on the
 * first Play and kept in a field, so later Plays show the same instance, with its exit request
 * cleared each time before it is shown.
 */
package dominate.core;

import dominate.GameConfig;
import dominate.logicMIDlet;
import dominate.game.GameScreen;
import dominate.ui.DefaultCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Play, Sound on/off, Vibration on/off and Exit. The highlighted item sits on a filled bar. Play
 * shows the one GameScreen, so a mission left through the map can be resumed.
 */
public class MenuScreen extends DefaultCanvas {

    private logicMIDlet midlet;
    private GameScreen game = null;
    /**
     * Index of the highlighted item, from 0 (Play) to 3 (Exit); keyPressed's modulo steps keep it
     * in that range.
     */
    private int selected = 0;

    public MenuScreen(logicMIDlet midlet) {
        this.midlet = midlet;
    }

    public void select(int item) {
        selected = item;
    }

    public void drawContent(Graphics g) {
        drawBackground(g, 0);
        // Items are strings[5], [6]/[7], [8]/[9] and [10]: on or off by the option.
        int[] items = {5, GameConfig.options[0] ? 6 : 7, GameConfig.options[1] ? 8 : 9, 10};
        for (int i = 0; i < items.length; i++) {
            // Rows are 20 pixels apart from y 30, so Exit's row is at y 90; its bar runs from y 86
            // and is 15 high.
            int y = 30 + i * 20;
            if (i == selected) {
                g.setColor(0x43638b);
                g.fillRect(8, y - 4, GameConfig.screenWidth - 16, 15);
            }
            byte[] txt = GameScreen.encodeText(GameConfig.strings[items[i]]);
            GameScreen.drawText(g, txt, 0, 0, 120, false);
            GameScreen.drawText(g, txt, (GameConfig.screenWidth - GameConfig.textWidth) / 2, y, 120, true);
        }
    }

    public void keyPressed(int keyCode) {
        int action = 0;
        // A key with no binding leaves action 0, which no branch below takes; a code bound twice
        // takes its last binding.
        for (int i = 0; i < GameConfig.keyBindings.length; i++) {
            if (keyCode == GameConfig.keyBindings[i][0]) {
                action = GameConfig.keyBindings[i][1];
            }
        }
        if (action == 3) {
            // Adding 3 modulo 4 steps back with wrap-around, so from Play (0) it goes to Exit (3).
            selected = (selected + 3) % 4;
        } else if (action == 4) {
            selected = (selected + 1) % 4;
        } else if (action == 11) {
            switch (selected) {
                case 0:
                    if (game == null) {
                        game = new GameScreen(midlet, this);
                    }
                    game.clearExitRequest();
                    midlet.setScreen(game);
                    break;
                case 1:
                case 2:
                    // Items 1 and 2 map to options[0] (sound) and options[1] (vibration); the flip
                    // is saved at once, so a later loadSettings keeps it.
                    GameConfig.options[selected - 1] = !GameConfig.options[selected - 1];
                    logicMIDlet.saveSettings();
                    break;
                case 3:
                    // Returns without the repaint below.
                    logicMIDlet.quit();
                    return;
            }
        }
        repaint();
    }
}
