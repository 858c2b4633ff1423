/*
 * Tests the main window's jobs as a user would run them, through Gui. Before each test, a fresh
 * temporary home folder is made and a known device picture is set up before MainFrame opens. Each
 * test checks the result on screen, the files written and, through restart, that the stored
 * settings come back. saveAs drives the modal file chooser and any message that follows. The
 * expected texts are the English ones, because freshStart selects the English language file.
 */
package com.dorteren.pulsarpicture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs started from the main window besides Read, each as a user starts it.
 */
public class JobsTest {

    /**
     * This folder is also user.home, so the settings file and the saved pictures land in it.
     */
    private File home;

    private MainFrame frame;

    @Before
    public void setUp() throws Exception {
        home = Gui.freshStart();
        // a device picture of one byte a pixel: a lit pixel on every 3rd column
        Global.deviceImageData = new byte[320 * 240];
        for (int i = 0; i < Global.deviceImageData.length; i += 3)
            Global.deviceImageData[i] = 1;
        // The data is set before the window opens, so its first paint already shows the picture.
        frame = Gui.start();
    }

    @After
    public void tearDown() throws Exception {
        // All windows are disposed so that no dialog or frame carries over into the next test.
        Gui.closeAll();
    }

    /** Starts again from the stored settings, as after a restart. */
    private void restart() throws Exception {
        Gui.closeAll();
        // The in-memory values are reset to values that differ from what the tests store. Any
        // stored value seen after Gui.start's Global.load must therefore come from the settings
        // file. The device data, width and height are kept.
        Global.imageScale = 1;
        Global.foregroundImageColor = Color.BLACK;
        Global.backgroundImageColor = Color.WHITE;
        // Empty strings, not defaults, make it visible that a path and a name were loaded.
        Global.currentPath = "";
        Global.dataFileName = "";
        Global.languageResource.setFileName(LanguageDialog.ENGLISH_FILE);
        frame = Gui.start();
    }

