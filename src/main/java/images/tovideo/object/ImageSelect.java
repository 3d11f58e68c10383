package images.tovideo.object;

/**
 * One picture of the project, as it is kept in Utils.selectImageList and in the drafts database.
 */
public class ImageSelect {
    // Unique id from PreferenceManager.getIndexId().
    public int indexId;
    // MediaStore id, or -1.
    public int imgId;
    // Content uri, url or (with isDropBox) a plain file path.
    public String imgUri;
    public int cropIndex;
    public boolean isFb;
    public boolean isDropBox;
    // Pick order.
    public int imgPos;

    public int getindexId() {
        return indexId;
    }

    public int getImgId() {
        return imgId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getCropIndex() {
        return cropIndex;
    }

    public boolean getIsFb() {
        return isFb;
    }

    public boolean getIsDropBox() {
        return isDropBox;
    }

    public int getImgPos() {
        return imgPos;
    }
}
