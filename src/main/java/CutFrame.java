import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;

import obnevik.FigPanel;

/**
 * Shows the foreground at the main window's display ratio. A press sets one corner of the cut
 * rectangle and a drag the other; カット hands the part inside it to MainFrame and closes.
 */
public class CutFrame extends JFrame implements ActionListener {
	MainFrame mainFrame;
	BufferedImage imageF0;
	FigPanel figPanel;
	int x0, y0, x1, y1;		//矩形の両隅（表示座標）
	
	public CutFrame(MainFrame mainFrame, BufferedImage img) {
		this.mainFrame = mainFrame;
		imageF0 = img;
		figPanel = new FigPanel() {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(Color.red);
				g2.setStroke(new BasicStroke(2.0f));
				g2.drawRect(Math.min(x0,x1), Math.min(y0,y1), Math.abs(x1-x0), Math.abs(y1-y0));
			}
		};
		figPanel.setImage(mainFrame.imageConverter.convImage(img, mainFrame.dFRatio));
		figPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				x0 = x1 = e.getX();
				y0 = y1 = e.getY();
				figPanel.repaint();
			}
		});
		figPanel.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(MouseEvent e) {
				x1 = e.getX();
				y1 = e.getY();
				figPanel.repaint();
			}
		});
		JButton btnCut;
		getContentPane().add(figPanel, BorderLayout.CENTER);
		getContentPane().add(btnCut = new JButton("カット"), BorderLayout.SOUTH);
		btnCut.addActionListener(this);
		pack();
		// Shown after the caller has set its title and location.
		EventQueue.invokeLater(() -> setVisible(true));
	}
	/**
	 * The rectangle is turned into imageF0's own pixels and kept inside it. With no rectangle
	 * dragged, null is handed over and MainFrame keeps its image.
	 */
	public void actionPerformed(ActionEvent e) {
		double ratio = mainFrame.dFRatio;
		int w = imageF0.getWidth(), h = imageF0.getHeight();
		int left = Math.max(0, (int)(Math.min(x0,x1)/ratio));
		int top = Math.max(0, (int)(Math.min(y0,y1)/ratio));
		int right = Math.min(w, (int)(Math.max(x0,x1)/ratio));
		int bottom = Math.min(h, (int)(Math.max(y0,y1)/ratio));
		BufferedImage imgCut = null;
		if(right>left && bottom>top) imgCut = imageF0.getSubimage(left, top, right-left, bottom-top);
		mainFrame.setCutImageF(imgCut);
		dispose();
	}
}
