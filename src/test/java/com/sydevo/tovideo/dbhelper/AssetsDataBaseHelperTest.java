/*
 * Saves three picked images through AssetsDataBaseHelper, moves them to new positions with
 * updateImgPos, then reads them back through a second helper and checks their order and every
 * stored field. Reads do not return a list: getAllImageDetail fills the shared static
 * Utils.selectImageList, so the test clears that list before each read and then inspects it. A
 * final deleteAll must leave the next read empty.
 */
package com.sydevo.tovideo.dbhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import images.tovideo.object.ImageSelect;
import images.tovideo.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetsDataBaseHelperTest {

    @Test
    public void picksComeBackInPositionOrderWithTheirKindsAfterUpdateImgPos() throws Exception {
        AssetsDataBaseHelper db = new AssetsDataBaseHelper(RuntimeEnvironment.getApplication());
        // Inserted in the order 7, 8, 9 at positions 0, 1, 2, each with its own mix of the isFb
        // and isDropBox flags, so a mix-up between rows shows in the check.
        db.addImageDetail(image(7, 3, "content://media/external/images/media/3", 0, false, false));
        db.addImageDetail(image(8, -1, "https://example.com/b.jpg", 1, true, false));
        db.addImageDetail(image(9, -1, "/sdcard/temp/c.jpg", 2, false, true));
        // The board's drag of the last photo to the front.
        db.updateImgPos(8, 2);
        db.updateImgPos(7, 1);
        // After the three updates the positions are 9→0, 7→1 and 8→2, the reverse of the insert
        // order for 9 and 7.
        db.updateImgPos(9, 0);

        Utils.selectImageList.clear();
        // A second helper on the same application context reads the rows, so they must persist
        // beyond the helper object that wrote them.
        new AssetsDataBaseHelper(RuntimeEnvironment.getApplication()).getAllImageDetail();
        List<String> rows = new ArrayList<>();
        for (ImageSelect image : Utils.selectImageList) {
            rows.add(image.indexId + " " + image.imgId + " " + image.imgUri + " " + image.cropIndex + " "
                    + image.isFb + " " + image.imgPos + " " + image.isDropBox);
        }
        // The rows come back sorted by imgPos, not by insert order, with cropIndex -1 and both
        // flags exactly as stored.
        assertEquals(Arrays.asList("9 -1 /sdcard/temp/c.jpg -1 false 0 true",
                "7 3 content://media/external/images/media/3 -1 false 1 false",
                "8 -1 https://example.com/b.jpg -1 true 2 false"), rows);

        db.deleteAll();
        Utils.selectImageList.clear();
        db.getAllImageDetail();
        assertTrue(Utils.selectImageList.isEmpty());
    }

    /**
     * Builds one pick for the table; cropIndex is fixed at -1 so only the arguments vary between
     * rows.
     */
    private static ImageSelect image(int indexId, int imgId, String uri, int pos, boolean fb, boolean file) {
        ImageSelect image = new ImageSelect();
        image.indexId = indexId;
        image.imgId = imgId;
        image.imgUri = uri;
        image.cropIndex = -1;
        image.imgPos = pos;
        image.isFb = fb;
        image.isDropBox = file;
        return image;
    }
}
