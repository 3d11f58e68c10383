package images.tovideo.object;

/**
 * A theme card: its name, its picture (file or url), whether only the remote thumbnail is there
 * yet, and whether an ad row follows.
 */
public class ThemeListObject {
    public String themeName;
    public String themeUrl;
    public boolean isDownload = false;
    public boolean isAdd = false;
}
