/*
 * A UnaryOperator used as a view modifier, for instance with AboutFragment.showInflatedDialog:
 * mode 0 returns the view untouched, and any other mode makes the links of one text view
 * clickable; the same object is returned either way.
 */
package app.sleep;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.util.function.UnaryOperator;

public final class ViewDecorator implements UnaryOperator
{
   public final int mode;

   public ViewDecorator(final int mode) { this.mode = mode; }

   @Override
   public final Object apply(final Object v)
   {
      switch (this.mode)
      {
         case 0:
            break;

         default:
        	 // Make the links in the text clickable.
        	 final TextView textView = ((View) v).findViewById(R.id.textView18);
        	 // The view must contain textView18, since findViewById returns null when it is absent
        	 // and this call would then throw.
        	 textView.setMovementMethod(LinkMovementMethod.getInstance());
        	 break;
      }
      return v;
   }
}
