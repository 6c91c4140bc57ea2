/*
 * Keeps string values in a DiskLruCache on disk, with one cache directory per user id. Calling
 * init, or the first get, put or remove, opens the cache in a directory named by the MD5 hex of
 * the uid. That directory sits under the external cache dir when it is usable and under the
 * internal one otherwise. put writes the value through an editor, or removes the key when the data
 * is empty, and get reads value 0 of an entry. The single instance holds the open cache, and
 * opening a new cache closes the previous one.
 */
package com.lorrenia.framework.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ScreenUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DiskCacheManager {
    /**
     * Created lazily by getInstance; the private constructor makes this the only instance.
     */
    private static DiskCacheManager instance = null;
    /**
     * User id that names the cache directory; get, put and remove use this default when they open
     * the cache before init was called.
     */
    private String mUid = "anonymousId";
    /**
     * Null until the first successful open; a later successful open replaces it and closes the old
     * cache.
     */
    private DiskLruCache diskCache = null;
    private static int BUFFER_SIZE = 8*1024;//8K
    /**
     * Maximum size handed to DiskLruCache.open: 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static int MAX_CACHE_SIZE = 10 * 1024 * 1024;//10M

    private DiskCacheManager() {
    }

    /**
     * synchronized so two threads calling at once can't each create an instance.
     */
    public static synchronized DiskCacheManager getInstance() {
        if (instance == null)
            instance = new DiskCacheManager();
        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null context or a null or empty uid before anything is
     * stored; otherwise it reopens the cache for that uid, so calling init with another uid
     * switches to that user's directory.
     */
    public void init(Context context, String uid) {
        if (context == null) {
            throw new IllegalArgumentException("the context is null.");
        }

        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("the uId Args is null.");
        }
        this.mUid = uid;
        openDiskCache(context,mUid);
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External cache is tried when storage is mounted or is built in and not removable;
        // getExternalCacheDir can still return null, and then the internal cache dir is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File file = null;
            try {
                file = context.getExternalCacheDir();
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error("getDiskCacheDir()", e);
            }
            if (file != null) {
                cachePath = file.getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // The uid is hashed, so the directory name is a hex string, or a hashCode number, whatever
        // characters the uid holds.
        return new File(cachePath + File.separator + hashKey(uniqueName));
    }

    private DiskLruCache openDiskCache(Context context, String uniqueName) {
        try {
            File diskCacheDir = getDiskCacheDir(context, uniqueName);
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            DiskLruCache previous = diskCache;
            // The app version code makes DiskLruCache discard existing entries after an app
            // update; a value count of 1 gives each entry one file, used at index 0.
            diskCache = DiskLruCache.open(diskCacheDir, ScreenUtils2.getAppVersionCode(), 1, MAX_CACHE_SIZE);
            // The old cache is closed only after the new one has opened; if open throws, diskCache
            // keeps the previous cache and the error is only printed.
            if (previous != null && previous != diskCache) {
                previous.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return diskCache;
    }

    /**
     * md5
     *
     * @param key key
     * @return hashKey
     */
    private String hashKey(String key) {
        String cacheKey;
        try {
            // MD5 yields 16 bytes, so the key becomes 32 hex characters; without MD5 the decimal
            // String hashCode is used instead.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff" rather
            // than a negative value.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single digits so each byte takes two characters: byte 10 gives "a", which is
            // written as "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Read data from DiskCache
     *
     */
    public String get(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("the context is null.");
        }

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key is null.");
        }

        // Stays null on a miss, when the cache can't be opened, or on IOException.
        String resultStr = null;
        try {
            if (diskCache == null) {
                // Opens the cache with the current uid when init was never called or an earlier
                // open failed.
                init(context, mUid);
            }

            if (diskCache != null) {
                DiskLruCache.Value result = diskCache.get(key);
                if (result != null) {
                    resultStr = result.getString(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    public boolean put(Context context, String key, String data) {
        // TextUtils.isEmpty is also true for null, so put with null or "" deletes the key and
        // returns remove's result.
        if (TextUtils.isEmpty(data)) { // if data is null,remove this record
            return remove(context, key);
        } else {
            return writeEntry(context, key, data);
        }
    }

    /**
     * Put data into DiskCache
     *
     */
    private boolean writeEntry(Context context, String key, String data) {
        if (context == null) {
            throw new IllegalArgumentException("the context is null.");
        }

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key is null.");
        }

        boolean isSuccess = false;
        BufferedOutputStream out = null;
        DiskLruCache.Editor diskLruEditor = null;
        try {
            if (diskCache == null) {
                init(context, mUid);
            }

            if (diskCache != null) {
                // edit returns null while another edit of this key is open, and the method then
                // returns false without writing.
                diskLruEditor = diskCache.edit(key);
                if (diskLruEditor != null) {
                    File cacheFile = diskLruEditor.getFile(0);
                    // The buffer size equals the data length; put only calls this method with
                    // non-empty data, so the size is never 0, which BufferedOutputStream rejects.
                    out = new BufferedOutputStream(new FileOutputStream(cacheFile), data.getBytes().length);
                    out.write(data.getBytes());
                    diskLruEditor.commit();
                    isSuccess = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (diskLruEditor != null) {
                // Discards the pending edit when an exception came before commit, so the entry is
                // not left locked for later edits.
                diskLruEditor.abortUnlessCommitted();
            }
        }
        return isSuccess;
    }

    /**
     * Remove data from DiskCache
     *
     */
    public boolean remove(Context context, String key) {

        if (context == null) {
            throw new IllegalArgumentException("the context is null.");
        }

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key is null.");
        }

        boolean isSuccess = false;
        try {
            if (diskCache == null) {
                init(context, mUid);
            } else {
                isSuccess = diskCache.remove(key);
            }

            if (diskCache != null) {
                // The |= keeps a true result from the earlier remove call.
                isSuccess |= diskCache.remove(key);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Writes the cache journal to disk; returns true when no cache is open, and false only when
     * flush throws.
     */
    public boolean flush() {
        boolean isSuccess = false;
        try {
            if (diskCache != null) {
                diskCache.flush();
            }
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
