/*
 * Starts the program through main and checks the main window's title, its three menus, the first
 * menu's mnemonic, and its buttons and checkbox by their labels. It then paints the canvas and
 * requires a 320 by 240 picture that is all white before anything has been read. Closing every
 * window after each test keeps leftover frames out of later lookups.
 */
package com.dorteren.pulsarpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    @After
    public void tearDown() throws Exception {
        Gui.closeAll();
    }

    @Test
    public void startOpensTheMainWindowWithItsTextsAndABlankPicture() throws Exception {
        Gui.freshStart();

        // main is called with no arguments, and the frame is then found among the open windows.
        PulsarPicture.main(new String[0]);
        MainFrame frame = Gui.window(MainFrame.class);

        assertEquals("Pulsar Picture", frame.getTitle());
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals('F', bar.getMenu(0).getMnemonic());
        assertEquals("Options", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        assertNotNull(Gui.find(frame, JButton.class, "Read"));
        assertNotNull(Gui.find(frame, JButton.class, "Copy to clipboard"));
        assertNotNull(Gui.find(frame, JButton.class, "Save as..."));
        assertNotNull(Gui.find(frame, JCheckBox.class, "Scale x2"));

        BufferedImage picture = Gui.paint(Gui.part(frame, "canvasPanel"));
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // Every pixel must be white because no device data has been loaded yet.
        for (int y = 0; y < 240; ++y)
            for (int x = 0; x < 320; ++x)
                assertEquals(Color.WHITE.getRGB(), picture.getRGB(x, y));
    }

}
