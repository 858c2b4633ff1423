package com.dorteren.pulsarpicture;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;

/**
 * Test helper run in a child JVM: starts the program, then leaves it by File > Exit ("menu") or by
 * the window's close button ("close"). Exits with 3 when the program does not end.
 */
public class ExitProbe {

    public static void main(String[] args) throws Exception {
        PulsarPicture.main(new String[0]);
        for (int i = 0; i < 200; ++i) {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainFrame && f.isShowing()) {
                    if (args[0].equals("menu"))
                        Gui.clickLater(Gui.find(f, JMenuItem.class, "Exit"));
                    else
                        Gui.onEdt(() -> {
                            f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
                            return null;
                        });
                    Thread.sleep(20000);
                    System.exit(3);
                }
            }
            Thread.sleep(50);
        }
        System.exit(4);
    }

}
