/*
 * Holds public x and y coordinate arrays and a weight array for callers to fill.
 */
package obnevik;

public class  Edge{
  public int[] edgeX,edgeY;
  public double[] weight;

  public Edge(){
  }
}
