/*
 * Renders the video's transition frames on the IntentService worker thread. onHandleIntent clears
 * the static isImageComplate flag and calls createImages. For each neighbouring pair of selected
 * images, createImages scales both to the video size and writes FinalMaskBitmap.TOTAL_FRAME JPEGs,
 * each showing the second image wherever that frame's mask erases the first. Each saved path is
 * appended to application.videoImages, which CreateVideoService turns into its ffmpeg concat list,
 * and progress is posted to the main thread. The flag is set again when the loop ends or
 * MyApplication.isBreak stops it.
 */
package images.tovideo;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.veltefen.maker.R;
import com.bumptech.glide.Glide;

import images.tovideo.application.MyApplication;
import images.tovideo.application.OnProgressReceiver;
import images.tovideo.effects.FinalMaskBitmap;
import images.tovideo.utils.ScalingUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCreatorService extends IntentService {
    public static final String ACTION_CREATE_NEW_THEME_IMAGES = "ACTION_CREATE_NEW_THEME_IMAGES";
    public static final String ACTION_UPDATE_THEME_IMAGES = "ACTION_UPDATE_THEME_IMAGES";
    private String selectedTheme;

    /**
     * Static flag polled by CreateVideoService and EffectAdapter. It is cleared at the start of each
     * job and set once frames are done or the job is broken off; true while no job has run.
     * Volatile, so the other threads' polling loops see each change.
     */
    public static volatile boolean isImageComplate = true;
    ArrayList<String> selectedImages;
    MyApplication application;

    public static final Object mLock = new Object();
    int totalImages;

    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    public ImageCreatorService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplication.getInstance();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        selectedTheme = intent.getStringExtra("selected_theme");
        selectedImages = application.getSelectedImages();

        application.initArray();
        // Cleared before rendering so that CreateVideoService's wait loop blocks until the frames
        // exist.
        isImageComplate = false;
        createImages();
    }

    private void createImages() {
        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        // Stored for updateImageProgress, which needs the pair count.
        totalImages = selectedImages.size();
        // n images give n−1 pairs; the loop also stops before the next pair once isBreak is set.
        for (int i = 0; i < selectedImages.size() - 1 && !MyApplication.isBreak; i++) {
            String tmpFolder = appFolder + "/.tmp";
            File tmpFolderFile = new File(tmpFolder);
            if (!tmpFolderFile.exists()) {
                tmpFolderFile.mkdirs();
            }
            // One folder per pair, numbered from 1: i = 0 gives IMG_001.
            File directoryImage = new File(tmpFolderFile, String.format("IMG_%03d", (i + 1)));

            if (!directoryImage.exists()) directoryImage.mkdirs();

            // Loads the image and center-crops it to VIDEO_WIDTH×VIDEO_HEIGHT. The two
            // intermediates are recycled right away so only sameSizeBmp keeps pixel memory.
            Bitmap tmpImageCurrent = ScalingUtilities.checkBitmap(selectedImages.get(i));
            Bitmap scaledCurrent = ScalingUtilities.scaleCenterCrop(tmpImageCurrent, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
            Bitmap sameSizeBmp = ScalingUtilities.ConvetrSameSizeNew(tmpImageCurrent, scaledCurrent, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);

            scaledCurrent.recycle();
            tmpImageCurrent.recycle();

            scaledCurrent = null;
            tmpImageCurrent = null;

            System.gc();

            try {

                // The next image of the pair goes through the same steps to give sameSizeBmpNext.
                tmpImageCurrent = ScalingUtilities.checkBitmap(selectedImages.get(i + 1));
                scaledCurrent = ScalingUtilities.scaleCenterCrop(tmpImageCurrent, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                Bitmap sameSizeBmpNext = ScalingUtilities.ConvetrSameSizeNew(tmpImageCurrent, scaledCurrent, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);

                scaledCurrent.recycle();
                tmpImageCurrent.recycle();

                scaledCurrent = null;
                tmpImageCurrent = null;

                System.gc();

                // Effects are chosen in a cycle: with three effects in the theme, pair i = 3 uses
                // effect 0 again.
                FinalMaskBitmap.EFFECT effect = application.selectedTheme.getTheme().get((i % (application.selectedTheme.getTheme().size())));

                for (int kFile = 0; kFile < FinalMaskBitmap.TOTAL_FRAME; kFile++) {
                    Bitmap resultBitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                    Paint p = new Paint();
                    // DST_OUT removes destination pixels in proportion to the mask's alpha, so
                    // opaque mask areas erase the first image.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    Canvas c = new Canvas(resultBitmap);
                    c.drawBitmap(sameSizeBmp, 0, 0, null);
                    c.drawBitmap(effect.getMask(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, kFile), 0, 0, p);

                    Bitmap finalBitmap = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(finalBitmap);
                    // The next image goes underneath and the erased first image on top, so the
                    // next image shows through wherever the mask cut.
                    canvas.drawBitmap(sameSizeBmpNext, 0, 0, null);
                    canvas.drawBitmap(resultBitmap, 0, 0, new Paint());

                    // kFile counts from 0, so file names run img01.jpg, img02.jpg and so on.
                    File saveFile = new File(directoryImage, String.format("img%02d.jpg", (kFile + 1)));
                    boolean saved = false;
                    try {
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        FileOutputStream ostream = new FileOutputStream(saveFile);
                        // JPEG quality is 100; saved stays false if the stream could not be opened
                        // or written.
                        saved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

                        ostream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // On break, the frame just written stays on disk but is not added to
                    // videoImages; nor is a frame that could not be written.
                    if (MyApplication.isBreak) {
                        break;
                    } else if (saved) {
                        application.videoImages.add(saveFile.getAbsolutePath());
                        updateImageProgress();
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // Glide requires disk-cache clearing off the main thread, which holds here because this
        // runs on the IntentService worker.
        Glide.get(this).clearDiskCache();
        // Set even when isBreak ended the loop early, which releases any waiting
        // CreateVideoService.
        isImageComplate = true;
        stopSelf();
    }

    private void updateImageProgress() {
        // Percent of all frames across all pairs. With 5 images there are 4×TOTAL_FRAME frames, so
        // the first finished pair reads 25.
        int totalFrame = (totalImages - 1) * FinalMaskBitmap.TOTAL_FRAME;
        final float progress = application.videoImages.size() * 100f / totalFrame;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                updateNotification((int) progress);
                if (onProgressReceiver != null)
                    onProgressReceiver.onImageProgressFrameUpdate(progress);
            }
        });

    }

    private void updateNotification(int progress) {

    }
}
