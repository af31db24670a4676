/*
 * Lists the hindrances to sleep, each tagged with a Category. setupResolution stores a resource
 * name, an array of enum value strings and an array of readable names in shared static fields. It
 * then checks that none is null and that both arrays have one entry per constant. It stores before
 * it checks, so a call that throws still leaves its arguments in the fields.
 */
package app.sleep;

/**
 * All of the specific strings recognized by the API as hindrances to sleep. Category serves the
 * dual purpose of guiding intuitive and consistent data entry as well as allowing a query to
 * identify sufficiently similar entries.
 */
public enum Hindrance {
  ALARM_CLOCK(Category.OBLIGATION),
  ANGER(Category.MENTAL),
  ANXIETY(Category.MENTAL),
  ARGUMENT(Category.MENTAL),
  BABY_CRYING(Category.OBLIGATION),
  BATHROOM_BREAK(Category.PHYSICAL),
  BUNKMATE_SNORING(Category.NOISE),
  CAFFEINE(Category.STIMULANT),
  DOG_BARKING(Category.NOISE),
  FIRE_ANTS(Category.ENVIRONMENTAL),
  HEARTBURN(Category.PHYSICAL),
  HUNGER(Category.PHYSICAL),
  LOUD_NEIGHBOR(Category.NOISE),
  PAIN(Category.PHYSICAL),
  PHONE_RANG(Category.NOISE),
  RESTLESS_LEGS(Category.PHYSICAL),
  SCARY_MOVIE(Category.MENTAL),
  SICK(Category.PHYSICAL),
  SQUIRRELS_ON_ROOF(Category.NOISE),
  STORM(Category.ENVIRONMENTAL),
  STRESS(Category.MENTAL),
  SUGAR(Category.STIMULANT),
  TOO_BRIGHT(Category.ENVIRONMENTAL),
  TOO_COLD(Category.ENVIRONMENTAL),
  TOO_HOT(Category.ENVIRONMENTAL),
  VIDEO_GAME(Category.STIMULANT),
  WIND(Category.ENVIRONMENTAL),
  /**
   * There are 28 constants, which is the length both resolution arrays must have.
   */
  MIND_RACING(Category.MENTAL);

  /**
   * Named like the enum's built-in values() method; Hindrance.values() with parentheses still
   * returns the constants.
   */
  public static String[] values = null;

  public static String[] displayNames = null;

  public static String resourceName = null;

  public static void setupResolution(String resource, String[] enumValues, String[] readable) {
    values = enumValues;
    displayNames = readable;
    resourceName = resource;

    if (values == null || displayNames == null || resourceName == null) {
      throw new IllegalArgumentException(
          "Values passed to Database.HistoryTable.Hindrance.setupResolution must not be null");
    }
    // For example, arrays of 28 and 27 entries fail with the message ending "(28 != 27)".
    if (values.length != displayNames.length) {
      throw new IllegalArgumentException(
          "Sleep hindrance enum value array resource must be the same length as the"
              + " human readable array resource ("
              + values.length
              + " != "
              + displayNames.length
              + ")");
    }
    // Adding or removing a constant means resizing both arrays, or this check throws.
    if (values.length != Hindrance.values().length) {
      throw new IllegalArgumentException(
          "Sleep hindrance enum value array resource must have the "
              + "same length as the actual enum values ("
              + values.length
              + " != "
              + Hindrance.values().length
              + ")");
    }
  }

  /** The type of hindrance */
  public final Category category;

  private Hindrance(Category c) {
    category = c;
  }
}
