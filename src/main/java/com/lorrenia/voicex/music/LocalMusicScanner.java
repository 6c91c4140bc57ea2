/*
 * Collects MP3 files on the device from two sources and merges them into one list of
 * LocalMusicBean entries. getLocalMusic first queries MediaStore for audio rows of the MP3 MIME
 * type, keeping only rows whose file still exists. It then walks the storage tree itself for paths
 * containing .mp3. Walk results are appended only when the list does not already contain an equal
 * bean, so MediaStore entries, which carry a real duration, come first.
 */
package com.lorrenia.voicex.music;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalMusicScanner {

    /**
     * Both scans run on the calling thread, and the directory walk can visit the whole storage
     * tree.
     */
    public static List<LocalMusicBean> getLocalMusic() {
        return scanMediaStore();
    }

    private static List<LocalMusicBean> scanMediaStore() {
        // The MIME type for mp3 comes from the platform table and is the only selection argument,
        // so only rows of that exact type match.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3");
        String whereClause = MediaStore.Audio.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{mime};
        Cursor cursor = App.INSTANCE.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereClause, selectionArgs, null);
        List<LocalMusicBean> localMusicBeanList = new ArrayList<>();
        if(cursor != null){
            try {
            while(cursor.moveToNext()){
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Rows whose file is gone from disk are skipped before the other columns are read.
                if (!FileUtils.isFileExists(path)) {
                    continue;
                }
                String title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                //获取歌曲大小
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                LocalMusicBean localMusicBean = new LocalMusicBean();
                String name = "";
                // The fallback name is the text between the first dash anywhere in the full path
                // and the last dot; for /sdcard/Music/Singer-Song.mp3 that gives Song.
                int position = path.indexOf("-");
                if (position >= 0) {
                    name = path.substring(position + 1, path.lastIndexOf("."));
                }
                // The parsed name replaces the artist only when the stored artist is empty or
                // contains unknown, and only if a name was found.
                if ((TextUtils.isEmpty(artist) || artist.contains("unknown")) && !TextUtils.isEmpty(name)) {
                    artist = name;
                }
                localMusicBean.setMusicTitle(title);
                localMusicBean.setMusicArtist(artist);
                localMusicBean.setSize(size);
                localMusicBean.setMusicDuration(duration);
                localMusicBean.setMusicPath(path);
                localMusicBeanList.add(localMusicBean);
            }
            } finally {
                cursor.close();
            }
        }
        // Whether a file found by both scans appears once depends on LocalMusicBean.equals, since
        // List.contains uses it.
        List<LocalMusicBean> scanStorageLocalMusic = scanStorage();
        List<LocalMusicBean> list = new ArrayList<>(localMusicBeanList);
        for (LocalMusicBean musicBean : scanStorageLocalMusic) {
            if (list.contains(musicBean)) {
                continue;
            }
            list.add(musicBean);
        }
        return list;
    }

    /**
     * Walks breadth-first from external storage when it is mounted, otherwise from the app's
     * private files directory. Names starting with a dot are skipped, so hidden files are never
     * listed and hidden folders are never entered.
     */
    private static List<LocalMusicBean> scanStorage() {
        String rootPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = App.INSTANCE.getFilesDir().getAbsolutePath();
        }
        List<LocalMusicBean> localMusicBeanList = new ArrayList<>();
        File file = new File(rootPath);
        if (!file.exists()) {
           return localMusicBeanList;
        }
        File[] allFiles = file.listFiles();
        LinkedList<File> dirs = new LinkedList<>();
        if (allFiles != null) {
            for (File eachFile : allFiles) {
                if (eachFile.getName().startsWith(".")) { continue; }
                if (eachFile.isDirectory()) {
                    dirs.add(eachFile);
                } else {
                    // This is a substring match on the lowercased path, so .MP3 files match, and
                    // so does any path with .mp3 elsewhere in it.
                    if (eachFile.getAbsolutePath().toLowerCase().contains(".mp3")) {
                        localMusicBeanList.add(toLocalMusicBean(eachFile));
                    }
                }
            }
        }
        // The root level is handled above; this loop drains dirs as a queue, adding subfolders at
        // its end, so shallower folders are listed first.
        File temp_file;
        while (!dirs.isEmpty()) {
            temp_file = dirs.removeFirst();
            allFiles = temp_file.listFiles();
            // listFiles gives null for directories it cannot read, and these are skipped.
            if (allFiles == null) { continue; }
            for (File eachFile : allFiles) {
                if (eachFile.getName().startsWith(".")) { continue; }
                if (eachFile.isDirectory()) {
                    dirs.add(eachFile);
                } else {
                    if (eachFile.getAbsolutePath().toLowerCase().contains(".mp3")) {
                        localMusicBeanList.add(toLocalMusicBean(eachFile));
                    }
                }
            }
        }
        return localMusicBeanList;
    }

    /**
     * Builds a bean from the file alone, reading no metadata, so duration is 0. Title is the name
     * after the last slash, and size is the file length. Artist is the text between the first dash
     * in the path and the last dot, or empty if there is no dash. For example,
     * /sdcard/a/Band-Hit.mp3 gives the title Band-Hit.mp3 and the artist Hit.
     */
    private static LocalMusicBean toLocalMusicBean(File item) {
        String path = item.getAbsolutePath();
        LocalMusicBean localMusicBean = new LocalMusicBean();
        int lastSlash = path.lastIndexOf("/");
        String title = path.substring(lastSlash + 1);
        String artist = "";
        int dash_position = path.indexOf("-");
        int lastPoint = path.lastIndexOf(".");
        if (dash_position >= 0) {
            artist = path.substring(dash_position + 1, lastPoint);
        }
        localMusicBean.setMusicTitle(title);
        localMusicBean.setMusicArtist(artist);
        localMusicBean.setSize(item.length());
        localMusicBean.setMusicDuration(0L);
        localMusicBean.setMusicPath(path);
        return localMusicBean;
    }

}
