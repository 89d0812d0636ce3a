/*
 * Frame item that adds frame-style getters over models.BackgroundItem: getResId returns the small
 * resource and getDrawableId the large one.
 */
package model;

/**
 * A frame: the thumbnail shown in lists and the drawable set over the photos.
 */
public class BackgroundItem extends models.BackgroundItem {

    public BackgroundItem(int resId, int drawableId) {
        super(resId, drawableId);
    }

    public int getResId() {
        return getSmallResource();
    }

    public int getDrawableId() {
        return getLargeResource();
    }
}
