package com.dorteren.pulsarpicture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the program's windows as a user would, on the event thread.
 */
class Gui {

    /** Restores the start's defaults and points the settings at a new empty home folder. */
    static File freshStart() throws Exception {
        // Windows from an earlier test are disposed first, so find and window cannot pick them up.
        closeAll();
        File home = Files.createTempDirectory("pulsarpicture").toFile();
        // Global reads user.home on every load and save, so the settings go to this new folder.
        System.setProperty("user.home", home.getPath());
        // Global's fields are static and outlive each test in the same JVM; these lines repeat
        // their starting values.
        Global.deviceImageData = null;
        Global.imageWidth = 320;
        Global.imageHeight = 240;
        Global.imageScale = 1;
        Global.foregroundImageColor = Color.BLACK;
        Global.backgroundImageColor = Color.WHITE;
        Global.currentPath = home.getPath();
        Global.dataFileName = "picture.bmp";
        Global.languageResource.setFileName(LanguageDialog.ENGLISH_FILE);
        return home;
    }

    /** Loads the settings as the start does and opens a main window. */
    static MainFrame start() throws Exception {
        Global.load();
        return onEdt(() -> {
            MainFrame frame = new MainFrame();
            frame.setVisible(true);
            return frame;
        });
    }

    static void closeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /**
     * Blocks until the call has run on the event thread; an exception from the call comes back
     * from get wrapped in an ExecutionException. This must not be called on the event thread
     * itself.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Clicks without waiting, for a click that opens a modal dialog. */
    static void clickLater(AbstractButton button) {
        // doClick on a button that opens a modal dialog returns only when the dialog closes, which
        // would block onEdt.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void click(AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /**
     * Asks on the event thread until the answer is not null (Swing's state is read there only),
     * waiting 10 seconds at most.
     */
    static <T> T waitFor(String what, Callable<T> question) throws Exception {
        // 200 tries 50 ms apart give the 10 seconds.
        for (int i = 0; i < 200; ++i) {
            T answer = onEdt(question);
            if (answer != null)
                return answer;
            Thread.sleep(50);
        }
        throw new AssertionError(what);
    }

    /** The showing window of the given type, waited for. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        return waitFor("no " + type.getSimpleName() + " shown", () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            return null;
        });
    }

    /** Waits for a message box, answers it with the button of the given text, returns its message. */
    static String answerMessage(String answer) throws Exception {
        return waitFor("no message shown", () -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                if (pane != null) {
                    // The button is clicked later, so the message is read and returned before the
                    // box closes.
                    SwingUtilities.invokeLater(find(pane, JButton.class, answer)::doClick);
                    return (String) pane.getMessage();
                }
            }
            return null;
        });
    }

    /** Waits until no dialog is showing any more. */
    static void noDialog() throws Exception {
        waitFor("a dialog stays open", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return null;
            return true;
        });
    }

    /** The first component of the type below root whose text is the given one (any text if null). */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        // The search is depth first. Only buttons and labels have a text, so other types match
        // only when text is null.
        for (Component c : root.getComponents()) {
            String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JLabel ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && (text == null || text.equals(t)))
                return type.cast(c);
            // A JMenu keeps its items in its popup menu, not among its children.
            T found = c instanceof JMenu ? find(((JMenu) c).getPopupMenu(), type, text)
                    : c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** What the component shows, painted into a picture. */
    static BufferedImage paint(JComponent c) throws Exception {
        return onEdt(() -> {
            // The component must already be laid out; its current size sets the size of the
            // picture.
            BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            c.paint(image.getGraphics());
            return image;
        });
    }

    /** A part of a window that it keeps to itself, such as MainFrame's canvasPanel. */
    static JComponent part(Object window, String name) throws Exception {
        // getDeclaredField finds only fields declared on the window's own class.
        java.lang.reflect.Field f = window.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JComponent) f.get(window);
    }

}
