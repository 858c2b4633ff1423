package com.dorteren.pulsarpicture;

import java.io.File;

/**
 * Opens documents with the program the desktop uses for them.
 */
public class CommandCaller {

    /**
     * Opens the named document; envp and dir are passed to the started process as in
     * Runtime.exec. A failure is ignored.
     */
    public static void execute(String document, String[] envp, File dir) {

        try {
            // The array form runs no shell, so a document name with spaces reaches xdg-open as one
            // argument.
            Runtime.getRuntime().exec(new String[] { "xdg-open", document }, envp, dir);
        } catch (Exception e) {
        }

    }

}
