/*
 * Builds an alpha key for a foreground image that has a plain-coloured background, lets the user
 * refine it, and hands the cut-out back to the main window. The constructor samples HSB values
 * along chosen borders of the image. It widens them by band offsets read from initCK.txt or from
 * built-in defaults, and puts the results in editable fields. The key button turns those fields
 * into a per-pixel key of 0 or 255, then optionally runs noise cutting, edge cutting and edge
 * smoothing over that shared key before building the key image and the cut-out. Colour buttons
 * then tint layers of foreground pixels near the key edge, and the menu loads or saves the
 * parameters as offsets from the measured extremes.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obnevik.ChromaKey;
import obnevik.ColorFrame;
import obnevik.DispFrame;
import obnevik.DispFrame2;
import obnevik.Edge;
import obnevik.FileException;

/**
 * Serves as the listener for its own buttons, menu items and checkboxes; all processing happens in
 * actionPerformed, chosen by the command text of the source component.
 */
public class KeyFrame extends JFrame implements ActionListener,ItemListener
{
	
	/**
	 * Receives the final cut-out and is made visible again when the end button is pressed.
	 */
	MainFrame mainFrame;
	DispFrame dispFrame;
	/**
	 * Shows the key image next to the cut-out; it is created in the constructor but first shown
	 * only after a key has been made.
	 */
	DispFrame2 dispFrame2;
	ColorFrame colorFrame;
	
	BufferedImage imageK;//キー画像
	/**
	 * The foreground passed to the constructor; every measurement and every key is built from it,
	 * and it is never modified.
	 */
	BufferedImage imageF;
	/**
	 * Each colour adjustment starts again from this image, so adjustments never stack on one
	 * another.
	 */
	BufferedImage imageFF;//背景抜き画像
	/**
	 * The latest edge-colour result and the image the end button delivers; it is reset to imageFF
	 * whenever a new key is made.
	 */
	BufferedImage imageFFF;//背景抜き画像

	/**
	 * Holds the key as int[column][row], with 0 for transparent and 255 for opaque; every
	 * refinement step reads and writes it, and smoothing replaces the object itself.
	 */
	ChromaKey chromaKey=new ChromaKey();
	Checkbox cbnoiseCut,cbedgeCut,cbedgeSmth,cbedgeColor;

	JButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;

	/**
	 * HSB extremes of the sampled border pixels, in 0..1 and rounded to three decimals; saved band
	 * offsets are measured relative to these values.
	 */
	float maxH,minH;
	float maxS,minS;
	float maxV,minV;

	JTextField tnLevel1,tnLevel2;
	int nLevel1,nLevel2;

	JTextField tLevel;//キー範囲パラメータ
	/**
	 * level is read only when edge cutting or smoothing runs, while levelE is re-read from the
	 * same field on every action and drives the colour adjustment.
	 */
	int level;//キー範囲パラメータ
	int levelE;

	JTextField tcutRange;
	JTextField tsmthRange;
	JTextField tsmthRatio;
	JTextField tedgeRange;
	JTextField tgreenLevel, tblueLevel,tredLevel;

	JTextField tgHU,tgHL;
	JTextField tgSU,tgSL;
	JTextField tgVU,tgVL;
	String sgHU,sgHL;
	String sgSU,sgSL;
	String sgVU,sgVL;

	String smaxH,smaxS,smaxV;
	String sminH,sminS,sminV;

	/**
	 * The band limits last parsed from the text fields, used for keying and for saving.
	 */
	float gHU,gHL;
	float gSU,gSL;
	float gVU,gVL;

	int cutRange,smthRange;
	/**
	 * dFRatio is only passed on to the display frames; each colour ratio equals that colour's step
	 * times its press count.
	 */
	double smthRatio,dFRatio,redRatio,greenRatio,blueRatio;

	JTextField tvalR,tvalG,tvalB;

	/**
	 * Numbers the proposed save file names and grows by one with every save attempt.
	 */
	int nSaveM=0;
	/**
	 * Directory of the last loaded menu file; both file dialogs open there when it is set.
	 */
	String dirLoadMenu="";//メニューディレクトリ

	/**
	 * Band offsets as text, added to the measured extremes by getKeyValue to form the initial band
	 * limits.
	 */
	String sbandHU,sbandHL;
	String sbandSU,sbandSL;
	String sbandVU,sbandVL;

	String sedgeRange,sredLevel,sgreenLevel,sblueLevel;//エッジカラー修正の初期値

	String snLevel1,snLevel2;//ノイズカットの初期値
	String sLevel;//エッジ区分パラメータの初期値
	String scutRange;//カット範囲の初期値
	String ssmthRange,ssmthRatio;//エッジ円滑化の初期値

