/*
 * A file chooser filter that accepts every file and shows a description, which stays empty until a
 * caller sets one; subclasses narrow only accept.
 */
package com.dorteren.pulsarpicture;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows every file.
 */
public class AllFilesFilter extends FileFilter {

    private String description = "";

    public boolean accept(File f) {

        return true;

    }

    public String getDescription() {

        return description;

    }

    public void setDescription(String description) {

        this.description = description;

    }

}
