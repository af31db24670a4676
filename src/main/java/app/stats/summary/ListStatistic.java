/*
 * Base for statistics shown as a list of row objects held in items; its final describe writes
 * nothing.
 */
package app.stats.summary;

import android.content.Context;

import java.util.ArrayList;

import display.DisplayResult;

public abstract class ListStatistic extends Statistic {
   public final ArrayList items = new ArrayList();

   public ListStatistic(String key) {
      super(key);
   }

   public final void describe(Context context, DisplayResult displayResult) {
   }
}
