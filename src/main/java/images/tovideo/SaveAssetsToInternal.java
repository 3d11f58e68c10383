/*
 * Copies every file in the asset folder theme_image to a .assets folder in the app folder on
 * external storage, keeping each file name. It then adds the path .assets/valentine.jpg to
 * MyApplication.selectedImages. The copy runs inside onStartCommand on the main thread, and every
 * start repeats the copy and adds the path again.
 */
package images.tovideo;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.veltefen.maker.R;

import images.tovideo.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveAssetsToInternal extends Service {
    String[] imageName = {"valentine", "birthday", "summer"};
    private String assetPath;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The copy comes first so the file exists before its path is listed.
        copyAssets();
        MyApplication.selectedImages.add(assetPath);
        // START_STICKY asks the system to restart the service if it is killed; the intent, which
        // can be null on restart, is not read.
        return START_STICKY;
    }

    /**
     * Synchronized on the service instance, so overlapping calls copy one at a time.
     */
    private synchronized void copyAssets() {
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("theme_image");
        } catch (IOException e) {
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("theme_image/" + filename);

                String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
                File assetsFile = new File(appFolder, "/.assets");
                // Fixed to valentine.jpg whatever file is being copied; it is the path
                // onStartCommand adds.
                assetPath = appFolder + "/.assets/valentine.jpg";
                if (!assetsFile.exists()) {
                    assetsFile.mkdirs();
                }
                // Existing files with the same name are overwritten.
                out = new FileOutputStream(assetsFile.getAbsolutePath() + "/" + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes what a failure left open.
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte file is written
     * as 1024, 1024 and 452 bytes.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
