package com.lorrenia.live.module.gift.helper;

import com.lorrenia.framework.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A folder of downloaded resource packs (zip files) and the folders they unpack into, side by side:
 * "name.zip" unpacks into "name/".
 */
public class BaseResourcesHelper {

    private final String rootPath;

    public BaseResourcesHelper(String rootPath) {
        this.rootPath = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
    }

    protected void log(String message) {
        Logger2.log(getClass().getSimpleName(), message);
    }

    /** The folder, ending with a separator. */
    public String getRootPath() {
        return rootPath;
    }

    /** Whether the zip of that name lies in the folder. */
    public boolean isZipFileExists(String zipFileName) {
        return zipFileName != null && !zipFileName.isEmpty() && new File(rootPath + zipFileName).isFile();
    }

    /**
     * Unpacks the zip at zipPath into the folder beside it named like the zip without ".zip". Entries that
     * would land outside that folder are refused. False when the zip is missing or broken.
     */
    public boolean unzipFile(String zipPath) {
        if (zipPath == null) {
            return false;
        }
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        String name = zip.getName();
        File target = new File(zip.getParentFile(), name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name + "_files");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String targetPath = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean any = false;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                    }
                }
                any = true;
            }
            return any;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
