/*
 * Tests the Read button against a device file whose path comes from the PULSAR2_DEVICE_FILE
 * environment variable. writeDevice builds that file as three little-endian 16-bit header words
 * followed by rows of 320 two-byte pixels in a fixed pattern. One test checks that a good file is
 * painted on the canvas in the chosen colours. The other feeds bad headers or a short screen and
 * checks each error message and that no picture is kept. Each test ends by closing all windows and
 * deleting the file.
 */
package com.dorteren.pulsarpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;

/**
 * Read, through the Pulsar 2 stand-in that the tests run with (stubs/pulsar2).
 */
public class ReadTest {

    private final File device = new File(System.getenv("PULSAR2_DEVICE_FILE"));

    @After
    public void tearDown() throws Exception {
        Gui.closeAll();
        device.delete();
    }

    /**
     * Lit when (7x + 3y) is a multiple of 5. For example (0,0) and (1,1) are lit and (1,0) is not,
     * so a shifted row or column fails the comparison.
     */
    private static boolean lit(int x, int y) {
        return (x * 7 + y * 3) % 5 == 0;
    }

    /** A device file: the specification, then the given number of screen rows of the pattern. */
    private void writeDevice(int product, int version, int model, int rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each word is written low byte first, so 0x130 becomes 0x30 followed by 0x01.
        for (int word : new int[] { product, version, model }) {
            out.write(word & 0xff);
            out.write(word >> 8);
        }
        // Each screen row is 640 bytes, so 240 rows give 153600 bytes after the 6-byte header.
        for (int y = 0; y < rows; ++y)
            for (int x = 0; x < 320; ++x) {
                // either byte of a lit pixel may be the non-zero one
                out.write(lit(x, y) && x % 2 == 0 ? 0x1f : 0);
                out.write(lit(x, y) && x % 2 == 1 ? 0xf8 : 0);
            }
        Files.write(device.toPath(), out.toByteArray());
    }

    @Test
    public void readShowsTheDeviceScreenInTheChosenColors() throws Exception {
        Gui.freshStart();
        Global.foregroundImageColor = Color.RED;
        Global.backgroundImageColor = Color.BLUE;
        // Product 2, version 0x130 and model 2 with a full screen form the accepted file.
        writeDevice(2, 0x130, 2, 240);
        MainFrame frame = Gui.start();

        Gui.click(Gui.find(frame, JButton.class, "Read"));

        BufferedImage picture = Gui.paint(Gui.part(frame, "canvasPanel"));
        for (int y = 0; y < 240; ++y)
            for (int x = 0; x < 320; ++x)
                assertEquals(x + "," + y, (lit(x, y) ? Color.RED : Color.BLUE).getRGB(),
                        picture.getRGB(x, y));
    }

    /**
     * The click is posted with clickLater because the message dialog blocks. answerMessage presses
     * OK and returns the shown text.
     */
    private String readError() throws Exception {
        MainFrame frame = Gui.start();
        Gui.clickLater(Gui.find(frame, JButton.class, "Read"));
        String message = Gui.answerMessage("OK");
        Gui.noDialog();
        assertNull("the picture stays", Global.deviceImageData);
        Gui.closeAll();
        return message;
    }

    @Test
    public void eachCheckedMistakeGivesItsMessage() throws Exception {
        Gui.freshStart();

        // No file has been written yet in this test, so this read fails on the file itself.
        assertEquals(Global.getResourceText(2102), readError());

        writeDevice(7, 0x130, 2, 240);
        assertEquals("wrong product", Global.getResourceText(2108), readError());

        writeDevice(2, 0x140, 2, 240);
        assertEquals("wrong version", Global.getResourceText(2108), readError());

        // Model 3 is the only bad field here, so version 0x120 must be accepted.
        writeDevice(2, 0x120, 3, 240);
        assertEquals("wrong model", Global.getResourceText(2110), readError());

        // 100 rows give 64000 pixel bytes instead of 153600.
        writeDevice(2, 0x136, 2, 100);
        assertEquals("screen cut short", Global.getResourceText(2104), readError());
    }

}
