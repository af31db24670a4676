package chart;

/** Callback interface to customize appearance of the axis tick labels. */
public interface LabelFormatter {

  /** Provide a tick label to the axis renderer. */
  String formatLabel(double value);
}
