package com.dorteren.pulsarpicture;

import java.io.File;

/**
 * File chooser filter that shows folders and picture files (*.bmp).
 */
public class DataFileFilter extends AllFilesFilter {

    public boolean accept(File f) {

        // The name is lower-cased so *.BMP files also show. Folders stay so the user can move
        // between them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".bmp");

    }

}
