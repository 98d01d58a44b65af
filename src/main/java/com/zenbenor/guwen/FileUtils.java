package com.zenbenor.guwen;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static boolean isFileExist(String strPath) {
        return new File(strPath).isFile();
    }

    /** Creates the folder dirName under the app's files dir, where downloads are written. */
    public static File createLocalDir(String dirName) {
        File dir = new File(MainActivity.s_this.getFilesDir(), dirName);
        dir.mkdirs();
        return dir;
    }

    /** Creates the file and any missing parent folders. */
    public static File createFile(String strPath) throws IOException {
        File file = new File(strPath);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
