/*
 * Base adapter for the app's thumbnail lists and grids: every cell is a square ImageView whose
 * picture comes from imageAt, which subclasses override to turn their own item type into a
 * drawable id. Cells are reused through convertView, so on reuse only the image is set again.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each item as a square thumbnail; subclasses say which drawable an item has.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    protected final List<?> items;

    public StickerAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    protected int imageAt(int position) {
        // By default each item is itself an Integer drawable id; any other item type fails this
        // cast unless a subclass overrides imageAt.
        return (Integer) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            // Sizes are given in dp: on a screen with density 2 the cell is 128 px square with 8
            // px padding.
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (64 * density);
            int padding = (int) (4 * density);
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setPadding(padding, padding, padding, padding);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageResource(imageAt(position));
        return view;
    }
}
