package com.dorteren.pulsarpicture;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Values shared by all windows: the picture read from the device, the stored settings and the
 * language texts.
 */
public class Global {

    public static byte[] deviceImageData = null;

    public static int imageWidth = 320;

    public static int imageHeight = 240;

    public static int imageScale = 1;

    public static Color foregroundImageColor = Color.BLACK;

    public static Color backgroundImageColor = Color.WHITE;

    public static String currentPath = System.getProperty("user.home");

    public static String dataFileName = "picture.bmp";

    /**
     * Starts on English; load may switch it to the stored language file.
     */
    public static TextResource languageResource = new TextResource(LanguageDialog.ENGLISH_FILE);

    /**
     * Returns the text stored under the id in the chosen language, or "" when there is none.
     */
    public static String getResourceText(int id) {

        return languageResource.getValue(String.valueOf(id));

    }

    /**
     * Reads the stored settings, keeping the defaults for those not stored, and loads the chosen
     * language.
     */
    public static void load() {

        // A missing or unreadable settings file keeps the defaults.
        try (InputStream in = new FileInputStream(getSettingsFile())) {
            Properties p = new Properties();
            p.load(in);
            currentPath = p.getProperty("currentPath", currentPath);
            dataFileName = p.getProperty("dataFileName", dataFileName);
            // A value that does not parse ends the reading there. Keys read up to that point are
            // kept, and the rest keep their defaults.
            imageWidth = Integer.parseInt(p.getProperty("imageWidth", "" + imageWidth));
            imageHeight = Integer.parseInt(p.getProperty("imageHeight", "" + imageHeight));
            imageScale = Integer.parseInt(p.getProperty("imageScale", "" + imageScale));
            // Colors are stored as getRGB ints with alpha included, e.g. white as -1; new
            // Color(int) reads them back opaque.
            foregroundImageColor = new Color(Integer.parseInt(p.getProperty(
                    "foregroundImageColor", "" + foregroundImageColor.getRGB())));
            backgroundImageColor = new Color(Integer.parseInt(p.getProperty(
                    "backgroundImageColor", "" + backgroundImageColor.getRGB())));
            languageResource.setFileName(p.getProperty("language", languageResource.getFileName()));
        } catch (Exception e) {
        }

        // This runs even when the settings could not be read, so the language texts are always
        // loaded.
        languageResource.load();

    }

    /**
     * Writes the settings to the file in the user's home folder.
     */
    public static void save() {

        Properties p = new Properties();
        p.setProperty("currentPath", currentPath);
        p.setProperty("dataFileName", dataFileName);
        p.setProperty("imageWidth", "" + imageWidth);
        p.setProperty("imageHeight", "" + imageHeight);
        p.setProperty("imageScale", "" + imageScale);
        p.setProperty("foregroundImageColor", "" + foregroundImageColor.getRGB());
        p.setProperty("backgroundImageColor", "" + backgroundImageColor.getRGB());
        p.setProperty("language", languageResource.getFileName());

        try (OutputStream out = new FileOutputStream(getSettingsFile())) {
            p.store(out, "Pulsar Picture");
        } catch (Exception e) {
        }

    }

    /**
     * user.home is read at each call, so changing that property moves the settings file.
     */
    private static File getSettingsFile() {

        return new File(System.getProperty("user.home"), ".pulsarpicture");

    }

}
