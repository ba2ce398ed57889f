/*
 * Stacks the panels by layer: layer 0 is painted above layer -1, so the transparent front panel
 * draws over the back image.
 */
package obnevik;

import javax.swing.JLayeredPane;

class FigPane extends JLayeredPane{
    FrontPanel frontPanel;
    BackPanel backPanel;


public FigPane(FrontPanel frontPanel,BackPanel backPanel){
  super();
  this.frontPanel = frontPanel;
  this.backPanel  = backPanel;
  add(frontPanel);
  setLayer(frontPanel, 0);
  add(backPanel);
  setLayer(backPanel,-1);
}

}
