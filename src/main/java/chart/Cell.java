/*
 * Holds one grid value at a fixed column and row; the value starts at 0 and can change.
 */
package chart;

public final class Cell {
  public final int row;
  public final int column;
  public double value;

  public Cell(int column, int row) {
    this.column = column;
    this.row = row;
    this.value = 0;
  }
}
