/*
 * Stand-in for StickerData of the sticker library com.video.sticker: one sticker on the preview,
 * its view and its index in the list of stickers.
 */
package com.video.sticker;

public class StickerData {
    public SingleFingerView singlefview;
    public int index;

    public StickerData(SingleFingerView singlefview, int index) {
        this.singlefview = singlefview;
        this.index = index;
    }
}
