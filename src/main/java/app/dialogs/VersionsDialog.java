/*
 * Builds the dialog's message in one pass over the parser's events, then shows it with a single
 * close button.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.rennotec.android.applications.sleepmeter.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lists the app's versions from an XML resource whose elements carry a "name" attribute and the
 * version's notes as text. Resource 0 (none found) gives an empty list.
 */
public final class VersionsDialog extends AlertDialog {
    public VersionsDialog(Context context, int xmlRes) {
        super(context);
        setTitle(R.string.view_about_versions);
        setCancelable(true);
        final StringBuilder text = new StringBuilder();
        if (xmlRes != 0) {
            try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Each named element starts a new block after a blank line; the first block
                    // gets no leading separator.
                    if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null) {
                        text.append(text.length() > 0 ? "\n\n" : "").append(parser.getAttributeValue(null, "name"));
                    } else if (event == XmlPullParser.TEXT) {
                        // Text events add their trimmed content on a new line under the latest
                        // name.
                        text.append('\n').append(parser.getText().trim());
                    }
                }
            } catch (Exception e) {
                // A failed parse keeps whatever text was gathered before it.
                Log.e("sleepmeter", "Failed to read the version list", e);
            }
        }
        setMessage(text);
        // With a null listener the button only dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.close), (OnClickListener) null);
    }
}