	/**
	 * Net press counts, which can go negative; each is reset to zero whenever a new key is made.
	 */
	int countR=0,countG=0,countB=0;//RGB変数
	/**
	 * left, upper and right choose which image borders are sampled as background; the bottom
	 * border is never sampled.
	 */
	public KeyFrame(MainFrame mainFrame,
			BufferedImage imageF,
			double dFRatio,
			boolean left,boolean upper,boolean right)
	{
		this.mainFrame=mainFrame;
		this.dFRatio=dFRatio;
		this.imageF=imageF;

		dispFrame2=new DispFrame2("キー画像");
		dispFrame2.setLocation(425,5);
		setSize(420,570);

		dispFrame=new DispFrame("前景画像");
		dispFrame.setImage(imageF,dFRatio);
		dispFrame.setLocation(425,5);
		dispFrame.setVisible(true);

		//キー作成パラメータの読込

		try
		{
			// The file is looked up relative to the working directory. A missing file raises
			// FileNotFoundException, which is an IOException, so the defaults in the catch block
			// are used.
			BufferedReader bR=new BufferedReader(new FileReader("initCK.txt"));
			String header=bR.readLine();
			// After the header come sixteen lines, in the order saveMenuData writes them: six band
			// offsets, edge range, red, green and blue steps, two noise levels, the key threshold,
			// cut range, smoothing range and smoothing weight.
			if("KEY-PP-MENU".equals(header))
			{
				sbandHU=bR.readLine();
				sbandHL=bR.readLine();
				sbandSU=bR.readLine();
				sbandSL=bR.readLine();
				sbandVU=bR.readLine();
				sbandVL=bR.readLine();

				sedgeRange=bR.readLine();

				sredLevel=bR.readLine();
				sgreenLevel=bR.readLine();
				sblueLevel=bR.readLine();

				snLevel1=bR.readLine();
				snLevel2=bR.readLine();
				sLevel=bR.readLine();

				scutRange=bR.readLine();

				ssmthRange=bR.readLine();
				ssmthRatio=bR.readLine();
				bR.close();
			}
			else
			{
				// reset throws on the closed reader, so the defaults below are taken.
				bR.close();
				bR.reset();
			}
		}
		catch(IOException ioe)
		{
			// With these defaults, hue and saturation bands reach 0.05 beyond the measured
			// extremes on each side, and the value band reaches 0.1.
			sbandHU="0.05";
			sbandHL="-0.05";
			sbandSU="0.05";
			sbandSL="-0.05";
			sbandVU="0.1";
			sbandVL="-0.1";

			sedgeRange="5";

			sredLevel="0.05";
			sgreenLevel="0.05";
			sblueLevel="0.05";

			//キー区分変数初期値
			snLevel1="1";
			snLevel2="1";
			sLevel="10";

			//カット範囲変数初期値
			scutRange="2";

			//エッジ円滑化初期値
			ssmthRange="2";
			ssmthRatio="1.0";
		}

		// Must run before getKeyValue, which adds the band offsets to the extremes found here.
		// Both must run before the panels are built, because the labels and fields read the
		// strings they set.
		getMaxMinValue(imageF,left,upper,right);

		//実測値の下限・上限値からキーイング範囲値の初期値を算出
		getKeyValue();

		//**********************************
		//メニューバーの作成
		//**********************************
		MenuBar mb=new MenuBar();
		setMenuBar(mb);
		Menu m4=new Menu("[キーファイルメニュー]");//ファイルメニュー
		MenuItem mi1,mi2;
		m4.add(mi1=new MenuItem("キーメニュー読込"));
		m4.add(mi2=new MenuItem("キーメニュー保存"));
		mb.add(m4);
		mi1.addActionListener(this);
		mi2.addActionListener(this);

		JPanel p0=new JPanel();
		p0.setLayout(new FlowLayout());
		p0.add(new JLabel("実測上限：",JLabel.RIGHT));
		p0.add(new JLabel("　色相(H)：",JLabel.RIGHT));
		p0.add(new JLabel(smaxH,JLabel.RIGHT));
		p0.add(new JLabel("　彩度(S)：",JLabel.RIGHT));
		p0.add(new JLabel(smaxS,JLabel.RIGHT));
		p0.add(new JLabel("　明度(V)：",JLabel.RIGHT));
		p0.add(new JLabel(smaxV,JLabel.RIGHT));

		JPanel p1=new JPanel();
		p1.setLayout(new FlowLayout());
		p1.add(new JLabel("実測下限：",JLabel.RIGHT));
		p1.add(new JLabel("色相(H)：",JLabel.RIGHT));
		p1.add(new JLabel(sminH,JLabel.RIGHT));
		p1.add(new JLabel("　彩度(S)：",JLabel.RIGHT));
		p1.add(new JLabel(sminS,JLabel.RIGHT));
		p1.add(new JLabel("　明度(V)：",JLabel.RIGHT));
		p1.add(new JLabel(sminV,JLabel.RIGHT));

		JPanel p2=new JPanel();
		p2.setLayout(new FlowLayout());

		p2.add(new JLabel("設定上限：",JLabel.RIGHT));
		p2.add(new JLabel("色相(H)",JLabel.RIGHT));
		// Seeded from getKeyValue; the user's edits take effect only when a key is made or the
		// menu is saved.
		p2.add(tgHU=new JTextField(sgHU,4));tgHU.setEditable(true);
		p2.add(new JLabel("　彩度(S)",JLabel.RIGHT));
		p2.add(tgSU=new JTextField(sgSU,4));tgSU.setEditable(true);
		p2.add(new JLabel("　明度(V)",JLabel.RIGHT));
		p2.add(tgVU=new JTextField(sgVU,4));tgVU.setEditable(true);

		JPanel p3=new JPanel();
		p3.setLayout(new FlowLayout());

		p3.add(new JLabel("設定下限：",JLabel.RIGHT));
		p3.add(new JLabel("色相(H)",JLabel.RIGHT));
		p3.add(tgHL=new JTextField(sgHL,4));tgHL.setEditable(true);
		p3.add(new JLabel("　彩度(S)",JLabel.RIGHT));
		p3.add(tgSL=new JTextField(sgSL,4));tgSL.setEditable(true);
		p3.add(new JLabel("　明度V)",JLabel.RIGHT));
		p3.add(tgVL=new JTextField(sgVL,4));tgVL.setEditable(true);

		JPanel p4=new JPanel();
		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		p4.add(new JLabel("　",JLabel.RIGHT));
		// Its listener does nothing; the checkbox state is read on each button action instead.
		p4.add(cbnoiseCut=new Checkbox("ノイズカット",false));cbnoiseCut.addItemListener(this);
		p4.add(new JLabel("透明側レベル",JLabel.RIGHT));
		p4.add(tnLevel1=new JTextField(snLevel1,2));tnLevel1.setEditable(true);
		p4.add(new JLabel("不透明側レベル",JLabel.RIGHT));
		p4.add(tnLevel2=new JTextField(snLevel2,2));tnLevel2.setEditable(true);

		JPanel p5=new JPanel();
		p5.setLayout(new FlowLayout(FlowLayout.LEFT));
		p5.add(new JLabel("　",JLabel.RIGHT));
		p5.add(cbedgeCut=new Checkbox("縁カット",true));cbedgeCut.addItemListener(this);
		p5.add(new JLabel("カット範囲",JLabel.RIGHT));
		p5.add(tcutRange=new JTextField(scutRange,2));tcutRange.setEditable(true);

		JPanel p6=new JPanel();
		p6.setLayout(new FlowLayout(FlowLayout.LEFT));
		p6.add(new JLabel("　",JLabel.RIGHT));
		p6.add(cbedgeSmth=new Checkbox("縁円滑化",true));cbedgeSmth.addItemListener(this);
		p6.add(new JLabel("円滑化範囲",JLabel.RIGHT));
		p6.add(tsmthRange=new JTextField(ssmthRange,2));tsmthRange.setEditable(true);
		p6.add(new JLabel("重み",JLabel.RIGHT));
		p6.add(tsmthRatio=new JTextField(ssmthRatio,4));tsmthRatio.setEditable(true);

		JPanel p7=new JPanel();
		p7.setLayout(new FlowLayout(FlowLayout.LEFT));

		p7.add(new JLabel("　",JLabel.RIGHT));
		p7.add(cbedgeColor=new Checkbox("縁色修正",true));cbedgeColor.addItemListener(this);
		p7.add(new JLabel("縁範囲",JLabel.RIGHT));
		p7.add(tedgeRange=new JTextField(sedgeRange,2)); tedgeRange.setEditable(true);

		JPanel p8=new JPanel();
		p8.setLayout(new FlowLayout(FlowLayout.LEFT));
		p8.add(new JLabel("　",JLabel.RIGHT));
		p8.add(new JLabel("赤単位量",JLabel.RIGHT));
		p8.add(tredLevel=new JTextField(sredLevel,3));
		p8.add(btn4=new JButton("＜赤")); btn4.addActionListener(this);
		p8.add(btn5=new JButton("赤＞")); btn5.addActionListener(this);
		p8.add(new JLabel("赤変量",JLabel.RIGHT));
		// Shows the press count, not the resulting ratio.
		p8.add(tvalR=new JTextField("0",3));

		JPanel p9=new JPanel();
		p9.setLayout(new FlowLayout(FlowLayout.LEFT));
		tredLevel.setEditable(true);
		p9.add(new JLabel("　",JLabel.RIGHT));
		p9.add(new JLabel("緑単位量",JLabel.RIGHT));
		p9.add(tgreenLevel=new JTextField(sgreenLevel,3));tgreenLevel.setEditable(true);
		p9.add(btn6=new JButton("＜緑")); btn6.addActionListener(this);
		p9.add(btn7=new JButton("緑＞")); btn7.addActionListener(this);
		p9.add(new JLabel("緑変量",JLabel.RIGHT));
		p9.add(tvalG=new JTextField("0",3));

		JPanel p10=new JPanel();
		p10.setLayout(new FlowLayout(FlowLayout.LEFT));
		p10.add(new JLabel("　",JLabel.RIGHT));

		p10.add(new JLabel("青単位量",JLabel.RIGHT));
		p10.add(tblueLevel=new JTextField(sblueLevel,3)); tblueLevel.setEditable(true);
		p10.add(btn8=new JButton("＜青")); btn8.addActionListener(this);
		p10.add(btn9=new JButton("青＞")); btn9.addActionListener(this);
		p10.add(new JLabel("青変量",JLabel.RIGHT));
		p10.add(tvalB=new JTextField("0",3));

		JPanel p11=new JPanel();
		p11.setLayout(new FlowLayout(FlowLayout.LEFT));
		p11.add(new JLabel("　",JLabel.RIGHT));
		p11.add(new JLabel("キーしきい値（縁カット，縁円滑化，縁色修正）：",JLabel.RIGHT));
		p11.add(tLevel=new JTextField(sLevel,3));tLevel.setEditable(true);

		JPanel p12=new JPanel();
		p12.setLayout(new FlowLayout());
		p12.add(btn1=new JButton("色数値調査"));btn1.addActionListener(this);
		p12.add(btn2=new JButton("キー作成"));btn2.addActionListener(this);
		p12.add(btn3=new JButton("終了"));btn3.addActionListener(this);

		JPanel p13=new JPanel();
		// One grid row per panel p0 to p12, in top-to-bottom order.
		p13.setLayout(new GridLayout(13,1));
		p13.add(p0);
		p13.add(p1);
		p13.add(p2);
		p13.add(p3);
		p13.add(p4);
		p13.add(p5);
		p13.add(p6);
		p13.add(p7);
		p13.add(p8);
		p13.add(p9);
		p13.add(p10);
		p13.add(p11);
		p13.add(p12);
		this.getContentPane().add(p13);
	}

