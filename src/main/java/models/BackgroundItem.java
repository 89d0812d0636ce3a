/*
 * Immutable pair of int resource ids, set once in the constructor and only read back through the
 * two getters; nothing checks that the ids are valid.
 */
package models;

/**
 * A background: the small picture shown in the list and the large one set behind the photo.
 */
public class BackgroundItem {
    private final int smallResource;
    private final int largeResource;

    public BackgroundItem(int smallResource, int largeResource) {
        this.smallResource = smallResource;
        this.largeResource = largeResource;
    }

    public int getSmallResource() {
        return smallResource;
    }

    public int getLargeResource() {
        return largeResource;
    }
}
