/*
 * Caches a history row's views and its icon slots. bindView sets pendingIcons to a fresh iterator
 * for each row, and each showIcon call fills the next unused slot, inflating its stub on first
 * use. Once the slots run out, any further icons for that row are dropped.
 */
package app.sleep;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class RecordViewHolder {

    public TextView dateText;
    public TextView durationText;
    public TextView detailText;
    public ViewGroup actionsView;
    public ArrayList<ImageStubHolder> iconHolders;
    public Iterator<ImageStubHolder> pendingIcons;

    public final void showIcon(int aid)
    {
        if (pendingIcons.hasNext()) {
            ImageStubHolder holder = pendingIcons.next();
            if (holder.image == null) {
                holder.image = (ImageView) holder.stub.inflate();
            }
            // The slot is used up here whatever IconResolver then does with aid.
            IconResolver.setIconOrHide(aid, holder.image);
        }
    }
}
