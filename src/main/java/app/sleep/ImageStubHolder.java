/*
 * Pairs a row's ViewStub with the ImageView it inflates into; the image stays null until an icon
 * is first shown in that slot.
 */
package app.sleep;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

public final class ImageStubHolder {

    public ImageView image;
    public final ViewStub stub;

    public ImageStubHolder(View stub)
    {
        this.stub = (ViewStub) stub;
    }
}
