package com.dorteren.pulsarpicture;

import java.awt.EventQueue;

/**
 * Starts the program: loads the stored settings and the chosen language, then shows the main
 * window.
 */
public class PulsarPicture {

    public static void main(String[] args) {

        // The settings and the language are loaded before the window is built, so it opens with
        // them.
        Global.load();

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });

    }

}
