package com.dorteren.pulsarpicture;

import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;

/**
 * Test helper run in a child JVM: starts the program, then leaves it by File > Exit ("menu") or by
 * the window's close button ("close"). Exits with 3 when the program does not end.
 */
public class ExitProbe {

    public static void main(String[] args) throws Exception {
        PulsarPicture.main(new String[0]);
        MainFrame frame = Gui.window(MainFrame.class);
        if (args[0].equals("menu"))
            Gui.clickLater(Gui.find(frame, JMenuItem.class, "Exit"));
        else
            Gui.onEdt(() -> {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                return null;
            });
        // A program that ends itself never reaches these lines. If it is still running after 20 s,
        // the probe exits with 3, which the test reports.
        Thread.sleep(20000);
        System.exit(3);
    }

}