	/**
	 * No work is needed here because actionPerformed reads every checkbox state at the moment a
	 * button is pressed.
	 */
	public void itemStateChanged(ItemEvent ie){}

	/**
	 * Dispatches on the action command, which for these buttons and menu items defaults to their
	 * label text. The colour buttons fall through the later tests without matching, and only the
	 * colour-study and key commands return early.
	 */
	public void actionPerformed(ActionEvent act)
	{
		Edge edge=new Edge();
		boolean noiseCutOn=cbnoiseCut.getState();
		boolean edgeCutOn =cbedgeCut.getState();
		boolean edgeSmthOn=cbedgeSmth.getState();
		boolean edgeColorOn=cbedgeColor.getState();
		// The three steps, the edge range and the key threshold are parsed for every command, so
		// those fields must hold numbers even when an unrelated button is pressed.
		double redStep  =Double.parseDouble(tredLevel.getText());
		double greenStep=Double.parseDouble(tgreenLevel.getText());
		double blueStep =Double.parseDouble(tblueLevel.getText());

		String cmd=act.getActionCommand();

		int edgeRange=Integer.parseInt(tedgeRange.getText());
		levelE=Integer.parseInt(tLevel.getText());

		if(cmd=="色数値調査")
		{
			if(imageF!=null)
			{
			// A new colour-study window is created on every press.
			colorFrame=new ColorFrame("色数値調査");
			colorFrame.setImage(imageF,dFRatio);
			colorFrame.setLocation(425,5);
			colorFrame.setVisible(true);
			}
			return;
		}

		if(cmd=="キー作成")
		{
			if(imageF!=null)
			{
			
			// Rebuilds the key from scratch using the current band fields, which discards any
			// earlier refinement. The counters below are reset for the same reason: old colour
			// offsets applied to the previous key.
			makeChromaKey(imageF,chromaKey);
			//カウンター初期値
			countR=0;countG=0;countB=0;
			redRatio=0;greenRatio=0;blueRatio=0;

			tvalR.setText(""+countR);
			tvalG.setText(""+countG);
			tvalB.setText(""+countB);

			//以下でキー最適化
			if(noiseCutOn)//ノイズカット処理
			{
				// Parsed only when noise cutting is enabled, so these fields may hold anything
				// otherwise.
				nLevel1=Integer.parseInt(tnLevel1.getText());
				nLevel2=Integer.parseInt(tnLevel2.getText());

				cutNoise(chromaKey,nLevel1,nLevel2);
			}

			// Runs after noise cutting, so edge pixels are found on the cleaned key. The edge list
			// must be rebuilt right before cutEdge because cutEdge indexes into it.
			if(edgeCutOn)//縁カット処理
			{
				level=Integer.parseInt(tLevel.getText());
				int edgeNo=makeEdgeVector(chromaKey,edge,level);
				cutRange=Integer.parseInt(tcutRange.getText());
				cutEdge(chromaKey,edge,edgeNo,cutRange);
			}

			if(edgeSmthOn)//縁円滑化処理
			{
				level=Integer.parseInt(tLevel.getText());//背景区分パラメータ
				smthRange=Integer.parseInt(tsmthRange.getText());//平滑化範囲
				smthRatio=Double.parseDouble(tsmthRatio.getText());//平滑化重み

				// smoothEdge returns a new key object. Storing it in the field is what makes the
				// smoothed key feed the images below and every later colour adjustment.
				chromaKey=smoothEdge(chromaKey,smthRange,smthRatio);
			}

			imageK=makeKeyImage(chromaKey);
			imageFF=makeFrontImage(imageF,chromaKey);
			// Until a colour button is pressed, the end button delivers the plain cut-out.
			imageFFF=imageFF;//まずそのまま代入

			dispFrame2.setImage(imageK,imageFF,dFRatio);
			dispFrame2.setLocation(425,5);
			dispFrame2.setVisible(true);
			}
			return;
		}
		//変量調整ボタン処理
		if(cmd=="赤＞")
		{
			// A colour button does nothing unless edge colour correction is checked and a key has
			// already been made.
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					countR++;
					// For example, a red step of 0.05 pressed twice gives count 2 and redRatio
					// 0.1. The image is recomputed from imageFF each time, so it reflects the
					// current totals of all three colours.
					redRatio=redStep*countR;
					tvalR.setText(""+countR);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);

					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}

