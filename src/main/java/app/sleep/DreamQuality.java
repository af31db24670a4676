package app.sleep;

/** Describes the overall tone of a dream. */
public enum DreamQuality {
  /**
   * Declaration order fixes ordinal(), so new values belong at the end.
   */
  NONE,
  GOOD,
  NIGHTMARE,
  NEUTRAL,
  STRANGE,
  CREEPY,
  UNKNOWN,
  EROTIC,
  TROUBLING
}
