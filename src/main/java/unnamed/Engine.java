/*
 * Shows the navigator's current page on screen and scrolls it by whole lines of the default font.
 * The constructor registers the instance, creates the emoticon set, makes itself the current
 * display and starts a timer that repaints every 100 ms from the start. keyPressed only changes
 * the shared scroll offset, which the next timer repaint picks up.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The browser screen: shows the navigator's page, scrolled by UP and DOWN, repainted by its timer.
 */
final class Engine extends Canvas {
    static Engine instance;
    // How far the page is scrolled, in pixels.
    static int stateValue;
    /**
     * Navigator lays pages out with this same array and paint draws with it, so both must see the
     * same fonts.
     */
    static final Font[] fonts = { Font.getDefaultFont() };
    final Timer timer = new Timer();

    Engine() {
        instance = this;
        Emoticons.instance = new Emoticons();
        Browser.display.setCurrent(this);
        timer.schedule(new TimerTask() {
            public void run() {
                repaint();
            }
        }, 0, 100);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        TextLayout page = App.navigator.page;
        if (page != null) {
            g.setColor(0);
            page.draw(fonts, new Surface(g), 0, 0, getWidth(), getHeight(), stateValue);
        }
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP) {
            // The offset never goes below 0: with a 12-pixel font, 30 becomes 18 and 5 becomes 0.
            stateValue = Math.max(0, stateValue - fonts[0].getHeight());
        } else if (action == DOWN) {
            // No upper bound is applied here.
            stateValue += fonts[0].getHeight();
        }
    }

    public static void staticClinitSuperClone(){
        MultiME.classLoaded("Engine");
    }
    static{
        MultiME.classLoaded("Engine");
    }
    public static void staticSuperCleaningRoutine(){
        instance = null;
        stateValue = 0;
    }
}
