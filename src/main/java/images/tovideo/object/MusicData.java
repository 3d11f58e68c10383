package images.tovideo.object;

/**
 * A music track for the video: its file and its length.
 */
public class MusicData {
    // Path of the audio file.
    public String track_data;
    // Length in ms.
    public long track_duration;
}
