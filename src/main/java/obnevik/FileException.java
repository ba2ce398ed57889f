/*
 * Checked exception whose toString returns only the stored message text.
 */
package obnevik;

public class FileException extends Exception {
  String message;

  public FileException(String msg){
    super();
    message = msg;
  }

  public String toString(){
    return message;
  }
}
