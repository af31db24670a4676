package app.sleep;

/**
 * Kinds of dreams that may be recorded.
 */
public enum DreamType {
  /**
   * Declaration order fixes ordinal(), so new values belong at the end.
   */
  CHASE,
  COMPENSATORY,
  DAILY_LIFE,
  DEATH,
  EPIC,
  FALLING,
  FALSE_AWAKENING,
  FLYING,
  LUCID,
  MURDER,
  MUTUAL,
  NAKED_IN_PUBLIC,
  ORGASMIC,
  PHYSIOLOGICAL,
  PRECOGNITIVE,
  PROGRESSIVE,
  RECURRING,
  RELIGIOUS,
  SIGNAL,
  TEETH,
  TEST,
  MONEY
}
