/*
 * Adds nothing to GameCanvas; screens extend it to inherit sprite drawing and key codes.
 */
package dominate.ui;

public class DefaultCanvas extends GameCanvas {

    public DefaultCanvas() {
    }
}
