/*
 * Extracts the first entry of a zip archive to a single destination file and marks that file
 * executable.
 */
package com.mj.leapvpn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

public class ZipDecompress {

    /**
     * 解压压缩包中的文件到 dest，并设为可执行
     */
    public static void zipDecompress(File zip, File dest) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Only the first entry is read, whatever its name, and an empty archive leaves dest
            // untouched. Files.copy reads only up to the end of that entry and replaces any
            // existing file.
            if (in.getNextEntry() != null) {
                Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                dest.setExecutable(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
