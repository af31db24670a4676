/*
 * Six hindrance categories, each mapped to an icon by getHindranceIcon.
 */
package app.sleep;

public enum Category
{
    ENVIRONMENTAL,
    MENTAL,
    NOISE,
    OBLIGATION,
    PHYSICAL,
    STIMULANT
}
