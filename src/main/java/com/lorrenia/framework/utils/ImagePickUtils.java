/*
 * Starts camera, gallery and media-picker activities after asking for runtime permissions through
 * RxPermissions, and turns returned content URIs into bitmaps, file paths or local file copies.
 * The camera methods first build a target file and URI that differ by API level, attach it as the
 * capture output, then request CAMERA and launch only if it is granted. Results reach the caller's
 * onActivityResult with request code 1 for image pickers, 2 for the camera and 3 for the
 * image-or-video picker. Path lookup and copying use the App.INSTANCE content resolver.
 */
package com.lorrenia.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lorrenia.framework.App;
import com.lorrenia.framework.route.AppRouter;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePickUtils {

    /**
     * Creates an empty JPEG file in the app's external pictures directory. createTempFile puts
     * random digits between the "JPEG_<timestamp>_" prefix and ".jpg", so two calls in the same
     * second still get different files. A null directory falls back to the system temp directory.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Builds a name only and creates no file. The quoted 'IMG' is a literal, so the result is
     * "IMG_", then a yyyyMMdd_HHmmss timestamp, then ".jpg". Calls made within the same second
     * return the same name.
     */
    public static String createImageFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        String filename = dateFormat.format(date) + ".jpg";
        return filename;
    }

    /**
     * Returns the path the camera is told to write to, or null if no file could be made. The
     * return does not wait for the permission result, so the path comes back even when the camera
     * is never started. The caller must keep it until the result arrives.
     */
    public static String takePhoto(Activity activity) {
        AppRouter.forceFinishLive();
        RxPermissions rxPermission = new RxPermissions(activity);
        Uri photoUri = null;
        File tempFile = null;
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the receiving camera app read access to the output URI it is handed.
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From M on, the file is created on disk and exposed through FileUriUtils. An IOException
        // leaves tempFile null, so no output URI is attached and the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                tempFile = createImageFile(activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tempFile != null) {
                photoUri = FileUriUtils.getUriForFile(activity, tempFile);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File path = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            tempFile = new File(path, createImageFileName());
            photoUri = FileUriUtils.getUriForFile(activity, tempFile);
        } else {
            tempFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    createImageFileName());
            photoUri = Uri.fromFile(tempFile);
        }

        // Without EXTRA_OUTPUT the camera app chooses where the image goes, and the caller gets no
        // file path to read.
        if (photoUri != null) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        rxPermission
                .request(Manifest.permission.CAMERA)
                .subscribe((Consumer<Boolean>) granted -> startCamera(activity, intentCamera, granted));

        if (tempFile != null) {
            return tempFile.getPath();
        }
        return null;
    }

    /**
     * Launches the capture with request code 2 only when permission was granted. A missing camera
     * app is logged instead of crashing.
     */
    private static void startCamera(Activity activity, Intent intentCamera, boolean granted) throws Exception {
        if (granted) {
            try {
                activity.startActivityForResult(intentCamera, 2);
            } catch (ActivityNotFoundException e) {
                Logger2.error("activity not found", e.toString());
            }
        } else {
            Logger2.warn("grant camera permission fail");
        }
    }

    /**
     * Same flow as takePhoto, but launched from the fragment so the fragment's onActivityResult
     * gets the result. fragment.getActivity() is dereferenced throughout, so the fragment must be
     * attached.
     */
    public static String takePhotoFromFragment(androidx.fragment.app.Fragment fragment) {
        AppRouter.forceFinishLive();
        RxPermissions rxPermission = new RxPermissions(fragment.getActivity());
        Uri photoUri = null;
        File tempFile = null;
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                tempFile = createImageFile(fragment.getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tempFile != null) {
                // On M and above this variant calls FileProvider directly. The
                // "<package>.fileprovider" authority must match a provider declared in the
                // manifest, or getUriForFile throws IllegalArgumentException.
                String authority = fragment.getActivity().getPackageName() + ".fileprovider";
                photoUri = FileProvider.getUriForFile(fragment.getActivity(), authority, tempFile);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File path = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            tempFile = new File(path, createImageFileName());
            photoUri = FileUriUtils.getUriForFile(fragment.getActivity(), tempFile);
        } else {
            tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    createImageFileName());
            photoUri = Uri.fromFile(tempFile);
        }

        if (photoUri != null) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        rxPermission
                .request(Manifest.permission.CAMERA)
                .subscribe((Consumer<Boolean>) granted -> startCameraFromFragment(fragment, intentCamera, granted));

        if (tempFile != null) {
            return tempFile.getPath();
        }
        return null;
    }

    private static void startCameraFromFragment(androidx.fragment.app.Fragment fragment, Intent intentCamera, boolean granted)
            throws Exception {
        if (granted) {
            try {
                fragment.startActivityForResult(intentCamera, 2);
            } catch (ActivityNotFoundException e) {
                Logger2.error("activity not found", e.toString());
            }
        } else {
            Logger2.warn("grant camera permission fail");
        }
    }

    /**
     * Asks for storage read access, then opens an image chooser whose result arrives with request
     * code 1.
     */
    public static void pickImage(Activity activity) {
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> startGallery(activity, granted));
    }

    private static void startGallery(Activity activity, boolean granted) throws Exception {
        if (granted) {
            // CATEGORY_OPENABLE limits results to URIs that can be opened as streams through the
            // content resolver, as decodeBitmapFromUri and copyUriToFile do.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger2.error("activity not found", e.toString());
            }
        } else {
            Logger2.warn("grant camera permission fail");
        }
    }

    public static void pickMediaFile(Activity activity) {
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> startMediaGallery(activity, granted));
    }

    private static void startMediaGallery(Activity activity, boolean granted) throws Exception {
        if (granted) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                activity.startActivityForResult(intent, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.warn("grant camera permission fail");
        }
    }

    /**
     * Type detection is left to FileTypeUtils. The result is true only for a non-empty path whose
     * detected type contains "gif".
     */
    public static boolean isGifPath(String path) {
        String type = FileTypeUtils.getFileType(path);
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(type) && type.contains("gif");
    }

    /**
     * Fragment form of pickImage: the result goes to the fragment with request code 1.
     */
    public static void pickImageFromFragment(androidx.fragment.app.Fragment fragment) {
        RxPermissions rxPermission = new RxPermissions(fragment.getActivity());
        rxPermission
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((Consumer<Boolean>) granted -> startImageGallery(fragment, granted));
    }

    private static void startImageGallery(androidx.fragment.app.Fragment fragment, boolean granted) throws Exception {
        if (granted) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                fragment.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger2.error("activity not found", e.toString());
            }
        } else {
            Logger2.warn("grant camera permission fail");
        }
    }

    /**
     * Decodes the whole image at full size with no sampling. Returns null for a null URI, a
     * resource that cannot be opened, or data BitmapFactory cannot decode. The stream is closed in
     * every case, and a failure to close is ignored.
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        InputStream in = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            in = contentResolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    /**
     * Once storage permission is granted, lets the user choose an image. The result arrives with
     * request code 1.
     */
    public static void pickImageFromGallery(Activity activity) {
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    Intent intent;
                    //Android4.4 以下通过 GET_CONTENT 选择图片，之后通过 MediaStore 对应的 URI 选择
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        // ACTION_PICK on EXTERNAL_CONTENT_URI returns a MediaStore image URI,
                        // which getPathFromUri can resolve through its DATA column.
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }

                    try {
                        activity.startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        Logger2.error("activity not found", e.toString());
                    }
                } else {
                    Logger2.warn("grant camera permission fail");
                }
            }
        });
    }


    /**
     * The check is a substring test on the whole URI string, so any URI containing that provider
     * authority matches. A null URI counts as no match.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return uri.toString().contains("com.google.android.apps.photos.contentprovider");
    }


    /**
     * Turns a URI into a file path by reading MediaStore's DATA column from the first row. Returns
     * null for a null URI, an unreadable result, a null value, or the literal string "null".
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = App.INSTANCE.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            String path;
            try {
                // With an empty cursor or a missing column, the read below fails. That exception
                // is caught and logged, and null is returned.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(projection[0]);
                path = cursor.getString(index);
                if (path != null && !path.equals("null")) {
                    return path;
                }
            } catch (Exception e) {
                Logger2.error("getPathFromNormalUri", e.toString());
            } finally {
                cursor.close();
            }
        } else {
            File file = new File(uri.getPath());
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 先使用流将 uri 的内容复制到本地文件，然后返回该文件的路径
     */
    public static Observable<String> copyUriToFileAsync(final Uri uri) {
        // A null URI gives an error Observable at once, not a failure deferred to subscription.
        if (uri == null) {
            return Observable.error(new IllegalArgumentException("image uri is null"));
        }
        // fromCallable holds back the copy until subscription and runs it on the subscribing
        // thread. Callers apply subscribeOn to keep the stream and disk I/O off the main thread.
        // Exceptions thrown by the copy arrive as onError.
        return Observable.fromCallable(() -> {
            return copyUriToFile(uri);
        });
    }

    /**
     * Copies the URI's bytes into a new file from createImageFile and returns that file's path.
     * The source stream is opened before the target file is created.
     */
    private static String copyUriToFile(Uri uri) throws Exception {
        InputStream inputStream = null;
        Source fis = null;
        BufferedSink fos = null;
        File newImageFile = null;
        try {
            inputStream = App.INSTANCE.getContentResolver().openInputStream(uri);
            File imageFile = createImageFile(App.INSTANCE);
            // A null stream skips the copy, yet the path of the still-empty file is returned.
            if (inputStream != null) {
                fis = Okio.source(inputStream);
                fos = Okio.buffer(Okio.sink(imageFile));
                fos.writeAll(fis);
                fos.close();
                fis.close();
            }
            // Set only after the copy ends, so an IOException above leaves it null and leads to
            // the IllegalStateException below.
            newImageFile = imageFile;
        } catch (IOException e) {
            // ignore
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        if (newImageFile == null) {
            throw new IllegalStateException("copy google photo file failed");
        }
        return newImageFile.getPath();
    }
}
