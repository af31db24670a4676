/*
 * Shows three integers in three TextViews, formatted with the default locale.
 */
package app.sleep;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class StatsViewHolder {
    public final TextView valueOne;
    public final TextView valueTwo;
    public final TextView valueThree;

    /**
     * Each view must be a TextView, or the cast throws ClassCastException.
     */
    public StatsViewHolder(View valueOne, View valueTwo, View valueThree) {
        this.valueOne = (TextView) valueOne;
        this.valueTwo = (TextView) valueTwo;
        this.valueThree = (TextView) valueThree;
    }

    /**
     * valThree is a total. Arguments 3, 2 and 10 show 3, 2 and 5, and a total below the sum of the
     * first two shows a negative number.
     */
    public final void setValues(int valOne, int valTwo, int valThree) {
        Locale locale = Locale.getDefault();

        String text = String.format(locale, "%d", valOne);
        valueOne.setText(text);

        text = String.format(locale, "%d", valTwo);
        valueTwo.setText(text);

        // The third value is the remainder of the total after the first two
        text = String.format(locale, "%d", valThree - valOne - valTwo);
        valueThree.setText(text);
    }
}
