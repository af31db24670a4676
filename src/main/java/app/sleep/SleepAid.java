/*
 * Lists sleep aids, each with a numeric code, an AidCategory and a display label. Codes run from 0
 * to 34 in declaration order, so each constant's code equals its ordinal. NONE has a null
 * category, so callers that group by category must allow for it. toString returns the label, so
 * lists and adapters show readable text.
 */
package app.sleep;

/**
 * Represents a substance (aid) used to facilitate sleep.
 */
public enum SleepAid {
  /**
   * The only constant whose category is null.
   */
  NONE(0, null, "None"),
  ALCOHOL(1, AidCategory.BEVERAGE, "Alcohol"),
  AMBIEN(2, AidCategory.DRUG, "Ambien"),
  AMBIEN_CR(3, AidCategory.DRUG, "Ambien CR"),
  BENADRYL(4, AidCategory.DRUG, "Benadryl"),
  CHAMOMILE(5, AidCategory.HERBAL, "Chamomile"),
  DOZILE(6, AidCategory.DRUG, "Dozile"),
  IMOVANE(7, AidCategory.DRUG, "Imovane"),
  LUNESTA(8, AidCategory.DRUG, "Lunesta"),
  NYQUIL(9, AidCategory.DRUG, "NyQuil"),
  MAGNESIUM(10, AidCategory.HERBAL, "Magnesium"),
  MARIJUANA(11, AidCategory.HERBAL, "Marijuana"),
  MELATONIN(12, AidCategory.HERBAL, "Melatonin"),
  RESTAVIT(13, AidCategory.DRUG, "Restavit"),
  ROZEREM(14, AidCategory.DRUG, "Rozerem"),
  TYLENOL_PM(15, AidCategory.DRUG, "Tylenol PM"),
  UNISOM(16, AidCategory.DRUG, "Unisom"),
  UNISOM2(17, AidCategory.DRUG, "Unisom2"),
  VALERIAN(18, AidCategory.HERBAL, "Valerian"),
  ZIMOVANE(19, AidCategory.DRUG, "Zimovane"),
  AROMATHERAPY(20, AidCategory.HERBAL, "Aromatherapy"),
  GABA(21, AidCategory.HERBAL, "GABA"),
  SEX(22, AidCategory.EXERTION, "Sex"),
  EXERCISE(23, AidCategory.EXERTION, "Exercise"),
  TYLENOL(24, AidCategory.DRUG, "Tylenol"),
  TV(25, AidCategory.SOUND, "TV"),
  MUSIC(26, AidCategory.SOUND, "Music"),
  SOUND_MACHINE(27, AidCategory.SOUND, "Sound Machine"),
  EAR_PLUGS(28, AidCategory.SENSORY_DEPRIVATION, "Ear Plugs"),
  CPAP(29, AidCategory.AIRWAY, "CPAP"),
  MEDITATION(30, AidCategory.RELAXATION, "Meditation"),
  READING(31, AidCategory.READING, "Reading"),
  MILK(32, AidCategory.BEVERAGE, "Milk"),
  ST_JOHNS_WORT(33, AidCategory.HERBAL, "St John's wort"),
  /**
   * A constant appended with code 35 would keep code equal to ordinal.
   */
  CIRCADIN(34, AidCategory.DRUG, "Circadin");

  /** The category to which the aid belongs. */
  public final AidCategory category;

  /** The more or less unique ordinal value. */
  public final int code;

  /** Human-readable label. */
  public final String label;

  SleepAid(int c, AidCategory cat, String l) {
    code = c;
    category = cat;
    label = l;
  }

  /**
   * AMBIEN_CR prints as "Ambien CR", while name() still gives "AMBIEN_CR". valueOf expects the
   * name, not the label.
   */
  @Override
  public final String toString() {
    return label;
  }
}