		if(cmd=="緑＞")
		{
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					countG++;
					greenRatio=greenStep*countG;
					tvalG.setText(""+countG);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);
					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}

		if(cmd=="青＞")
		{
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					countB++;
					blueRatio=blueStep*countB;
					tvalB.setText(""+countB);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);
					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}

		if(cmd=="＜赤")
		{
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					// The count may go below zero, giving a negative ratio that darkens that
					// channel at the edge.
					countR--;
					redRatio=redStep*countR;
					tvalR.setText(""+countR);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);
					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}
		if(cmd=="＜緑")
		{
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					countG--;
					greenRatio=greenStep*countG;
					tvalG.setText(""+countG);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);
					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}
		if(cmd=="＜青")
		{
			if(edgeColorOn)
			{
				if(imageFF!=null)
				{
					countB--;
					blueRatio=blueStep*countB;
					tvalB.setText(""+countB);
					imageFFF=makeEdgeColorAdjust(imageFF,chromaKey,edgeRange,redRatio,greenRatio,blueRatio,levelE);
					dispFrame2.setImage(imageK,imageFFF,dFRatio);
				}
			}
		}

		if(cmd=="終了")
		{
			// Delivers the latest adjusted image, hides this window and both viewers, then shows
			// the main window's display with that image.
			mainFrame.setKeyImageF(imageFFF);//背景抜き前景画像をMainFrameに送る

			dispFrame2.setVisible(false);
			dispFrame.setVisible(false);
			this.setVisible(false);

			mainFrame.setVisible(true);

			mainFrame.dispFrame.setImage(imageFFF,dFRatio);
			mainFrame.dispFrame.setTitle("背景抜き前景画像");
			mainFrame.dispFrame.setVisible(true);
		}

		if(cmd=="キーメニュー読込")
		{
			try
			{
				// A cancelled dialog yields null, which loadMenuData ignores; a file with the
				// wrong header lands in the catch below.
				loadMenuData(getLoadFileNameM("メニュー設定データ読込"));
			}
			catch(FileException fe)
			{
				JOptionPane.showMessageDialog(null,"不適切なメニューファイルです．File = "+fe);
			}
		}
		if(cmd=="キーメニュー保存")
		{

			// The pre-increment makes the first suggested name initCK1.txt, then initCK2.txt and
			// so on, and the counter advances even if the dialog is cancelled.
			saveMenuData(
					getSaveFileNameM("メニュー設定データ保存","initCK"+(++nSaveM)+".txt"));
		}
	}
	/**
	 * Scans row 1 and columns 1 and width-2, skipping the outermost pixels, and widens the HSB
	 * extremes over every enabled side. If no side is enabled, max stays 0 and min stays 1, so the
	 * measured range is empty.
	 */
	void getMaxMinValue(BufferedImage imageF,boolean left,boolean upper,boolean right)
	{
		int width=imageF.getWidth();
		int height=imageF.getHeight();
		maxH=0.0f;maxS=0.0f;maxV=0.0f;
		minH=1.0f;minS=1.0f;minV=1.0f;
		float[] hsb=new float[3];
		//上段中間探査
		if(upper==true)
		{
			int upr=1;
			for(int x=1;x<width-1;x++)
			{
				int rgb=imageF.getRGB(x,upr);
				// The masks drop alpha, and RGBtoHSB gives all three components in 0..1, with hue
				// as a fraction of the full circle.
				hsb=Color.RGBtoHSB((rgb&0xff0000)>>>16,(rgb&0x00ff00)>>>8,rgb&0x0000ff,null);
				float fh=hsb[0];//色相
				float fs=hsb[1];//彩度
				float fv=hsb[2];//明度

				maxH=(fh>maxH)?fh:maxH;
				maxS=(fs>maxS)?fs:maxS;
				maxV=(fv>maxV)?fv:maxV;
				minH=(fh<minH)?fh:minH;
				minS=(fs<minS)?fs:minS;
				minV=(fv<minV)?fv:minV;
			}
		}
		//左端探査
		if(left==true)
		{
			int lef=1;
			for(int y=1;y<height-1;y++)
			{
				int rgb=imageF.getRGB(lef,y);
				hsb=Color.RGBtoHSB((rgb&0xff0000)>>>16,(rgb&0x00ff00)>>>8,rgb&0x0000ff,null);
				float fh=hsb[0];//色相
				float fs=hsb[1];//彩度
				float fv=hsb[2];//明度

				maxH=(fh>maxH)?fh:maxH;
				maxS=(fs>maxS)?fs:maxS;
				maxV=(fv>maxV)?fv:maxV;
				minH=(fh<minH)?fh:minH;
				minS=(fs<minS)?fs:minS;
				minV=(fv<minV)?fv:minV;
			}
		}
		//右端探査
		if(right==true)
		{
			int rig=width-2;
			for(int y=1;y<height-1;y++)
			{
				int rgb=imageF.getRGB(rig,y);
				hsb=Color.RGBtoHSB((rgb&0xff0000)>>>16,(rgb&0x00ff00)>>>8,rgb&0x0000ff,null);
				float fh=hsb[0];//色相
				float fs=hsb[1];//彩度
				float fv=hsb[2];//明度

				maxH=(fh>maxH)?fh:maxH;
				maxS=(fs>maxS)?fs:maxS;
				maxV=(fv>maxV)?fv:maxV;
				minH=(fh<minH)?fh:minH;
				minS=(fs<minS)?fs:minS;
				minV=(fv<minV)?fv:minV;
			}
		}

		//小数点以下3桁に丸める
		maxH=Math.round(maxH*1000f)/1000f;
		minH=Math.round(minH*1000f)/1000f;
		maxS=Math.round(maxS*1000f)/1000f;
		minS=Math.round(minS*1000f)/1000f;
		maxV=Math.round(maxV*1000f)/1000f;
		minV=Math.round(minV*1000f)/1000f;

		smaxH=""+maxH;sminH=""+minH;
		smaxS=""+maxS;sminS=""+minS;
		smaxV=""+maxV;sminV=""+minV;
	}
	/**
	 * Adds the upper offsets to the maxima and the lower offsets to the minima, then clamps the
	 * results into 0..1. With the defaults, a measured hue of 0.30 to 0.35 gives a band of about
	 * 0.25 to 0.40.
	 */
	void getKeyValue()
	{
		float bHU=Float.parseFloat(sbandHU);
		float bHL=Float.parseFloat(sbandHL);
		float bSU=Float.parseFloat(sbandSU);
		float bSL=Float.parseFloat(sbandSL);
		float bVU=Float.parseFloat(sbandVU);
		float bVL=Float.parseFloat(sbandVL);

		float maxHU=maxH+bHU;
		float maxSU=maxS+bSU;
		float maxVU=maxV+bVU;

		float minHU=minH+bHL;
		float minSU=minS+bSL;
		float minVU=minV+bVL;

		maxHU=(maxHU>1.0f)?1.0f:maxHU;
		maxSU=(maxSU>1.0f)?1.0f:maxSU;
		maxVU=(maxVU>1.0f)?1.0f:maxVU;

		minHU=(minHU<0.0f)?0.0f:minHU;
		minSU=(minSU<0.0f)?0.0f:minSU;
		minVU=(minVU<0.0f)?0.0f:minVU;

		sgHU=""+maxHU;
		sgHL=""+minHU;
		sgSU=""+maxSU;
		sgSL=""+minSU;
		sgVU=""+maxVU;
		sgVL=""+minVU;

	}

	/**
	 * A pixel becomes background (0) only when hue, saturation and value all lie inside their
	 * inclusive bands, and everything else becomes 255. The hue test is a plain interval, so a
	 * band whose lower limit exceeds its upper limit matches no pixel.
	 */
	void makeChromaKey(BufferedImage imageF,ChromaKey chromaKey)
	{
		int width=imageF.getWidth();
		int height=imageF.getHeight();
		chromaKey.key=new int[width][height];

		gHU=Float.parseFloat(tgHU.getText());
		gHL=Float.parseFloat(tgHL.getText());

		gSU=Float.parseFloat(tgSU.getText());
		gSL=Float.parseFloat(tgSL.getText());

		gVU=Float.parseFloat(tgVU.getText());
		gVL=Float.parseFloat(tgVL.getText());

		// Here y runs over image columns and x over rows, which matches getRGB(y,x) and the
		// [column][row] key layout.
		for(int y=0;y<width;y++)
		{
			for(int x=0;x<height;x++)
			{
				int rgb=imageF.getRGB(y,x);

				float[] hsb=
					Color.RGBtoHSB(
							(rgb&0x00ff0000)>>>16,
							(rgb&0x0000ff00)>>>8,
							 rgb&0x000000ff,null);
				float fh=hsb[0];//色相
				float fs=hsb[1];//彩度
				float fv=hsb[2];//明度

				if((fh<=gHU)&&(fh>=gHL)&&(fs<=gSU)&&(fs>=gSL)&&(fv<=gVU)&&(fv>=gVL))
				{
					chromaKey.key[y][x]=0x00;
				}
				else
				{
					chromaKey.key[y][x]=0xff;
				}
			}
		}
	}
	BufferedImage makeKeyImage(ChromaKey chromaKey)
	{

		// The dimensions come from the key, so the key must already be built and have at least one
		// column.
		int width =chromaKey.key.length;
		int height=chromaKey.key[0].length;

		BufferedImage imageK=
			new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);

		for(int x=0;x<width;x++)
		{
			for(int y=0;y<height;y++)
			{
				// The key value becomes alpha over white: 255 is opaque white, 0 is fully
				// transparent, and smoothed values in between show as partial transparency.
				int rgb=chromaKey.key[x][y]<<24;
				imageK.setRGB(x,y,rgb|0x00ffffff);
			}
		}
		return imageK;
	}

	BufferedImage makeFrontImage(BufferedImage imageF,ChromaKey chromaKey)
	{

		int width=chromaKey.key.length;
		int height=chromaKey.key[0].length;

		BufferedImage imageFF=
			new BufferedImage(
					width,
					height,
					BufferedImage.TYPE_INT_ARGB);
		for(int x=0;x<width;x++)
		{
			for(int y=0;y<height;y++)
			{
				int rgb=chromaKey.key[x][y]<<24;
				// Keeps the foreground RGB and replaces its alpha with the key; & binds tighter
				// than |, so the mask applies only to the source pixel.
				imageFF.setRGB(x,y,imageF.getRGB(x,y)&0x00ffffff|rgb);
			}
		}
		return imageFF;
	}

	/*ノイズカット処理*/
	void cutNoise(ChromaKey chromaKey,int nLevel1,int nLevel2)
	{
		// Changes the key in place and in scan order, so later pixels see neighbours that have
		// already changed. With both levels at 1, lpad1 and lpad2 are 20: a pixel above 50 whose
		// neighbour mean is under 20 becomes 0, and a pixel under 200 whose neighbour mean exceeds
		// 235 becomes 255.
		int width =chromaKey.key.length;
		int height=chromaKey.key[0].length;

		int ro;
		int level1=50;
		int level2=200;

		int lpad1=20*nLevel1;
		int lpad2=20*nLevel2;

		for(int x=0;x<width;x++)
		{
			for(int y=0;y<height;y++)
			{
				ro=calcAdjcnt(chromaKey,width,height,x,y);
				if((ro<lpad1)&&(chromaKey.key[x][y]>level1))
				{
					chromaKey.key[x][y]=0x00;
				}
				// Both tests run on the same pixel. When the levels are large enough for both to
				// hold, the second sees the 0 just written and sets the pixel to 255.
				if((ro>255-lpad2)&&(chromaKey.key[x][y]<level2))
				{
					chromaKey.key[x][y]=0xff;
				}
			}
		}
	}

	//隣接平均値を計算する
	int calcAdjcnt(ChromaKey chromaKey,int width,int height,int x,int y)
	{
		// Averages the neighbours that lie inside the image, excluding the centre by subtracting
		// it from the 3x3 sum: eight for an interior pixel, five along a border, three in a
		// corner. Integer division truncates the result.
		int cnt=0;
		int sum=0;
		for(int dx=-1;dx<=1;dx++)
		{
			if((x+dx<0)||(x+dx>width-1))continue;
			for(int dy=-1;dy<=1;dy++)
			{
				if((y+dy<0)||(y+dy>height-1))continue;
				sum=sum+chromaKey.key[x+dx][y+dy];
				cnt++;
			}
		}
		return (sum-chromaKey.key[x][y])/(cnt-1);
	}

	int makeEdgeVector(ChromaKey chromaKey,Edge edge,int level)
	{
		int width=chromaKey.key.length;
		int height=chromaKey.key[0].length;
		// Both lists are sized for every pixel, so they cannot overflow; only the first ec entries
		// are filled.
		edge.edgeX=new int[width*height];
		edge.edgeY=new int[width*height];
		int ec=0;
		for(int y=0;y<width;y++)
		{
			for(int x=0;x<height;x++)
			{
				// Collects pixels above level+10 that touch at least one pixel below level.
				// Returns how many were found.
				if(chromaKey.key[y][x]>level+10)
				{
					if(checkNeighbour(y,x,chromaKey,width,height,level,1))
					{
						edge.edgeX[ec]=y;
						edge.edgeY[ec]=x;
						ec=ec+1;
					}
				}
			}
		}
		return ec;
	}
	/*
	エッジベクター着目画素の周辺に環境（背景）画素がrangeだけあるか
	どうかチェック
	*/
	boolean checkNeighbour(int y,int x,ChromaKey chromaKey,
			int width,int height,int level,int range)
	{
		// Counts pixels below level in the 3x3 block clipped to the image, then removes the
		// centre's own count. The result tells whether at least range of the neighbours are below
		// level. The first coordinate indexes the outer key array and is bounded by width.
		int cnt=0;//周辺環境画素のカウンター
		for(int dy=-1;dy<=1;dy++)
		{
			if((y+dy<0)||(y+dy>width-1))continue;
			//注目画素を中心とした3×3画素中に判定基準以下
			//の画素があるかでチェック
			for(int dx=-1;dx<=1;dx++)
			{
				if((x+dx<0)||(x+dx>height-1))continue;//画像端はパス
				if(chromaKey.key[y+dy][x+dx]<level)
					cnt=cnt+1;
			}
		}
		//注目画素自体もカウントされているので1をひく
		if(chromaKey.key[y][x]<level)
			cnt=cnt-1;
		if(cnt>=range)
			return true;
		else
			return false;
	}

	/**
	 * The same neighbour mean as calcAdjcnt, with the column index as the first argument.
	 */
	int calcNeighbour(int y,int x,ChromaKey chromaKey,int width,int height)
	{
		int cnt=0;//環境画素数カウンター
		int sum=0;
		for(int dy=-1;dy<=1;dy++)
		{
			if((y+dy<0)||(y+dy>width-1))continue;
			for(int dx=-1;dx<=1;dx++)
			{
				if((x+dx<0)||(x+dx>height-1))continue;
				cnt=cnt+1;
				sum=sum+chromaKey.key[y+dy][x+dx];
			}
		}
		return (sum-chromaKey.key[y][x])/(cnt-1);
	}

	/**
	 * Groups foreground pixels (key above level) into srange layers by distance from the key edge.
	 * Each RGB channel is scaled by 1 + gain × ratio, where ratio falls from 1.0 at layer 0 to
	 * 1/srange at the innermost layer. For example, with srange 5, red gain 0.1 and red 200, layer
	 * 0 gives 220 and layer 4 (ratio 0.2) gives 204. A new image is returned.
	 */
	BufferedImage makeEdgeColorAdjust(BufferedImage imageF,ChromaKey key,
			int srange,double redg,double greeng,double blueg,int level)
	{
		int width=imageF.getWidth();
		int height=imageF.getHeight();

		int nlayers=srange;//距離何層分まで加工するか
		// Each layer list is sized for the whole image, so any layer can hold every pixel.
		int[][] edgeX=new int[nlayers][width*height];
		int[][] edgeY=new int[nlayers][width*height];
		int[] edgeNo=new int[nlayers];
		// Marks each pixel with its layer plus one, or 0 while unvisited, so no pixel joins two
		// layers.
		int[][] edgeC=new int[width][height];

		int cnt;//エッジ画素カウンタ
		//初期化
		int y=0,x=0;
		while(y<width)
		{
			x=0;
			while(x<height)
			{
				edgeC[y][x]=0;
				x=x+1;
			}
			y=y+1;
		}
		//エッジ条件チェック第０層のエッジベクター作成
		y=0;cnt=0;
		while(y<width)
		{
			x=0;
			while(x<height)
			{
				//はたして周辺8画素内に環境画素があるかどうかをチェック
				if(key.key[y][x]>level)
				{
					//マットの周辺8画素内にあるか
					if(checkNeighbour(y,x,key,width,height,level,1))
					{
						edgeX[0][cnt]=y;
						edgeY[0][cnt]=x;
						edgeC[y][x]=1;
						cnt=cnt+1;
					}
				}
				x=x+1;
			}
			y=y+1;
		}

		edgeNo[0]=cnt;//第０層のエッジ画素数

		//1層目以降のベクター作成
		int cx,cy;//cxはエッジベクター走査の中心x座標，cyは同じくy座標
		int dx,dy;//周辺画素の走査座標
		// Each later layer takes the unvisited foreground neighbours of the previous layer's
		// pixels, a breadth-first walk inward. Once a layer comes out empty, all later layers stay
		// empty.
		if(nlayers>1)
		{
			int crp=1;//すでにあるエッジベクターに隣接して新エッジを選択するためのポインタ
			while(crp<nlayers)
			{
				cnt=0;
				for(y=0;y<edgeNo[crp-1];y++)
				{
					cx=edgeX[crp-1][y];//１層手前のエッジベクターを抽出
					cy=edgeY[crp-1][y];

					//抽出したベクター画素を中心に周囲8マスをチェック
					for(dx=-1;dx<=1;dx++)
					{
						if((cx+dx<0)||(cx+dx>width-1))continue;
						for(dy=-1;dy<=1;dy++)
						{
							if((cy+dy<0)||(cy+dy>height-1))continue;
							if((dx!=0)||(dy!=0))
							{
								if(
										(edgeC[cx+dx][cy+dy]==0)&&
										(key.key[cx+dx][cy+dy]>level)
								)
								{
									edgeX[crp][cnt]=cx+dx;
									edgeY[crp][cnt]=cy+dy;
									//１層目を０層目と区別するため立てた層数
									edgeC[cx+dx][cy+dy]=crp+1;
									cnt=cnt+1;
								}
							}
						}
					}
				}
				edgeNo[crp]=cnt;
				crp=crp+1;//次の層へ
			}
		}
		//RGBの修正
		BufferedImage imageF2=
			new BufferedImage(
					width,
					height,
					BufferedImage.TYPE_INT_ARGB);
		//取りあえず画像をコピー					
		for(y=0;y<width;y++)
		{
			for(x=0;x<height;x++)
			{
				int rgb=imageF.getRGB(y,x);
				imageF2.setRGB(y,x,rgb);
			}
		}

		y=0;
		int a,a1,a2,a3,v;
		double ratio;
		while(y<nlayers)
		{
			x=0;
			while(x<edgeNo[y])
			{
				cx=edgeX[y][x];
				cy=edgeY[y][x];

				ratio=1.0-(double)y/nlayers;

				int rgb=imageF.getRGB(cx,cy);
				// The arithmetic shift sign-extends when alpha is 128 or more, but shifting back
				// left by 24 restores the same top byte.
				a=((rgb&0xff000000)>>24)<<24;

				a1=(int)(((rgb&0x00ff0000)>>16)*(1.0+redg*ratio));
				a2=(int)(((rgb&0x0000ff00)>>8)*(1.0+greeng*ratio));
				a3=(int)((rgb&0x000000ff)*(1.0+blueg*ratio));
				//各色成分を0～255に収める
				a1=Math.max(0,Math.min(255,a1));
				a2=Math.max(0,Math.min(255,a2));
				a3=Math.max(0,Math.min(255,a3));
				a1=a1<<16;
				a2=a2<<8;

				v=a|a1|a2|a3;
				imageF2.setRGB(cx,cy,v);
				x=x+1;
			}
			y=y+1;
		}
		return imageF2;
	}

	void cutEdge(ChromaKey key,Edge edge,int edgeNo,int cutRange)
	{
		// Clears a square of side 2*cutRange-1 around each listed edge pixel: cutRange 2 clears
		// 3x3, cutRange 1 clears only the pixel itself, and below 1 nothing is cleared. The edge
		// list was fixed beforehand, so cleared pixels add no new edges during this pass.
		int width =key.key.length;
		int height=key.key[0].length;

		if(cutRange<1)return;

		int cx,cy;//中心座標（編集画素）

		for(int y=0;y<edgeNo;y++)
		{
			cx=edge.edgeX[y];
			cy=edge.edgeY[y];
			//中心画素の周囲(2*cutRange-1)四方の画素を透明にする
			for(int dy=-(cutRange-1);dy<=(cutRange-1);dy++)
			{
				if((cy+dy<0)||(cy+dy>height-1))continue;
				for(int dx=-(cutRange-1);dx<=(cutRange-1);dx++)
				{
					if((cx+dx<0)||(cx+dx>width-1))continue;
					key.key[cx+dx][cy+dy]=0x00;
				}
			}
		}
		return;
	}
	/*エッジ平滑化プログラム*/
	ChromaKey smoothEdge(ChromaKey chromaKey,int smthRange,double smthRatio)
	{
		// Layer 0 holds background pixels touching the foreground, layer 1 holds foreground pixels
		// touching the background, and layers 2 up to range grow inward. Every listed pixel is
		// then blended with its neighbour mean into a copy, reading only the original key, so scan
		// order does not matter. The fixed backLevel of 10, not the threshold field, separates
		// background from foreground here.
		int backLevel=10;
		int width =chromaKey.key.length;
		int height=chromaKey.key[0].length;
		int range=smthRange;//処理範囲
		// Layers run from 0 to range inclusive, hence range+1 lists.
		int[][] edgeX=new int[range+1][width*height];
		int[][] edgeY=new int[range+1][width*height];
		int[] edgeNo=new int[range+1];
		int[][] edgeC=new int[width][height];
		int cnt=0,cx,cy,dx,dy;
		double ratio=smthRatio;
		int tVal;//変数

		//初期化
		int y=0,x=0;
		while(y<width)
		{
			x=0;
			while(x<height)
			{
				edgeC[y][x]=0;
				x++;
			}
			y++;
		}

		//第０層のエッジベクター作成
		y=0;cnt=0;
		while(y<width)
		{
			x=0;
			while(x<height)
			{
				if(chromaKey.key[y][x]<=backLevel)
				{
					//周囲8画素内に被写体があるかどうかをチェック
					if(checkNeighbourBack(y,x,chromaKey,width,height,backLevel,1))
					{
						edgeX[0][cnt]=y;
						edgeY[0][cnt]=x;
						// The value -1 marks layer 0, so inward growth from layer 1 never
						// re-enters background pixels; the layers from 1 on are marked with their
						// own number.
						edgeC[y][x]=-1;
						cnt=cnt+1;
					}
				}
				x=x+1;
			}
			y=y+1;
		}
		edgeNo[0]=cnt;


		//すでに作成したベクター画素に最短の非ベクター画素を内向きに第1層の
		//エッジベクター作成
		y=0;cnt=0;
		while(y<width)
		{
			x=0;
			while(x<height)
			{
				if(chromaKey.key[y][x]>=backLevel)
				{
					//仮の第1層のエッジベクターを選定
					if(checkNeighbour(y,x,chromaKey,width,height,backLevel,1))
					{
						edgeX[1][cnt]=y;
						edgeY[1][cnt]=x;
						edgeC[y][x]=1;
						cnt=cnt+1;
					}
				}
				x=x+1;
			}
			y=y+1;
		}

		edgeNo[1]=cnt;//第1層のエッジ画素数

		//第2層以降のベクター画素作成
		if(range>1)
		{
			int crp=2;
			// Growth accepts only unmarked pixels above backLevel, so each pixel belongs to at
			// most one grown layer.
			while(crp<=range)
			{
				cnt=0;
				y=0;
				while(y<edgeNo[crp-1])
				{
					cx=edgeX[crp-1][y];//１層手前のエッジベクターを抽出
					cy=edgeY[crp-1][y];

					for(dx=-1;dx<=1;dx++)
					{
						if((cx+dx<0)||(cx+dx>width-1))continue;
						for(dy=-1;dy<=1;dy++)
						{
							if((cy+dy<0)||(cy+dy>height-1))continue;
							if((dx!=0)||(dy!=0))
							{
								if((edgeC[cx+dx][cy+dy]==0)&&( chromaKey.key[cx+dx][cy+dy]>backLevel))
								{
									edgeX[crp][cnt]=cx+dx;
									edgeY[crp][cnt]=cy+dy;
									edgeC[cx+dx][cy+dy]=crp;
									cnt=cnt+1;
								}
							}
						}
					}
					y=y+1;
				}
				edgeNo[crp]=cnt;
				crp=crp+1;
			}
		}

		//元のキーをコピー
		ChromaKey chromaKey2=new ChromaKey();
		// The blend is written into this copy while the loop reads the original key, so each
		// pixel's result uses unsmoothed neighbours.
		chromaKey2.key=new int[width][height];

		y=0;
		while(y<width)           //y座標の走査
		{
			x=0;
			while(x<height)       //x座標の走査
			{
				chromaKey2.key[y][x]=chromaKey.key[y][x];
				x=x+1;
			}
			y=y+1;
		}

		for(int k=0;k<=range;k++)//距離層の走査
		{
			for(int i=0;i<edgeNo[k];i++)//エッジ画素走査
			{
				cx=edgeX[k][i];
				cy=edgeY[k][i];
				//周辺8画素で平滑化
				tVal=0;cnt=0;

				for(dx=-1;dx<=1;dx++)//周辺3×3画素の走査
				{
					if((cx+dx<0)||(cx+dx>width-1))continue;
					for(dy=-1;dy<=1;dy++)
					{
						if((cy+dy<0)||(cy+dy>height-1))continue;
						tVal=tVal+(chromaKey.key[cx+dx][cy+dy]);
						cnt=cnt+1;
					}
				}
				// With ratio 1.0, an opaque centre with five opaque and three transparent
				// neighbours gets (1530-255)/8 = 159.375, truncated to 159. With ratio 0.5 it gets
				// 127.5 + 79.69, which truncates to 207; ratio 0 leaves the value unchanged.
				chromaKey2.key[cx][cy]=
					(int)(chromaKey.key[cx][cy]*(1.0-ratio)
					+(tVal-chromaKey.key[cx][cy])*ratio/(cnt-1));
			}
		}
		return chromaKey2;
	}

	boolean checkNeighbourBack(
			int y,int x,ChromaKey chromaKey,
			int width,int height,
			int level,int range)
	{
		// The mirror of checkNeighbour: counts neighbours above level, excluding the centre, and
		// compares the count with range.
		int cnt=0;
		for(int dy=-1;dy<=1;dy++)
		{
			if((y+dy<0)||(y+dy>width-1))continue;
			//注目画素を中心に調べる
			for(int dx=-1;dx<=1;dx++)
			{
				if((x+dx<0)||(x+dx>height-1))continue;
				if(chromaKey.key[y+dy][x+dx]>level)
					cnt=cnt+1;
			}
		}
		if(chromaKey.key[y][x]>level)//注目画素自体のカウントを除く
			cnt=cnt-1;
		if(cnt>=range)
			return true;
		else
			return false;
	}
	////////////////
	//ファイルI/O部
	///////////////

	String getLoadFileNameM(String mes)
	{
		//ファイルダイアログ
		FileDialog fd=new FileDialog(this,mes,FileDialog.LOAD);
		//前回のディレクトリがある場合それをデフォルトとする
		if(dirLoadMenu!="")fd.setDirectory(dirLoadMenu);
		fd.setVisible(true);//ダイアログを表示（モーダル）

		// getFile returns null when the user cancels, and callers treat that null as no selection.
		String readFileM=fd.getFile();//ファイル選択
		if(readFileM==null){fd.dispose();return null;}

		String readDirM=fd.getDirectory();
		String readFileDirM=readDirM+readFileM;

		// Remembered so the next load and save dialogs open in the same directory.
		dirLoadMenu=readDirM;

		fd.dispose();

		return readFileDirM;
	}
	String getSaveFileNameM(String mes,String fn)
	{
		FileDialog fd=new FileDialog(this,mes,FileDialog.SAVE);
		if(dirLoadMenu!="")fd.setDirectory(dirLoadMenu);

		fd.setFile(fn);//保存ファイル名を設定
		fd.setVisible(true);

		String saveFileM=fd.getFile();

		if(saveFileM==null){fd.dispose();return null;}

		// For example, menu becomes menu.txt, menu.csv becomes menu.txt, and menu.TXT is kept
		// because the suffix is compared in lower case.
		String suffix = getSuffix(saveFileM);
		if(suffix.equals("")) {
			saveFileM += ".txt";
		} else if(!suffix.equals("txt")) {
			saveFileM =  changeFileExt(saveFileM, "txt");
		}

		// Saving does not update dirLoadMenu; only loading does.
		String saveDirM=fd.getDirectory();
		String saveFileDirM=saveDirM+saveFileM;
		fd.dispose();

		return saveFileDirM;
	}

	/**
	 * Reads the layout that saveMenuData writes. The six offset lines are turned back into band
	 * limits by adding this image's measured extremes, so settings saved from one image adapt to
	 * another background. The next ten lines go straight into the fields of t, in order. A wrong
	 * header is thrown as FileException, while a read error shows a message and leaves the band
	 * fields as they were.
	 */
	void loadMenuData(String readFileM)throws FileException
	{
		int len;
		if(readFileM==null)return;

		String[] f=new String[6];
		JTextField[] ft={tgHU,tgHL,tgSU,tgSL,tgVU,tgVL};

		JTextField[] t={
			tedgeRange,tredLevel,tgreenLevel,tblueLevel,
			tnLevel1,tnLevel2,
			tLevel,
			tcutRange,
			tsmthRange,tsmthRatio
		};

		try
		{
			BufferedReader bR=new BufferedReader(new FileReader(readFileM));
			String header=bR.readLine();
			if(!"KEY-PP-MENU".equals(header))
			{
				bR.close();
				throw new FileException(readFileM);
			}
			else
			{
				len=f.length;
				for(int i=0;i<len;i++)
				f[i]=bR.readLine();//バンドパラメータ

				len=t.length;
				for(int i=0;i<len;i++)
				{
				String tr=bR.readLine();
				t[i].setText(tr);
				}
			}
			bR.close();
		}
		catch(IOException ioe)
		{
			JOptionPane.showMessageDialog(null,
			"メニューファイル読込みに失敗しました");
			return;
		}
		// For example, a stored offset of 0.05 with maxH 0.35 gives an upper hue limit of about
		// 0.4.
		float[] tf=new float[6];
		tf[0]=Float.parseFloat(f[0])+maxH;
		tf[1]=Float.parseFloat(f[1])+minH;

		tf[2]=Float.parseFloat(f[2])+maxS;
		tf[3]=Float.parseFloat(f[3])+minS;

		tf[4]=Float.parseFloat(f[4])+maxV;
		tf[5]=Float.parseFloat(f[5])+minV;

		len=ft.length;
		for(int i=0;i<len;i++)
		{
			ft[i].setText(""+tf[i]);
		}
	}
	void saveMenuData(String saveFileM)
	{
		int len;
		if(saveFileM==null)return;

		float[] f=new float[6];
		gHU=Float.parseFloat(tgHU.getText());
		gHL=Float.parseFloat(tgHL.getText());
		gSU=Float.parseFloat(tgSU.getText());
		gSL=Float.parseFloat(tgSL.getText());
		gVU=Float.parseFloat(tgVU.getText());
		gVL=Float.parseFloat(tgVL.getText());

		// Stores each band limit as its distance from the matching measured extreme, the inverse
		// of what loadMenuData does.
		f[0]=floatMinus(gHU,maxH);
		f[1]=floatMinus(gHL,minH);
		f[2]=floatMinus(gSU,maxS);
		f[3]=floatMinus(gSL,minS);
		f[4]=floatMinus(gVU,maxV);
		f[5]=floatMinus(gVL,minV);

		JTextField[] t={
			tedgeRange,tredLevel,tgreenLevel,tblueLevel,
			tnLevel1,tnLevel2,
			tLevel,
			tcutRange,
			tsmthRange,tsmthRatio
		};

		try
		{
			BufferedWriter bW=new BufferedWriter(new FileWriter(saveFileM));
				// The header must match exactly, because both the constructor and loadMenuData
				// test for it before reading any values.
				bW.write("KEY-PP-MENU\n");

				len=f.length;
				for(int i=0;i<len;i++)
				{
					String tf=""+f[i];
					bW.write(tf);
					bW.newLine();
				}

				// Field texts are written as typed, in the same order the constructor and
				// loadMenuData read them back.
				for(JTextField tt:t)
				{
					bW.write(tt.getText());
					bW.newLine();
				}
			bW.flush();
			bW.close();
		}
		catch(IOException ioe)
		{
			JOptionPane.showMessageDialog(null,
			"メニューファイル保存に失敗しました");
		}
	}

	/**
	 * Scales both values to thousandths and truncates toward zero before subtracting. For example,
	 * 0.5 and 0.25 give 500 - 250 = 250, returned as 0.25.
	 */
	float floatMinus(float maxf, float minf){
		int maxi=(int)(maxf*1000);
		int mini=(int)(minf*1000);
		return (float)(maxi-mini)/1000;
	}

	/**
	 * Returns the lower-cased text after the last dot: a.TXT gives txt, while name, .hidden and a.
	 * give an empty string.
	 */
	protected String getSuffix(String fileName) {
		int pos=fileName.lastIndexOf('.');
		if(0<pos && pos<fileName.length()-1) {
			return fileName.substring(pos+1).toLowerCase();
		}
		return "";
	}
	/**
	 * Replaces everything after the last dot, so menu.csv becomes menu.txt; a name with no dot, or
	 * whose only dot comes first, is returned unchanged.
	 */
	protected String changeFileExt(String fileName, String ext) {
		int pos=fileName.lastIndexOf('.');
		if(pos>0) {
			return fileName.substring(0, pos+1) + ext;
		}
		return fileName;
	}

	/**
	 * Keeps the path up to and including the last backslash as the next dialog directory. A path
	 * with only forward slashes, or whose only backslash is its first character, leaves the
	 * directory unchanged.
	 */
	void getDirFileMenu(String readFileMenu) {
		int pos=readFileMenu.lastIndexOf('\\');
		if(pos>0) {
			dirLoadMenu = readFileMenu.substring(0,pos+1);
		}
	}
}
