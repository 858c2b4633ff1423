/*
 * Shows a picture built from device data, size, colors and scale held in Global. The user can read
 * new data through a read dialog, copy the picture to the clipboard, save it as a BMP file, change
 * colors and language, and switch a 2x scale. The constructor builds the menu bar and panels,
 * applies the localized texts, then packs and centers the frame. Every menu item, button and the
 * check box sends its action to one dispatcher, which compares the event source and calls the
 * matching handler. Handlers that change the image data, colors or scale call updateImage, which
 * rebuilds deviceImage, resizes the canvas and repacks.
 */
package com.dorteren.pulsarpicture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The main window holds the displayed picture in deviceImage. The inner canvas paints that image
 * and the clipboard action copies it.
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 7185336660197671570L;

    private JPanel mainPanel = new JPanel();

    private JMenuBar menuBar = new JMenuBar();

    private JMenu fileMenu = new JMenu();

    private JMenuItem saveAsMenuItem = new JMenuItem();

    private JMenuItem copyToClipboardMenuItem = new JMenuItem();

    private JMenuItem readMenuItem = new JMenuItem();

    private JMenuItem exitMenuItem = new JMenuItem();

    private JMenu optionsMenu = new JMenu();

    private JMenuItem colorsMenuItem = new JMenuItem();

    private JMenuItem languageMenuItem = new JMenuItem();

    private JMenu helpMenu = new JMenu();

    private JMenuItem aboutMenuItem = new JMenuItem();

    private JPanel picturePanel0 = new JPanel();

    private JPanel picturePanel01 = new JPanel();

    private JPanel canvasPanel = new CanvasPanel();

    private JPanel buttonsPanel0 = new JPanel();

    private JButton readButton = new JButton();

    private JButton saveAsButton = new JButton();

    private JButton colorsButton = new JButton();

    private JButton copyToClipboardButton = new JButton();
    
    private JCheckBox scaleCheckBox = new JCheckBox();

    /**
     * This is built once from the Global values current at construction. Later changes to those
     * fields show only after updateImage rebuilds it, so code that edits them must call that
     * method.
     */
    private Image deviceImage = Imagekit.convertToImage(Global.deviceImageData,
            Global.imageWidth, Global.imageHeight, Global.foregroundImageColor, Global.backgroundImageColor,Global.imageScale);

    public MainFrame() {

        // Closing goes through the window listener added below, which ends the process.
        // DO_NOTHING_ON_CLOSE stops Swing from hiding or disposing the frame on its own first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        setContentPane(mainPanel);
        setJMenuBar(menuBar);

        // Components are created before languageChanged gives them text and before pack, because
        // pack sizes each component from its current text and icon.
        createMenuBar();
        createMainPanel();

        // Unlike the menu and button icons, this lookup is not wrapped in a try, so any exception
        // here propagates out of the constructor.
        setIconImage(new ImageIcon(getClass().getResource(
                "/resources/pulsarpicture.gif")).getImage());

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame_windowClosing(e);
            }
        });

        languageChanged();
        
        // The box is checked only when the scale is 2. The scale handler writes only 1 or 2.
        scaleCheckBox.setSelected(Global.imageScale == 2);

        pack();

        // The frame is centered on the screen after pack has fixed its size. For example, a screen
        // 1920 wide and a frame 600 wide give x = (1920 - 600) / 2 = 660.
        Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) (s.getWidth() - getWidth()) / 2, (int) (s
                .getHeight() - getHeight()) / 2);

    }

    private void createMenuBar() {

        // The left, right and top edges of the border are switched off, leaving only its bottom
        // edge under the menus.
        JMenuBar bar = menuBar;

        BzBorder b = new BzBorder();
        b.setOuterBevelType(BzBorder.RAISED);
        b.setInnerBevelType(BzBorder.LOWERED);
        b.setLeftEnabled(false);
        b.setRightEnabled(false);
        b.setTopEnabled(false);
        bar.setBorder(b);
        bar.add(fileMenu);
        bar.add(optionsMenu);
        bar.add(helpMenu);

        // The menus appear in the order they are added to the bar. Their items are filled in
        // afterwards.
        createFileMenu();
        createOptionsMenu();
        createHelpMenu();

    }

    private void createFileMenu() {

        JMenu menu = fileMenu;
        // Item order in the menu follows these add calls, not the order of the createMenuItem
        // calls below.
        menu.add(copyToClipboardMenuItem);
        menu.add(saveAsMenuItem);
        menu.addSeparator();
        menu.add(readMenuItem);
        menu.addSeparator();
        menu.add(exitMenuItem);

        createMenuItem(saveAsMenuItem, "save.gif");
        createMenuItem(copyToClipboardMenuItem, "empty.gif");
        createMenuItem(readMenuItem, "read.gif");
        createMenuItem(exitMenuItem, "empty.gif");

    }

    private void createOptionsMenu() {

        JMenu menu = optionsMenu;
        menu.add(colorsMenuItem);
        menu.add(languageMenuItem);

        createMenuItem(colorsMenuItem, "colors.gif");
        createMenuItem(languageMenuItem, "empty.gif");

    }

    /**
     * Adds an optional icon from /resources and routes the item's action to the shared dispatcher.
     * A null name skips the icon. Any exception while loading the icon is dropped, so the item
     * still appears without one.
     */
    private void createMenuItem(JMenuItem menuItem, String imageFileName) {

        if (imageFileName != null) {
            try {
                menuItem.setIcon(new ImageIcon(getClass().getResource(
                        "/resources/" + imageFileName)));
            } catch (Exception e) {
            }
        }

        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });

    }

    private void createHelpMenu() {

        JMenu menu = helpMenu;
        menu.add(aboutMenuItem);

        // Passing null gives the about item no icon.
        createMenuItem(aboutMenuItem, null);

    }

    private void createMainPanel() {

        JPanel panel = mainPanel;
        // The picture sits on the left and the button column on the right. The trailing glue takes
        // any spare width.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        panel.add(picturePanel0);
        panel.add(buttonsPanel0);
        panel.add(Box.createHorizontalGlue());

        createPicturePanel0();
        createButtonsPanel0();

    }

    private void createPicturePanel0() {

        JPanel panel = picturePanel0;
        panel.setBorder(new EmptyBorder(16, 16, 16, 16));
        panel.setLayout(new BzCenterLayout());
        panel.add(picturePanel01);

        createPicturePanel01();

    }

    private void createPicturePanel01() {

        JPanel panel = picturePanel01;
        BzBorder b = new BzBorder();
        b.setOuterBorderWidth(1);
        b.setOuterBevelType(BzBorder.FLAT);
        panel.setBorder(b);
        panel.setLayout(new BorderLayout());
        // The canvas fills the center of this bordered panel, so the panel's size is the canvas
        // plus its border. saveImageFile paints this panel, so the border ends up in the saved
        // file.
        panel.add(canvasPanel, BorderLayout.CENTER);

        createCanvasPanel();

    }

    private void createCanvasPanel() {

        JPanel panel = canvasPanel;

        // The canvas size is the image size times the scale; for example, 128 by 64 at scale 2
        // gives 256 by 128. Setting the preferred, minimum and maximum sizes to the same value
        // stops the layouts from stretching or shrinking it.
        Dimension d = new Dimension(Global.imageWidth*Global.imageScale, Global.imageHeight*Global.imageScale);
        panel.setPreferredSize(d);
        panel.setMinimumSize(d);
        panel.setMaximumSize(d);

        panel.setBackground(Color.WHITE);

    }

    private void createButtonsPanel0() {

        JPanel panel = buttonsPanel0;

        BzBorder b0 = new BzBorder();
        b0.setOuterBevelType(BzBorder.RAISED);
        EmptyBorder b1 = new EmptyBorder(8, 8, 8, 8);
        // The compound border puts the raised bevel outside and 8 pixels of padding inside.
        panel.setBorder(BorderFactory.createCompoundBorder(b0, b1));

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The column runs read, copy, save and the scale check box, with 8-pixel struts between
        // them. The bottom glue pushes them to the top.
        panel.add(readButton);
        panel.add(Box.createVerticalStrut(8));
        panel.add(copyToClipboardButton);
        panel.add(Box.createVerticalStrut(8));
        panel.add(saveAsButton);
        panel.add(Box.createVerticalStrut(8));
        panel.add(scaleCheckBox);
        panel.add(Box.createVerticalGlue());

        createButton(saveAsButton, "save.gif");
        createButton(copyToClipboardButton, null);
        createButton(readButton, "read.gif");
        createButton(colorsButton, "colors.gif");
        createCheckBox(scaleCheckBox);

    }

    /**
     * An unbounded maximum width lets the Y_AXIS BoxLayout stretch every button to the column
     * width, so the buttons line up at the same width. Icon and listener handling match
     * createMenuItem.
     */
    private void createButton(JButton button, String imageFileName) {

        Dimension d = button.getMaximumSize();
        d.width = Integer.MAX_VALUE;
        button.setMaximumSize(d);

        if (imageFileName != null) {
            try {
                button.setIcon(new ImageIcon(getClass().getResource(
                        "/resources/" + imageFileName)));
            } catch (Exception e) {
            }
        }

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });

    }

    /**
     * The check box gets only the shared dispatcher listener; its state is read in
     * scaleCheckBox_actionPerformed.
     */
    private void createCheckBox(JCheckBox chcb) {

        chcb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuItem_actionPerformed(e);
            }
        });

    }

    /**
     * Sets every visible text from Global by numeric resource id. It runs once from the
     * constructor and again after the language dialog. Menus and menu items also take a mnemonic
     * from the next id, while the buttons and the check box reuse the same text ids without
     * mnemonics.
     */
    private void languageChanged() {

        setTitle(Global.getResourceText(1100));

        setMenuText(fileMenu, 1101);
        setMenuText(optionsMenu, 1103);
        setMenuText(helpMenu, 1105);

        setMenuItemText(readMenuItem, 1125);
        setMenuItemText(saveAsMenuItem, 1135);
        setMenuItemText(copyToClipboardMenuItem,
                1196);
        setMenuItemText(exitMenuItem, 1137);

        setMenuItemText(colorsMenuItem, 1111);
        setMenuItemText(languageMenuItem,
                1107);

        setMenuItemText(aboutMenuItem, 1109);

        readButton.setText(Global.getResourceText(1125));
        saveAsButton.setText(Global.getResourceText(1135));
        copyToClipboardButton.setText(Global.getResourceText(1196));
        colorsButton.setText(Global.getResourceText(1111));
        
        scaleCheckBox.setText(Global.getResourceText(1168));
        

    }

    private void setMenuText(JMenu menu, int resource_id) {

        menu.setText(Global.getResourceText(resource_id));
        // the mnemonic is stored under the next resource id
        String mn = Global.getResourceText(++resource_id);
        if (mn.length() > 0)
            menu.setMnemonic(mn.charAt(0));

    }

    /**
     * Works the same way as setMenuText. For id 1125 the text comes from 1125 and the mnemonic
     * from the first character of 1126, and an empty text there leaves the mnemonic unset.
     */
    private void setMenuItemText(JMenuItem menuItem, int resource_id) {

        menuItem.setText(Global.getResourceText(resource_id));
        String mn = Global.getResourceText(++resource_id);
        if (mn.length() > 0)
            menuItem.setMnemonic(mn.charAt(0));

    }

    private void frame_windowClosing(WindowEvent e) {

        // Ends the whole JVM with status 0. Both the close box and the exit item end up here.
        System.exit(0);

    }

    /**
     * One dispatcher serves every listener registered in this class. It compares sources by
     * reference, so each source matches exactly one branch. Buttons call the same handlers as
     * their menu items, so the two behave the same.
     */
    private void menuItem_actionPerformed(ActionEvent e) {

        Object o = e.getSource();

        if (o == saveAsMenuItem)
            saveAsMenuItem_actionPerformed(e);
        if (o == copyToClipboardMenuItem)
            copyToClipboardMenuItem_actionPerformed(e);
        if (o == readMenuItem)
            readMenuItem_actionPerformed(e);
        if (o == exitMenuItem)
            exitMenuItem_actionPerformed(e);
        if (o == colorsMenuItem)
            colorsMenuItem_actionPerformed(e);
        if (o == languageMenuItem)
            languageMenuItem_actionPerformed(e);
        if (o == aboutMenuItem)
            aboutMenuItem_actionPerformed(e);

        if (o == saveAsButton)
            saveAsMenuItem_actionPerformed(e);
        if (o == copyToClipboardButton)
            copyToClipboardMenuItem_actionPerformed(e);
        if (o == readButton)
            readMenuItem_actionPerformed(e);
        if (o == colorsButton)
            colorsMenuItem_actionPerformed(e);
        if (o == scaleCheckBox)
            scaleCheckBox_actionPerformed(e);

    }

    /**
     * Asks for a target file and keeps the chosen directory even on cancel. It then confirms any
     * overwrite, stores the file name, writes the picture and shows an error box if writing fails.
     */
    private void saveAsMenuItem_actionPerformed(ActionEvent e) {

        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle(Global.getResourceText(1163));
        fileChooser.setApproveButtonText(Global.getResourceText(1164));
        fileChooser.setCurrentDirectory(new File(Global.currentPath));
        // The accept-all filter is replaced by two filters with localized descriptions.
        fileChooser.setAcceptAllFileFilterUsed(false);
        // The last saved file name is preselected inside the remembered directory.
        fileChooser.setSelectedFile(new File(Global.dataFileName));
        AllFilesFilter f0 = new AllFilesFilter();
        f0.setDescription(Global.getResourceText(1166));
        fileChooser.addChoosableFileFilter(f0);
        DataFileFilter f1 = new DataFileFilter();
        f1.setDescription(Global.getResourceText(1165));
        fileChooser.addChoosableFileFilter(f1);

        // This must run before showDialog, because it walks and relabels the chooser's existing
        // child components.
        setSaveFileChooserText(fileChooser);

        // A null approve text keeps the text set earlier with setApproveButtonText.
        int result = fileChooser.showDialog(this, null);
        // The directory is stored before the result check, so a cancelled dialog still remembers
        // where the user browsed.
        Global.currentPath = fileChooser.getCurrentDirectory()
                .getAbsolutePath();
        Global.save();

        if (result != JFileChooser.APPROVE_OPTION)
            return;

        File file = fileChooser.getSelectedFile();
        // hasExt looks only at the last path segment, so a dot in a directory name does not count
        // as an extension. For example, "C:\a.b\pic" still gets ".bmp" appended. The extension is
        // added before the overwrite check, so an existing "pic.bmp" is asked about too.
        if (!hasExt(file.getAbsolutePath()))
            file = new File(file.getAbsolutePath() + ".bmp");
        if (file.exists()) {
            Object options[] = {
                    Global.getResourceText(1004),
                    Global.getResourceText(1005) };

            JOptionPane optionPane = new JOptionPane(Global.getResourceText(1167),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                    null, options, options[0]);

            JDialog dialog = optionPane.createDialog(this, Global.getResourceText(1100));
            dialog.setVisible(true);

            // The value is null when the box is closed without a choice. Only the first option
            // goes on to overwrite; the second option stops the save.
            Object o = optionPane.getValue();
            if (o == null)
                return;
            if (!options[0].equals(o))
                return;
        }

        // Only the bare name is stored, because the directory is already kept in currentPath.
        Global.dataFileName = file.getName();
        Global.save();
        String fileName = file.getAbsolutePath();

        if (!saveImageFile(fileName)) {
            Object options[] = { Global.getResourceText(1006) };
            new JOptionPane(Global.getResourceText(2112), JOptionPane.ERROR_MESSAGE,
                    JOptionPane.DEFAULT_OPTION, null, options, options[0])
                    .createDialog(this, Global.getResourceText(2111)).setVisible(true);
        }

    }

    /**
     * Replaces the standard file chooser texts with localized ones.
     */
    private void setSaveFileChooserText(Component c) {

        // Walks the component tree depth-first, last child first. Labels are matched by their
        // English prefix or suffix, and when a label matches more than one test, the last match
        // sets its text. Cancel is matched without regard to case, and every button loses its
        // tooltip whether or not it matched.
        if (c instanceof JLabel) {
            JLabel lbl = (JLabel) c;
            String s = lbl.getText();
            if (s != null) {
                if (s.startsWith("File "))
                    lbl.setText(Global.getResourceText(1160));
                if (s.startsWith("Files"))
                    lbl.setText(Global.getResourceText(1161));
                if (s.endsWith("In:"))
                    lbl.setText(Global.getResourceText(1162));
            }
            return;
        }

        if (c instanceof JButton) {
            JButton btn = (JButton) c;
            String s = btn.getText();
            if (s != null) {
                if (s.equalsIgnoreCase("Cancel"))
                    btn.setText(Global.getResourceText(1001));
            }
            btn.setToolTipText(null);
            return;
        }

        // Labels and buttons are Containers too, so the two earlier branches return before
        // reaching here. Only other containers, such as panels and the chooser itself, are
        // descended into.
        if (c instanceof Container) {
            Container co = (Container) c;
            for (int i = co.getComponentCount() - 1; i >= 0; i--)
                setSaveFileChooserText(co.getComponent(i));
            return;
        }

    }

    /**
     * The clipboard gets deviceImage itself, already colored and scaled, without the panel border
     * that the saved file has. The null owner means no notice is sent when other content replaces
     * it.
     */
    private void copyToClipboardMenuItem_actionPerformed(ActionEvent e) {

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        ImageSelection imgSel = new ImageSelection(deviceImage);
        clipboard.setContents(imgSel, null);

    }

    private void readMenuItem_actionPerformed(ActionEvent e) {

        // The connection state is checked before the dialog is shown. If no connection is open, an
        // error box appears and the dialog is never made visible.
        ReadDialog dlg = new ReadDialog(this);

        if (!dlg.isConnectionOpened()) {

            Object options[] = { Global.getResourceText(1006) };

            JOptionPane optionPane = new JOptionPane(Global.getResourceText(2102),
                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
                    null, options, options[0]);

            JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2101));
            dialog.setVisible(true);

            return;

        }

        dlg.setVisible(true);

        if (!dlg.isJobDone()) {

            JOptionPane optionPane = null;

            Object options[] = { Global.getResourceText(1006) };

            // Each error code shown by the read dialog maps to a message and title resource pair.
            // A wrong device and a wrong version share one message, a user abort shows nothing, and
            // any unlisted code falls to the generic message.
            switch (dlg.getError()) {
            case ReadDialog.WRONG_DEVICE:
            case ReadDialog.WRONG_VERSION:
                optionPane = new JOptionPane(
                        Global.getResourceText(2108),
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                optionPane.createDialog(this,
                        Global.getResourceText(2107)).setVisible(
                        true);
                break;
            case ReadDialog.WRONG_MODEL:
                optionPane = new JOptionPane(
                        Global.getResourceText(2110),
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                optionPane.createDialog(this,
                        Global.getResourceText(2109)).setVisible(
                        true);
                break;
            case ReadDialog.USER_ABORT:
                break;
            case ReadDialog.DATA_CHANGED_ERROR:
                optionPane = new JOptionPane(
                        Global.getResourceText(2106),
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                optionPane.createDialog(this,
                        Global.getResourceText(2105)).setVisible(
                        true);
                break;

            default:
                optionPane = new JOptionPane(Global.getResourceText(2104),
                        JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
                        null, options, options[0]);
                optionPane.createDialog(this,
                        Global.getResourceText(2103)).setVisible(
                        true);
                break;
            }

            return;
        }

        // Global gets the new size and data only on success, and then the picture is rebuilt. On
        // any failure the previous picture stays.
        Global.imageWidth = dlg.getScreenWidth();
        Global.imageHeight = dlg.getScreenHeight();
        Global.deviceImageData = dlg.getScreenData();

        updateImage();

    }

    private void exitMenuItem_actionPerformed(ActionEvent e) {

        EventQueue eventQueue = Toolkit.getDefaultToolkit()
                .getSystemEventQueue();
        // Posting WINDOW_CLOSING, instead of exiting directly, sends the exit item through the
        // same close listener as the window's close box.
        eventQueue.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));

    }

    private void colorsMenuItem_actionPerformed(ActionEvent e) {

        ColorsDialog dlg = new ColorsDialog(this);
        dlg.setVisible(true);

        // The picture is rebuilt after the dialog closes whether or not any color changed.
        updateImage();

    }

    private void languageMenuItem_actionPerformed(ActionEvent e) {

        LanguageDialog dlg = new LanguageDialog(this);
        dlg.setVisible(true);

        // The language resource is reloaded after the dialog closes, and then every text is
        // reapplied. This also happens when the dialog is cancelled. The frame is packed again so
        // that it fits the new labels.
        Global.languageResource.load();
        languageChanged();
        pack();

    }

    private void userGuideMenuItem_actionPerformed(ActionEvent e) {
        CommandCaller.execute("vibran.pdf", null, null);
    }

    private void aboutMenuItem_actionPerformed(ActionEvent e) {

        AboutDialog dlg = new AboutDialog(this);
        dlg.setVisible(true);

    }
    
    private void scaleCheckBox_actionPerformed(ActionEvent e) {
        
        // A checked box means scale 2 and a cleared box means scale 1; for example, a 128 by 64
        // picture grows to 256 by 128. The frame is resized by updateImage before the setting is
        // saved.
        Global.imageScale = scaleCheckBox.isSelected() ? 2 : 1;
        
        updateImage();
        Global.save();
        
    }

    /**
     * Saves device image to BMP-file.
     * 
     * @param fileName
     *            - file name.
     */
    private boolean saveImageFile(String fileName) {

        boolean successFlag = false;

        JPanel panel = picturePanel01;
        // The panel is painted into an image of its current on-screen size, so the file matches
        // what is shown, border and scale included. The RGB type has no alpha, which the JDK's BMP
        // writer does not accept.
        BufferedImage image = new BufferedImage(panel.getWidth(), panel
                .getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        panel.paint(g);

        try {
            // ImageIO.write also returns false when no writer handles the format, which leaves
            // successFlag false.
            successFlag = ImageIO.write(image, "bmp", new File(
                    fileName));
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // A write failure is reported through the false return value; the exceptions are swallowed
        // and the caller shows the message.
        return successFlag;

    }

    /**
     * Rebuilds the picture from the current Global data, colors and scale, then sets the canvas to
     * exactly the scaled size.
     */
    private void updateImage() {

        deviceImage = Imagekit.convertToImage(Global.deviceImageData,
                Global.imageWidth, Global.imageHeight,
                Global.foregroundImageColor, Global.backgroundImageColor,Global.imageScale);

        Dimension d = new Dimension(Global.imageWidth*Global.imageScale, Global.imageHeight*Global.imageScale);
        canvasPanel.setPreferredSize(d);
        canvasPanel.setMinimumSize(d);
        canvasPanel.setMaximumSize(d);
        
        // invalidate makes the following pack recompute the layout from the new canvas size, so
        // the frame grows or shrinks with it. repaint draws the new image even when the size did
        // not change.
        canvasPanel.invalidate();
        pack();
        
        canvasPanel.repaint();

    }

    /**
     * Checks if file name contains an extension.
     * @param fileName
     * @return
     */
    private boolean hasExt(String fileName) {
        
        // Scans from the end and stops at the first slash or backslash. A name ending in a dot,
        // such as "pic.", counts as having an extension, and so does a bare ".bmp".
        for(int k = fileName.length()-1; k>=0; --k) {
            char c = fileName.charAt(k);
            if((c=='/')||(c=='\\'))
                break;
            if(c=='.')
                return true;
        }

        return false;
    }

    /**
     * Draws deviceImage at the top-left corner over the white background. It reads the outer field
     * on every paint, so assigning a new image and repainting is enough to show it.
     */
    private class CanvasPanel extends JPanel {

        private static final long serialVersionUID = -2526359695784697043L;

        protected void paintComponent(Graphics g) {

            super.paintComponent(g);

            g.drawImage(deviceImage, 0, 0, null);

        }

    }

}
