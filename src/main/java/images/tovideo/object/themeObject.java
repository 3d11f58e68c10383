/*
 * getthemeName returns themename, which starts as an empty string rather than null.
 */
package images.tovideo.object;

public class themeObject {
    public String themename = "", themeUrl;
    public boolean isSelect = false, isDownload = false;

    public String getthemeName() {
        return themename;
    }
}
