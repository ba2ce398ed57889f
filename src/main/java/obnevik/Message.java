/*
 * Non-modal dialog owned by the given frame that shows the text between dashes with an OK button,
 * and the button disposes of it. The constructor packs and places the dialog but does not show it,
 * so the caller must call setVisible.
 */
package obnevik;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Message extends JDialog implements ActionListener{

public Message(JFrame frame, String s){
    super(frame,"メッセージ",false);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());

    panel.add(new JLabel("-- " + s + " --"));
    JButton okBtn;
    panel.add(okBtn = new JButton("了解"));
    okBtn.addActionListener(this);

    getContentPane().add(panel);
    pack();
    // Places the dialog at a fixed screen position rather than relative to its owner.
    setLocation(5, 535);
}
public void actionPerformed(ActionEvent e) {
    dispose();
}

}
