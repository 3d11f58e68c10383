/*
 * Stand-in for the Dropbox Core SDK (v1) class com.dropbox.client2.DropboxAPI. The v1 service is
 * gone, so the account's files are a local folder, named by the system property dropbox.dir:
 * a Dropbox path such as "/a/b.jpg" is that file under the folder. metadata lists a folder,
 * getThumbnail writes a small JPEG of an image, getFileStream reads a file, and accountInfo
 * names the account after the folder. Every call needs a signed-in (linked) session.
 */
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends Session> {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** One file or folder of the account. */
    public static class Entry {
        /** Path from the account's root, starting with "/" and without a trailing "/". */
        public String path;
        public boolean isDir;
        /** True for the image files that getThumbnail can make a thumbnail of. */
        public boolean thumbExists;
        /** The folder's children when listed, else null. */
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class Account {
        public String displayName;
    }

    public enum ThumbSize {
        ICON_128x128(128);

        final int size;

        ThumbSize(int size) {
            this.size = size;
        }
    }

    public enum ThumbFormat {
        JPEG
    }

    /** A file's content, as getFileStream opens it. */
    public static class DropboxInputStream extends FilterInputStream {
        DropboxInputStream(InputStream in) {
            super(in);
        }
    }

    /**
     * The entry at path; with list, a folder's entry also holds its children, sorted by name
     * (hidden files left out). A folder with more than fileLimit children is refused.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = existingFile(path);
        Entry entry = entryOf(file);
        if (list && entry.isDir) {
            File[] children = file.listFiles();
            if (children == null) {
                throw new DropboxException("Cannot list " + path);
            }
            Arrays.sort(children);
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    entry.contents.add(entryOf(child));
                }
            }
            if (entry.contents.size() > fileLimit) {
                throw new DropboxException(path + " holds more than " + fileLimit + " files");
            }
        }
        return entry;
    }

    /**
     * Writes a thumbnail of the image at path to out: the whole image scaled to fit a square of
     * the given size.
     */
    public void getThumbnail(String path, OutputStream out, ThumbSize size, ThumbFormat format,
            Object progressListener) throws DropboxException {
        File file = existingFile(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new DropboxException("No thumbnail for " + path);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size.size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) {
            throw new DropboxException("No thumbnail for " + path);
        }
        float scale = Math.min(1f, (float) size.size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (!thumb.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            throw new DropboxException("Cannot write the thumbnail of " + path);
        }
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws DropboxException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxException("Cannot read " + file.getName(), e);
        }
    }

    public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
        File file = existingFile(path);
        if (file.isDirectory()) {
            throw new DropboxException(path + " is a folder");
        }
        try {
            return new DropboxInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new DropboxException("Cannot read " + path, e);
        }
    }

    public Account accountInfo() throws DropboxException {
        Account account = new Account();
        account.displayName = root().getName();
        return account;
    }

    private File root() throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("Not signed in");
        }
        String dir = System.getProperty("dropbox.dir");
        if (dir == null || !new File(dir).isDirectory()) {
            throw new DropboxException("The system property dropbox.dir names no folder: " + dir);
        }
        return new File(dir).getAbsoluteFile();
    }

    private File existingFile(String path) throws DropboxException {
        File file = root();
        for (String name : path.split("/")) {
            if (name.equals("..")) {
                throw new DropboxException("Not found: " + path);
            }
            if (name.length() > 0 && !name.equals(".")) {
                file = new File(file, name);
            }
        }
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        return file;
    }

    private Entry entryOf(File file) throws DropboxException {
        Entry entry = new Entry();
        entry.path = file.getPath().substring(root().getPath().length()).replace(File.separatorChar, '/');
        if (entry.path.length() == 0) {
            entry.path = "/";
        }
        entry.isDir = file.isDirectory();
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (!entry.isDir && name.endsWith("." + extension)) {
                entry.thumbExists = true;
            }
        }
        return entry;
    }
}
