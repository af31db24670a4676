package app.sleep;

/**
 * Course-grained enumeration of sleep aid types.
 */
public enum AidCategory {
  /** Relaxing tea or other herbal remedy */
  HERBAL,
  /** Fairly active engagement */
  EXERTION,
  /** Chemical in pill form */
  DRUG,
  /** Music, white noise, etc. */
  SOUND,
  /** Plugs against noise */
  SENSORY_DEPRIVATION,
  /** CPAP or other airway based aid */
  AIRWAY,
  /** Meditation or other relaxation technique */
  RELAXATION,
  /** Alcohol or milk */
  BEVERAGE,
  /** Literary stimulation */
  READING
}
