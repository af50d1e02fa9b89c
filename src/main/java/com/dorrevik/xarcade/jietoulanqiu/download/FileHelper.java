/*
 * Gives an app directory under the external storage root, creating it when it is missing.
 */
package com.dorrevik.xarcade.jietoulanqiu.download;

import android.os.Environment;

import com.dorrevik.xarcade.jietoulanqiu.Constants;

import java.io.File;

public class FileHelper implements Constants {

    public static final String ENVIROMENT_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public static File getDefaultDIR() {
        // ARCADE_ROMPATH is joined by plain string concatenation, so it needs its own leading
        // separator.
        File file = new File(ENVIROMENT_DIR + ARCADE_ROMPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
