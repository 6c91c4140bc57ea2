package com.lorrenia.framework.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The type of an image file from its first bytes, whatever its name says.
 */
public class FileTypeUtils {

    /**
     * "image/gif", "image/png", "image/jpeg", "image/webp" or "image/bmp"; "" for anything else or a
     * file that cannot be read.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (IOException e) {
            return "";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        if (read >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        return "";
    }
}
