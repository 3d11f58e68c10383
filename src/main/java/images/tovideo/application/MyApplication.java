package images.tovideo.application;

import android.app.Application;
import android.os.Environment;

import com.veltefen.maker.R;

import images.tovideo.effects.THEMES;
import images.tovideo.object.MusicData;

import java.util.ArrayList;

/**
 * The application: holds the state of the theme render (ImageCreatorService, CreateVideoService):
 * the pictures, the frames made from them, the theme, seconds per picture and music.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    // <external storage>/<app_folder_name>
    public static String folderPath;
    // Size of the rendered frames; even, as yuv420p needs.
    public static int VIDEO_WIDTH = 480;
    public static int VIDEO_HEIGHT = 480;
    // Set to stop the frame render.
    public static boolean isBreak = false;
    // Paths of the pictures to render, in order.
    public static ArrayList<String> selectedImages = new ArrayList<String>();

    // Paths of the rendered frames, in playback order.
    public ArrayList<String> videoImages = new ArrayList<String>();
    public THEMES selectedTheme = THEMES.RANDOM_THEME;
    private String currentTheme = THEMES.RANDOM_THEME.toString();
    private float second = 2.0f;
    private MusicData musicData;
    private OnProgressReceiver onProgressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    public void initArray() {
        videoImages = new ArrayList<String>();
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    // Seconds each picture is shown.
    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    // The chosen track, or null for none.
    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    // Forgets the pictures and the music of the finished video.
    public void clearAllSelection() {
        selectedImages.clear();
        videoImages.clear();
        musicData = null;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }
}
