package obnevik;

/**
 * One key value per pixel, indexed [x][y]: 0 is background (transparent) and 255 is subject.
 * KeyFrame sets key to the image's width x height.
 */
public class  ChromaKey{
  public int[][] key;
}
