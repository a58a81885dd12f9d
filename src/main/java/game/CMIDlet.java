/*
 * Application entry point that keeps itself and one GameCanvas in static fields, reuses that
 * canvas on every later startApp, and clears both fields when destroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    public static GameCanvas screen;
    public static CMIDlet midlet;
    
    public CMIDlet(){
        CMIDlet.midlet = this;
    }
    
    public void startApp() {
        if(screen == null)
           screen = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(screen);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        screen = null;
    }
}
