package app.sleep;

import java.util.Locale;

/**
 * Shared formatting constants.
 **/
public abstract class FormatConstants
{
   /** Platform line separator. **/
   public static final String LINE_SEPARATOR = System.lineSeparator();

   /**
    * Locale for output that must not be localized.
    **/
   public static final Locale LOCALE_US = Locale.US;
}
