package dominate.core;

import dominate.GameConfig;
import dominate.logicMIDlet;
import dominate.game.GameScreen;
import dominate.ui.DefaultCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the title's text on the background. Any key shows the menu.
 */
public class TitleScreen extends DefaultCanvas {

    private logicMIDlet midlet;

    public TitleScreen(logicMIDlet midlet) {
        this.midlet = midlet;
    }

    public void drawContent(Graphics g) {
        drawBackground(g, 0);
        for (int i = 0; i < 2; i++) {
            byte[] txt = GameScreen.encodeText(GameConfig.strings[i]);
            // The first call only measures, for centring.
            GameScreen.drawText(g, txt, 0, 0, 120, false);
            GameScreen.drawText(g, txt, (GameConfig.screenWidth - GameConfig.textWidth) / 2, 40 + i * 40, 120, true);
        }
    }

    public void keyPressed(int keyCode) {
        midlet.setScreen(new MenuScreen(midlet));
    }
}