    private static int[] pixels(BufferedImage image) {
        // The pixels are returned row by row as ARGB ints, with a scanline stride equal to the
        // width.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Saves through the chooser under the typed name, answering an overwrite question if asked. */
    private String saveAs(String name, String answer) throws Exception {
        Gui.clickLater(Gui.find(frame, JButton.class, "Save as..."));
        JDialog dialog = Gui.window(JDialog.class);
        JFileChooser chooser = Gui.find(dialog, JFileChooser.class, null);
        assertEquals("Save as", dialog.getTitle());
        assertEquals("Save", chooser.getApproveButtonText());
        // Both the order of the filters (All files first) and their descriptions are checked.
        assertEquals("All files", chooser.getChoosableFileFilters()[0].getDescription());
        assertEquals("Pictures (*.bmp)", chooser.getChoosableFileFilters()[1].getDescription());
        assertNotNull(Gui.find(dialog, JLabel.class, "File name:"));
        // Setting the file and approving it on the event thread does what typing a name and
        // pressing Save does.
        Gui.onEdt(() -> {
            chooser.setSelectedFile(new File(home, name));
            chooser.approveSelection();
            return null;
        });
        // With no answer given, no message is expected, and noDialog then just waits for the
        // chooser to close. Otherwise the question text is returned for the caller to compare.
        String question = answer == null ? null : Gui.answerMessage(answer);
        Gui.noDialog();
        return question;
    }

    @Test
    public void saveAsWritesThePictureWithItsBorderAndAsksBeforeOverwriting() throws Exception {
        saveAs("pic", null);

        File file = new File(home, "pic.bmp");
        // The file must begin with BMP's "BM" signature, whatever name it was given.
        assertEquals("BM", new String(Files.readAllBytes(file.toPath()), 0, 2, "US-ASCII"));
        BufferedImage saved = ImageIO.read(file);
        BufferedImage shown = Gui.paint(Gui.part(frame, "picturePanel01"));
        // The saved picture is two pixels wider than the 320-pixel canvas and matches the painted
        // picturePanel01 pixel for pixel.
        assertEquals(322, saved.getWidth());
        assertArrayEquals(pixels(shown), pixels(saved));

        // These are cleared so that load shows that saving stored the folder and the name with
        // .bmp added.
        Global.currentPath = "";
        Global.dataFileName = "";
        Global.load();
        assertEquals(home.getPath(), Global.currentPath);
        assertEquals("pic.bmp", Global.dataFileName);

        // The file is replaced with three bytes, so an unchanged content proves that answering No
        // wrote nothing.
        byte[] other = { 1, 2, 3 };
        Files.write(file.toPath(), other);
        assertEquals(Global.getResourceText(1167), saveAs("pic", "No"));
        assertArrayEquals(other, Files.readAllBytes(file.toPath()));
        // "pic.bmp" already has an extension, so it names the same file, and Yes overwrites it.
        saveAs("pic.bmp", "Yes");
        assertArrayEquals(pixels(shown), pixels(ImageIO.read(file)));

        // The folder "none" does not exist in home, so the write fails and a message with an OK
        // button follows.
        assertEquals("a failed write is told", "The picture could not be saved.",
                saveAs("none/pic", "OK"));
    }

    @Test
    public void saveAsAppendsBmpOnlyWhenTheNameHasNoExtension() throws Exception {
        // A folder with a dot in its name shows that the extension is judged from the file name
        // alone, not the whole path.
        new File(home, "a.b").mkdir();

        saveAs("a.b/pic", null);
        saveAs("shot.png", null);

        assertTrue(new File(home, "a.b/pic.bmp").isFile());
        assertTrue(new File(home, "shot.png").isFile());
        assertFalse(new File(home, "shot.png.bmp").exists());
    }

    @Test
    public void copyPutsTheShownPictureOnTheClipboard() throws Exception {
        // A plain click is enough here because copying opens no dialog.
        Gui.click(Gui.find(frame, JButton.class, "Copy to clipboard"));

        Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard()
                .getData(DataFlavor.imageFlavor);
        // The copied Image is drawn into a BufferedImage so its pixels can be read. It is compared
        // with canvasPanel, not picturePanel01, so the clipboard holds the 320 by 240 picture
        // without the border.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawImage(copied, 0, 0, null);
        assertEquals(320, copied.getWidth(null));
        assertEquals(240, copied.getHeight(null));
        assertArrayEquals(pixels(Gui.paint(Gui.part(frame, "canvasPanel"))), pixels(image));
    }

    @Test
    public void scaleDoublesThePictureAndTheWindowAndIsRemembered() throws Exception {
        JCheckBox scale = Gui.find(frame, JCheckBox.class, "Scale x2");
        JComponent canvas = Gui.part(frame, "canvasPanel");
        // The starting width is kept to prove that the frame grows by exactly the canvas's growth
        // of 640 - 320 = 320.
        int width = frame.getWidth();

        Gui.click(scale);
        assertEquals(640, canvas.getWidth());
        assertEquals(480, canvas.getHeight());
        assertEquals(width + 320, frame.getWidth());
        BufferedImage picture = Gui.paint(canvas);
        // At scale 2, (0,0) and (1,1) both show screen pixel (0,0), while x = 2 is screen column
        // 1, which is unlit and so white.
        assertEquals(picture.getRGB(0, 0), picture.getRGB(1, 1));
        assertEquals(Color.WHITE.getRGB(), picture.getRGB(2, 0));

        Gui.click(scale);
        assertEquals(320, canvas.getWidth());
        assertEquals(width, frame.getWidth());

        // A third click leaves the scale on, so restart checks that true was stored.
        Gui.click(scale);
        restart();
        assertTrue(Gui.find(frame, JCheckBox.class, "Scale x2").isSelected());
        assertEquals(640, Gui.part(frame, "canvasPanel").getWidth());
    }

    @Test
    public void colorsRedrawThePictureAtOnceAndAreRemembered() throws Exception {
        Gui.clickLater(Gui.find(frame, JMenuItem.class, "Colors..."));
        ColorsDialog dialog = Gui.window(ColorsDialog.class);
        JColorChooser chooser = Gui.find(dialog, JColorChooser.class, null);
        Gui.onEdt(() -> {
            // Foreground starts selected, so RED goes to the foreground. Clicking Background loads
            // the background colour, and GREEN then replaces it.
            chooser.setColor(Color.RED);
            Gui.find(dialog, JRadioButton.class, "Background").doClick();
            chooser.setColor(Color.GREEN);
            Gui.find(dialog, JButton.class, "OK").doClick();
            return null;
        });
        Gui.noDialog();

        BufferedImage picture = Gui.paint(Gui.part(frame, "canvasPanel"));
        // (0,0) is lit and so takes the foreground colour; (1,0) is unlit and takes the background
        // colour.
        assertEquals(Color.RED.getRGB(), picture.getRGB(0, 0));
        assertEquals(Color.GREEN.getRGB(), picture.getRGB(1, 0));

        Gui.clickLater(Gui.find(frame, JMenuItem.class, "Colors..."));
        ColorsDialog again = Gui.window(ColorsDialog.class);
        Gui.onEdt(() -> {
            Gui.find(again, JColorChooser.class, null).setColor(Color.YELLOW);
            Gui.find(again, JButton.class, "Cancel").doClick();
            return null;
        });
        Gui.noDialog();
        // After YELLOW and Cancel, the picture must still match the red and green one.
        assertArrayEquals(pixels(picture), pixels(Gui.paint(Gui.part(frame, "canvasPanel"))));

        restart();
        // restart reset both colours to black and white, so these values were read back from the
        // settings file.
        assertEquals(Color.RED, Global.foregroundImageColor);
        assertEquals(Color.GREEN, Global.backgroundImageColor);
    }

    @Test
    public void languageTurnsTheWindowRussianAndIsRemembered() throws Exception {
        Gui.clickLater(Gui.find(frame, JMenuItem.class, "Language..."));
        LanguageDialog dialog = Gui.window(LanguageDialog.class);
        Gui.onEdt(() -> {
            Gui.find(dialog, JRadioButton.class, "Russian").doClick();
            Gui.find(dialog, JButton.class, "OK").doClick();
            return null;
        });
        Gui.noDialog();

        // The window's texts change to Russian at once, without a restart.
        assertEquals("Файл", frame.getJMenuBar().getMenu(0).getText());
        assertNotNull(Gui.find(frame, JButton.class, "Прочитать"));
        // Equal preferred and actual sizes show that the window was resized to fit the new texts.
        assertEquals("the window fits the new labels",
                frame.getContentPane().getPreferredSize(), frame.getContentPane().getSize());
        assertNotNull(Gui.find(frame, JMenuItem.class, "Выход"));

        restart();
        // The menu is still Russian after a restart, so the language file name was stored.
        assertEquals("Настройки", frame.getJMenuBar().getMenu(1).getText());
    }

    @Test
    public void languageFileSaveReportsAFailedWrite() {
        // Every write to /dev/full fails for lack of space, so save must report false.
        TextResource resource = new TextResource("/dev/full");
        for (int i = 0; i < 1000; i++)
            resource.add("" + i, "text");
        assertFalse(resource.save());
    }

    @Test
    public void aboutShowsItsTextsAndCloses() throws Exception {
        Gui.clickLater(Gui.find(frame, JMenuItem.class, "About"));
        AboutDialog dialog = Gui.window(AboutDialog.class);

        assertEquals("About", dialog.getTitle());
        assertNotNull(Gui.find(dialog, JLabel.class, "Dorteren"));
        assertNotNull(Gui.find(dialog, JLabel.class, "Pulsar Picture"));
        Gui.click(Gui.find(dialog, JButton.class, "Close"));
        Gui.noDialog();
    }

    @Test
    public void exitAndTheCloseButtonEndTheProgram() throws Exception {
        for (String way : new String[] { "menu", "close" }) {
            // Leaving the program must end the whole process, so each way is run in its own JVM
            // with the same class path and this test's home folder, with its output discarded.
            Process p = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                    ExitProbe.class.getName(), way)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // The 60-second limit exceeds ExitProbe's 20-second wait. An exit value other than 0,
            // such as ExitProbe's 3, means the program did not end by itself.
            assertTrue(way, p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(way, 0, p.exitValue());
        }
    }

}
