package com.lorrenia.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files by path: existence, size, copying, deleting (folders with their contents) and file:// URIs.
 */
public class FileUtils {

    /**
     * Writes a file, or the files of a folder and its sub-folders (named by their path under it),
     * into the zip.
     */
    public static void zipFile(ZipOutputStream out, File file) throws IOException {
        zipFile(out, file, file.isDirectory() ? "" : file.getName());
    }

    private static void zipFile(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                zipFile(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        if (!file.isFile()) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(String path) {
        return isExists(path);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean fileExists(String path) {
        return isFileExists(path);
    }

    /**
     * Size in bytes of a file, or of everything in a folder; 0 when there is nothing.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0L : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        long total = 0L;
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * The last part of a path: "/a/b/song.mp3" gives "song.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int cut = path.lastIndexOf(File.separatorChar);
        return cut >= 0 ? path.substring(cut + 1) : path;
    }

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deletePath(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(String path) {
        return deletePath(path);
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies src to dest (made with its folders), replacing dest; false when it fails.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.error("FileUtils", "copy " + src + " to " + dest, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean copyFile(String src, String dest) {
        return !TextUtils.isEmpty(src) && !TextUtils.isEmpty(dest) && copyFile(new File(src), new File(dest));
    }

    public static boolean copy(File src, File dest) {
        return copyFile(src, dest);
    }

    public static boolean copy(String src, String dest) {
        return copyFile(src, dest);
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFileToString(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when the folder holds a file with one of the extensions.
     */
    public static boolean hasFilesOfType(String dirPath, String... extensions) {
        File[] files = TextUtils.isEmpty(dirPath) ? null : new File(dirPath).listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String extension : extensions) {
                if (name.endsWith("." + extension.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The app's download folder on external storage (its private one), made if missing.
     */
    public static String getDownloadDirPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The free space, in bytes, of the storage that holds path (a file or a folder); 0 when it
     * cannot be told.
     */
    public static long getFreeSpaceInBytes(String path) {
        if (path == null) {
            return 0L;
        }
        File file = new File(path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        return dir == null ? 0L : dir.getFreeSpace();
    }

    public static File getTempDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * file:// URI of a path; null for an empty path.
     */
    public static Uri toUri(String path) {
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }

    public static Uri getFileUri(String path) {
        return toUri(path);
    }

    public static Uri getUriFromPath(String path) {
        return toUri(path);
    }

    public static Uri getUri(String path) {
        return toUri(path);
    }
}
