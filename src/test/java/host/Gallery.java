package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host's media scanner: registers files in the phone's media store (Robolectric's), as a
 * device's scanner would, and makes plain photos to fill a gallery. Robolectric's media store keeps
 * each registered file under a path of its own choosing (in the given folder), so the file is copied
 * there; {@link #fileOf} tells where.
 */
public final class Gallery {

    private Gallery() {
    }

    /** A plain photo: a JPEG of one colour with a square of another in its top-left quarter. */
    public static File photo(File file, int color, int mark, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Bitmap square = Bitmap.createBitmap(width / 2, height / 2, Bitmap.Config.ARGB_8888);
        square.eraseColor(mark);
        new Canvas(bitmap).drawBitmap(square, 0, 0, null);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /**
     * Registers a file in a media store collection (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
     * in the folder relativePath of the external storage (e.g. "Pictures/Trip"), added at
     * dateAddedSeconds; returns its content URI.
     */
    public static Uri add(Uri collection, File source, String relativePath, long dateAddedSeconds) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String name = source.getName();
        String lower = name.toLowerCase();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The store refuses an app's insert of a video outside DCIM, Movies or Pictures; a scanner is
        // not bound by that, so such a row is made in Movies and then moved to its folder.
        boolean video = collection.getPath().contains("/video/");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? "Movies" : relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".png") ? "image/png" : "image/jpeg");
        Uri uri = resolver.insert(collection, values);

        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        scanned.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSeconds);
        scanned.put(MediaStore.MediaColumns.DATE_MODIFIED, dateAddedSeconds);
        scanned.put(MediaStore.MediaColumns.SIZE, source.length());
        if (!lower.endsWith(".mp3")) {
            String album = relativePath.substring(relativePath.lastIndexOf('/') + 1);
            scanned.put("datetaken", dateAddedSeconds * 1000);
            scanned.put("bucket_id", relativePath.hashCode());
            scanned.put("bucket_display_name", album);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(source);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        if (bounds.outWidth > 0) {
            scanned.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            scanned.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        if (video) {
            scanned.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + "/");
            scanned.put(MediaStore.MediaColumns.DATA, new File(Environment.getExternalStorageDirectory(),
                    relativePath + "/" + fileOf(uri).getName()).getPath());
        }
        resolver.update(uri, scanned, null, null);

        in = new FileInputStream(source);
        OutputStream out = resolver.openOutputStream(uri);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        return uri;
    }

    /** The file the media store keeps for a content URI. */
    public static File fileOf(Uri uri) {
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
