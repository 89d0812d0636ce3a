/*
 * Effect thumbnail grid that marks one position: the caller stores the chosen index, and each cell
 * built by StickerAdapter is then given the highlight colour or a transparent background.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Effect thumbnails; the chosen one gets a coloured background.
 */
public class EffectAdapter extends StickerAdapter {
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public EffectAdapter(Context context, ArrayList<Integer> items) {
        super(context, items);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(position == selectedPosition ? 0xFFFF4081 : Color.TRANSPARENT);
        return view;
    }
}
