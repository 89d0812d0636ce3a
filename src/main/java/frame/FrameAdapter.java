/*
 * Frame thumbnail adapter: BackgroundAdapter's cells over model.BackgroundItem frames, each
 * showing its small resource.
 */
package frame;

import android.content.Context;

import java.util.ArrayList;

import adapters.BackgroundAdapter;
import model.BackgroundItem;

/**
 * Shows the thumbnail of each frame, in the frame strip and in the frame grid.
 */
public class FrameAdapter extends BackgroundAdapter {

    public FrameAdapter(Context context, ArrayList<BackgroundItem> items) {
        super(context, items);
    }
}
