/*
 * Holds a single TextView reference, set directly by callers.
 */
package app.sleep;

import android.widget.TextView;

public final class TextHolder {

    public TextHolder() {}

    public TextView label;

} // end class TextHolder
