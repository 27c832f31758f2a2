/*
 * Holds an int drawable value paired with its call-for-action text.
 */
package zenrilix.app.com.zenrilix.entities;

public class ExamplesAlbums {

  public String callForAction;
  public int drawable;
  
  public ExamplesAlbums(int drawable , String callForAction){
    this.callForAction = callForAction;
    this.drawable = drawable;
  }
}
