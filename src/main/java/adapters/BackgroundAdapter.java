/*
 * Thumbnail adapter for background lists: it keeps StickerAdapter's square image cells and changes
 * only which drawable id each position gives, the item's small resource.
 */
package adapters;

import android.content.Context;

import java.util.List;

import models.BackgroundItem;

/**
 * Shows the small picture of each background.
 */
public class BackgroundAdapter extends StickerAdapter {

    public BackgroundAdapter(Context context, List<? extends BackgroundItem> items) {
        super(context, items);
    }

    @Override
    protected int imageAt(int position) {
        return ((BackgroundItem) items.get(position)).getSmallResource();
    }
}
