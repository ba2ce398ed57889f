/*
 * A Swing control window that composites a keyed foreground image onto a background image. Images
 * come in through file dialogs, drag and drop, or by stepping through image files in the directory
 * of the last load. actionPerformed dispatches on the action command string; each step passes a
 * stage number to offDisplay, which shows or hides the helper frames. The images pass through
 * fields: imageF0 (as loaded), imageF (possibly cut), imageFF (the key image stored by
 * setKeyImageF), imageFFC (colour-adjusted by the sliders) and imageFFS (scaled), which is drawn
 * over imageB (possibly replaced by setBlurImageB) to give imageC, the image that is saved or
 * printed. The order of use matters: composition mode needs a key image and a background, and the
 * final composite needs composition mode to have run first.
 */
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import obnevik.DispFrame;
import obnevik.DispFrame2;
import obnevik.Edge;
import obnevik.FigFrame;
import obnevik.ImageConverter;
import obnevik.ImagePrinter;
import obnevik.Message;

public class MainFrame extends JFrame
					implements ActionListener, ChangeListener, ItemListener, DropTargetListener {
	/**
	 * Helper windows. The three display frames are created once in the constructor; keyFrame and
	 * cutFrame are created anew each time their mode starts.
	 */
	KeyFrame keyFrame;
	FigFrame figFrame;
	DispFrame dispFrame;
	DispFrame2 dispFrame2;
	JProgressBar progressBar;
	MakeBlur makeBlur;
	
	CutFrame cutFrame;
	
	/**
	 * imageF starts as the same object as imageF0 and is replaced by a cut. Loading a new
	 * foreground sets imageFF back to null, so a new key has to be made.
	 */
	BufferedImage imageF0,		//読込のままの前景画像
				  imageF,		//表示変更の前景画像
				  imageF2,		//カットの前景画像
				  imageFF,		//キー作成の前景画像
				  imageFFC,		//キー画像の色調整した前景画像
				  imageFFS,		//前景画像をスケール補正した前景画像
				  imageB0,		//読込のままの背景画像
				  imageB,		//表示変更の背景画像
				  imageBB,		//ボカシの背景画像
				  imageC;		//合成画像
	
	JButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10, btn11, btn12, btn13;
	JRadioButton rbtn1, rbtn2;
	Checkbox cbedgeSmooth;
	
	String fileN;
	JTextField tdFRatio, tdBRatio;
	/**
	 * Display scale as a fraction, where 1.0 means 100%. The value comes from the percent text
	 * fields, through calcRatio on load or getRatio on request.
	 */
	double dFRatio=1, dBRatio=1;
	
	JTextField tblurR;
	int blurR;
	
	JTextField tfSF;
	String addNameF;
	String addNameB;
	JTextField tfSB;
	
	String sdispWidth, sdispHeight;
	/**
	 * dirSaveM is shared scratch state for the save dialogs: it is set before a dialog opens,
	 * updated to the directory chosen, then copied back into dirSaveC or dirSaveF.
	 */
	String dirLoadF="", dirLoadB="", dirSaveC="", dirSaveF="", dirSaveM;
	/**
	 * Names from the directory of the last load. posFile is the index of the current file in that
	 * list and maxFile is its length; both stay 0 until a list has been built.
	 */
	String fileListF[], fileListB[];
	String fileLoadNameF="", fileLoadNameB="";
	String fileLoadExtF, fileLoadExtB;
	int posFileF, posFileB;
	int maxFileF, maxFileB;
	
	/**
	 * Counters appended to default save names. They are raised before each save, so the first save
	 * gets 1, and are reset when a new background or foreground is loaded through a dialog or by
	 * drop.
	 */
	int nSaveC=0, nSaveFC=0;
	String addName;
	
	/**
	 * Stage code that offDisplay maps to frame visibility; actionPerformed and drop use the values
	 * 0 to 8.
	 */
	int nStage;
	int dWidth, dHeight;
	/**
	 * true sends dropped files to the background, false to the foreground; it follows the two D&D
	 * radio buttons.
	 */
	boolean flagB=false;
	
	JSlider slR, slG, slB;
	String pslR="", pslG="", pslB="";
	JTextField tslR, tslG, tslB;
	/**
	 * Gate for slider events. Only composition mode sets it true; a new foreground or key image
	 * sets it false.
	 */
	boolean flagC=false;
	
	ImageConverter imageConverter = new ImageConverter();
	
	ImagePrinter imagePrinter=new ImagePrinter();
	
	Checkbox checkL, checkU, checkR;
	

	public static void main(String[] args) {
		new MainFrame("画像合成ツール");
	}
	public MainFrame(String title) {
		super(title);
		dispFrame = new DispFrame("");
		dispFrame2= new DispFrame2("キー画像");
		figFrame = new FigFrame("画像合成");
		
		setSize(380,530);
		setLocation(5,5);
		// The progress bar runs from 0 to 10; setProgBarValue writes into this range.
		progressBar = new JProgressBar(0,10);
		//menu
		MenuBar menu = new MenuBar();
		setMenuBar(menu);
		
		Menu m1 = new Menu("[ファイルメニュー]");
		MenuItem item1, item2, item3, item4, item5, item6;
		m1.add(item1 = new MenuItem("前景画像読込み")) ;
		m1.add(item2 = new MenuItem("背景画像読込み"));
		m1.add(item3 = new MenuItem("カット前景画像保存"));
		m1.add(item4 = new MenuItem("合成画像保存")) ;
		m1.add(item6 = new MenuItem("合成画像印刷")) ;
		m1.add(item5 = new MenuItem("終了"));
		menu.add(m1);
		item1.addActionListener(this);
		item2.addActionListener(this);
		item3.addActionListener(this);
		item4.addActionListener(this);
		item5.addActionListener(this);
		item6.addActionListener(this);
		// Default blur range text; the ぼかし button parses it as an integer.
		String def1="3";
		JPanel pD = new JPanel();
		pD.setLayout(new FlowLayout());
		pD.add(rbtn1 = new JRadioButton("前景D&D",true));
		rbtn1.addActionListener(this);
		pD.add(rbtn2 = new JRadioButton("背景D&D"));
		rbtn2.addActionListener(this);
		//-----------
		JPanel pSerial = new JPanel();
		pSerial.setLayout(new FlowLayout());
		pSerial.add(btn3 = new JButton("＜前景"));
		btn3.addActionListener(this);
		pSerial.add(btn4 = new JButton("前景＞"));
		btn4.addActionListener(this);
		pSerial.add(btn5 = new JButton("＜背景"));
		btn5.addActionListener(this);
		pSerial.add(btn6 = new JButton("背景＞"));
		btn6.addActionListener(this);
		//-----------
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout());
		// Groups the two D&D radio buttons so only one can be selected. rbtn1 starts selected,
		// which matches flagB starting false.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbtn1);
		bg.add(rbtn2);
		p1.add(btn1 = new JButton("前景再度追加"));
		btn1.addActionListener(this);
		p1.add(btn2 = new JButton("前景周囲カット"));
		btn2.addActionListener(this);
		//-----------
		JPanel pDF = new JPanel();
		pDF.setLayout(new FlowLayout());
		pDF.add(new JLabel("前景画像：",JLabel.LEFT));
		pDF.add(new JLabel("表示倍率",JLabel.LEFT));
		pDF.add(tdFRatio = new JTextField("100",4));
		tdFRatio.setEditable(true);
		pDF.add(new JLabel("%",JLabel.LEFT));
		pDF.add(btn7 = new JButton("前景サイズ変更"));
		btn7.addActionListener(this);
		//-----------
		JPanel pDB = new JPanel();
		pDB.setLayout(new FlowLayout());
		pDB.add(new JLabel("背景画像：",JLabel.LEFT));
		pDB.add(new JLabel("表示倍率",JLabel.LEFT));
		pDB.add(tdBRatio = new JTextField("100",4));
		tdBRatio.setEditable(true);
		pDB.add(new JLabel("%",JLabel.LEFT));
		pDB.add(btn8 = new JButton("背景サイズ変更"));
		btn8.addActionListener(this);
		//-----------
		JPanel pBG = new JPanel();
		pBG.setLayout(new FlowLayout());
		pBG.add(new JLabel("背景色調査：",JLabel.LEFT));
		pBG.add(checkL = new Checkbox("左縁",true));
		pBG.add(checkU = new Checkbox("上縁",true));
		pBG.add(checkR = new Checkbox("右縁",true));
		//-----------
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout());
		p3.add(btn9 = new JButton("キー作成モード"));
		btn9.addActionListener(this);
		//-----------
		JPanel pBlur = new JPanel();
		pBlur.setLayout(new FlowLayout());
		pBlur.add(btn10 = new JButton("背景ぼかしモード"));
		btn10.addActionListener(this);
		pBlur.add(new JLabel("ぼかし範囲",JLabel.RIGHT));
		pBlur.add(tblurR = new JTextField(def1,2));
		tblurR.setEditable(true);
		pBlur.add(btn11 = new JButton("ぼかし"));
		btn11.addActionListener(this);
		//-----------
		JPanel pG = new JPanel();
		pG.setLayout(new FlowLayout());
		pG.add(btn12 = new JButton("合成モード"));
		btn12.addActionListener(this);
		pG.add(cbedgeSmooth = new Checkbox("縁円滑化",false));
		cbedgeSmooth.addItemListener(this);
		pG.add(btn13 = new JButton("合成決定"));
		btn13.addActionListener(this);
		//-----------
		JPanel pR = new JPanel();
		pR.setLayout(new FlowLayout());
		pR.add(new JLabel("赤",JLabel.RIGHT));
		// The slider range 50 to 150 is divided by 100 in stateChanged, giving per-channel factors
		// from 0.5 to 1.5.
		pR.add(slR = new JSlider(JSlider.HORIZONTAL,50,150,100));
		pR.add(tslR = new JTextField(pslR,3));
		setSlider(slR);
		//-----------
		JPanel pG0 = new JPanel();
		pG0.setLayout(new FlowLayout());
		pG0.add(new JLabel("緑",JLabel.RIGHT));
		pG0.add(slG = new JSlider(JSlider.HORIZONTAL,50,150,100));
		pG0.add(tslG = new JTextField(pslG,3));
		setSlider(slG);
		//-----------
		JPanel pB = new JPanel();
		pB.setLayout(new FlowLayout());
		pB.add(new JLabel("青",JLabel.RIGHT));
		pB.add(slB = new JSlider(JSlider.HORIZONTAL,50,150,100));
		pB.add(tslB = new JTextField(pslB,3));
		setSlider(slB);
		//-----------
		JPanel pSaveStrF = new JPanel();
		pSaveStrF.setLayout(new FlowLayout());
		pSaveStrF.add(new JLabel("追加文字-前景",JLabel.RIGHT));
		pSaveStrF.add(tfSF = new JTextField("-F-",4));
		tfSF.setEditable(true);
		pSaveStrF.add(new JLabel("追加文字-合成",JLabel.RIGHT));
		pSaveStrF.add(tfSB = new JTextField("-合成-",4));
		tfSB.setEditable(true);
		//-----------
		JPanel pProg = new JPanel();
		pProg.setLayout(new FlowLayout());
		pProg.add(progressBar);
		//-----------
		JPanel pMain = new JPanel();
		// Fourteen rows to match the fourteen panels added below.
		pMain.setLayout(new GridLayout(14,1));
		pMain.add(pD);
		pMain.add(pSerial);
		pMain.add(p1);
		pMain.add(pDF);
		pMain.add(pDB);
		pMain.add(pBG);
		pMain.add(p3);
		pMain.add(pBlur);
		pMain.add(pG);
		pMain.add(pR);
		pMain.add(pG0);
		pMain.add(pB);
		pMain.add(pSaveStrF);
		pMain.add(pProg);
		//-----------
		getContentPane().add(pMain);
		
		setVisible(true);
		
		// The fields start at "100", so both ratios start at 1.0 until an image is loaded.
		dFRatio = Double.parseDouble(tdFRatio.getText())/100.0;
		dBRatio = Double.parseDouble(tdBRatio.getText())/100.0;
		// Bounding box used by calcRatio to choose a display scale for each loaded image.
		dWidth = 800;
		dHeight = 600;
		
		//終了にする
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				setVisible(false);	dispose();
				System.exit(0);
			}
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		// Registers this frame as a drop target; drop() does the work.
		new DropTarget(this, this);
	}
	/**
	 * With the range 50 to 150, major ticks fall at 50, 100 and 150, with minor ticks every 10.
	 */
	void setSlider(JSlider sl) {
		sl.addChangeListener(this);
		sl.setPaintTicks(true);
		sl.setMajorTickSpacing(50);
		sl.setMinorTickSpacing(10);
	}
	/**
	 * Ignored until 合成モード sets flagC, because colorAdjust needs imageFF and imageFFC.
	 * A new foreground or key clears flagC again.
	 */
	public void stateChanged(ChangeEvent e) {		//colorAdjust
		if(flagC) {

		int r=slR.getValue();
		int g=slG.getValue();
		int b=slB.getValue();
		// For example, a slider value of 120 gives a factor of 1.2, shown in the text field and
		// applied to every pixel's red channel.
		double dr = r/100.0;
		double dg = g/100.0;
		double db = b/100.0;
		tslR.setText( ""+dr );
		tslG.setText( ""+dg );
		tslB.setText( ""+db );
		colorAdjust(dr, dg, db, dFRatio);
		}
	}
	/**
	 * Nothing happens here; the edge-smoothing checkbox is read directly at each action.
	 */
	public void itemStateChanged(ItemEvent ie) {
	}
	
	public void actionPerformed(ActionEvent e) {
		// Branches that do not touch the frames leave the stage at 0, which offDisplay treats as
		// no change.
		nStage=0;
		String s = e.getActionCommand();
		boolean flagEdg= cbedgeSmooth.getState();
		//前景画像、読込み
		if( s == "前景画像読込み" ) {
			nStage=1;
			offDisplay(nStage);
			String fileLoadID = "前景画像入力用";
			// A cancelled dialog gives null, loadImage then returns null, and the current
			// foreground stays.
			String fileF = getLoadFileNameF(fileLoadID);
			BufferedImage image = loadImage(fileF);
			if (image != null) {
				imageF0 = image;
				imageF = imageF0;	
				// Clearing the key and flagC means the sliders do nothing until a new key is made
				// and composition mode runs again.
				imageFF = null;
				flagC=false;
				
				nSaveFC=0;
	
				dirSaveF = dirLoadF;	//保存時パスは読込み先
				
				// calcRatio also writes the chosen percent into tdFRatio.
				dFRatio = calcRatio(tdFRatio, imageF, dWidth, dHeight);
				dispFrame.setImage(imageF, dFRatio);
				dispFrame.setTitle("前景画像："+fileLoadNameF);
				dispFrame.setLocation(385,5);
			}		
		}
		else if( s.equals("＜前景")  ) {
			nStage=1;
			offDisplay(nStage);
			int m = posFileF;
			// Steps back past entries that checkExt rejects as non-images. For example, with
			// posFileF 3 and the list [a.jpg, b.txt, c.txt, d.jpg], m goes 2, 1, 0 and stops at
			// a.jpg. Before any list exists, m goes from 0 to -1 and nothing happens.
			while(--m>=0 && checkExt(fileListF,m) ) {}
			if(m>=0) {
				posFileF=m;
				stepF(dWidth, dHeight);
			}
		}
		else if( s.equals("前景＞")  ) {
			nStage=1;
			offDisplay(nStage);
			int m = posFileF;
			// The do-while moves at least one step. With maxFileF 0 (no list yet), the test
			// m<maxFileF fails at once.
			do {m++;} while( m<maxFileF && checkExt(fileListF,m) );
			if(m<maxFileF) {
				posFileF=m;
				stepF(dWidth, dHeight);
			}
		}
		//背景画像、読込み
		else if( s == "背景画像読込み" ) {
			nStage=2;
			offDisplay(nStage);
			String fileLoadID = "背景画像入力用";
			String fileB = getLoadFileNameB(fileLoadID);
			BufferedImage image = loadImage(fileB);
			if (image != null) {
				imageB0 = image;
				imageB = imageB0;	//元画像表示

				dBRatio = calcRatio(tdBRatio, imageB, dWidth, dHeight);
				dispFrame.setImage(imageB, dBRatio);
				// Unlike the foreground title, this title includes the directory.
				dispFrame.setTitle("背景画像："+dirLoadB+fileLoadNameB);
				dispFrame.setLocation(385,5);
							
				nSaveC=0;
			}
		}
		else if( s.equals("＜背景")  ) {
			nStage=2;
			offDisplay(nStage);
			int m = posFileB;
			while(--m>=0 && checkExt(fileListB,m) ) {}
			if(m>=0) {
				posFileB=m;
				stepB(dWidth, dHeight);
			}
		}
		else if( s.equals("背景＞")  ) {
			nStage=2;
			offDisplay(nStage);
			int m = posFileB;
			do {m++;} while( m<maxFileB && checkExt(fileListB,m) );
			if(m<maxFileB) {
				posFileB=m;
				stepB(dWidth, dHeight);
			}
		}
		else if( s == "前景再度追加" ) {
			// Lets another foreground be added: the composite becomes the new background.
			// composeImage gives imageC the background's size, so the current dBRatio still fits.
			if(imageC==null) {
				Message mg = new Message(this,"まだ合成画像が作られていません");
				mg.setVisible(true);
			}
			else {
			nStage=2;
			offDisplay(nStage);

			// imageB0 is replaced as well, so blur mode afterwards starts from the composite.
			imageB0 = imageC;
			imageB = imageB0;	//合成画像を背景に変更
			dispFrame.setImage(imageB, dBRatio);
			dispFrame.setTitle("背景画像");
			dispFrame.setLocation(385,5);
			}
		}
			//Drag&Drop
		else if( s == "背景D&D" ) {
			flagB=true;
		}
		else if( s == "前景D&D" ) {
			flagB=false;
		}
			//合成画像保存
		else if( s == "合成画像保存" ) {
			if(imageC!=null) {
				nStage=8;
				offDisplay(nStage);
				
				// For example, the default text "-合成-" gives "-合成-1" on the first save after a
				// background load.
				addName=tfSB.getText()+ (++nSaveC);
				// On the first save, the directory defaults to the background's load directory.
				// The dialog may change dirSaveM, and the result is kept for the next save; a
				// cancel leaves it unchanged.
				if(dirSaveC=="") dirSaveC=dirLoadB;
				dirSaveM = dirSaveC;
				String strfC = "合成画像保存((Jpg, jpeg, bmp, png, gif)";
				
				String defSaveName = makeDefaultSaveName(fileLoadNameB, addName);
				String fileSave = getSaveFileNameC(strfC, defSaveName);
				// On cancel fileSave is null and saveImage returns without writing.
				saveImage(fileSave, imageC);
				dirSaveC = dirSaveM;
			}
			else {
				Message mg1 = new Message(this,"合成画像がありません");
				mg1.setVisible(true);
			}
		}
			//合成画像印刷
		else if( s == "合成画像印刷" ) {
			if(imageC!=null) {
				imagePrinter.printImage(imageC);
			}
			else {
				Message mg1 = new Message(this,"合成画像がありません");
				mg1.setVisible(true);
			}
		}
		//カット前景画像保存
		else if( s == "カット前景画像保存" ) {
			if(imageF2!=null) {
				nStage=7;
				// The counter is raised before the dialog opens, so a cancelled save still uses up
				// a number.
				addName=tfSF.getText()+ (++nSaveFC);
				offDisplay(nStage);
				if(dirSaveF=="") dirSaveF=dirLoadF;
				dirSaveM = dirSaveF;
				String strfF = "カット前景画像保存(Jpg, jpeg, bmp, png, gif)";
				
				String defSaveName = makeDefaultSaveName(fileLoadNameF, addName);
				String fileSave = getSaveFileNameF(strfF, defSaveName);

				BufferedImage img = imageConverter.convImageFormat(imageF2);			
				
				saveImage(fileSave, img);
				dirSaveF = dirSaveM;
			}
			else {
				Message mg1 = new Message(this,"カット前景画像がありません");
				mg1.setVisible(true);
			}
		}
			//前景サイズ変更
		else if( s == "前景サイズ変更" ) {
			if(imageF!=null) {
				// The field must hold an integer percent; for example, "50" gives 0.5. Only the
				// display is rescaled.
				dFRatio = getRatio(tdFRatio);
				dispFrame.setImage(imageF, dFRatio);
			}
			else {
				Message mg1 = new Message(this,"前景画像がありません");
				mg1.setVisible(true);
			}
		}
			//背景サイズ変更
		else if( s == "背景サイズ変更" ) {
			if(imageB!=null) {
				dBRatio = getRatio(tdBRatio);
				dispFrame.setImage(imageB, dBRatio);
			}
			else {
				Message mg1 = new Message(this,"背景画像がありません");
				mg1.setVisible(true);
			}
		}
			//前景画像を周囲でカット
		else if( s ==  "前景周囲カット" ) {
			// Cutting always starts from imageF0, the image as loaded. setCutImageF stores a cut
			// result into imageF and imageF2.
			if(imageF0!=null) {
				nStage=3;
				offDisplay(nStage);
				cutFrame = new CutFrame(this, imageF0);
				cutFrame.setTitle("前景画像カット");
				cutFrame.setLocation(385,5);
			}
			else {
				Message mg1 = new Message(this,"前景画像がありません");
				mg1.setVisible(true);
			}
		}
			//キー作成
		else if( s == "キー作成モード" ) {
			// These edge choices go to KeyFrame; at least one must be set.
			boolean chkL=checkL.getState(), chkU=checkU.getState(), chkR=checkR.getState();
			if(!chkL && !chkU && !chkR) {
				Message mg1 = new Message(this,"背景調査のための縁は左縁，上縁，右縁の内の少なくとも１つは必要です");
				mg1.setVisible(true);
			}
			else if(imageF==null) {
				Message mg1 = new Message(this,"前景画像がありません");
				mg1.setVisible(true);
			}
			else {
				nStage=4;
				offDisplay(nStage);
				// KeyFrame gets the possibly cut imageF and the current display scale. This window
				// is hidden while KeyFrame is open, and calcRatio shows it again on the next load.
				keyFrame = new KeyFrame(this, imageF, dFRatio, chkL, chkU, chkR);
				keyFrame.setTitle("キー作成");
				keyFrame.setLocation(5,5);
				keyFrame.setVisible(true);
				this.setVisible(false);
			}
		}
			//背景ボカシ
		else if( s == "背景ぼかしモード" ) {
			if(imageB0!=null) {
				nStage=5;
				offDisplay(nStage);
				// Shows the unblurred imageB0, because blurring always works from imageB0 and not
				// from an earlier blur result.
				dispFrame.setImage(imageB0, dBRatio);
				dispFrame.setTitle("背景ぼかし画像");
				dispFrame.setLocation(385,5);
			}
			else {
				Message mg1 = new Message(this,"背景画像がありません");
				mg1.setVisible(true);
				}
		}
		else if( s == "ぼかし" ) {
			// A negative range also takes the else branch below.
			blurR = Integer.parseInt(tblurR.getText() );
			if(imageB0!=null && blurR>=0) {
				// A new MakeBlur is made for each click, and the progress bar is reset before it
				// starts.
				makeBlur = new MakeBlur(this);
				makeBlur.setData(imageB0, blurR);
				progressBar.setValue(0);
				makeBlur.start();	//run()
			}
			else {
				Message mg1 = new Message(this,"背景画像がありません");
				mg1.setVisible(true);				
			}
		}
		else if( s == "合成モード" ) {
			if(imageB==null   || imageFF==null) {
				String notMessage;
				if(imageFF==null && imageB==null) notMessage = "前景画像と背景画像";
				else if(imageFF==null) notMessage = "前景画像";
				else notMessage = "背景画像";
				Message mg1 = new Message(this,notMessage+"がありません");
				mg1.setVisible(true);
			}
			else {
				flagC=true;
				// imageFFC is a fresh ARGB copy of the key. It is created, and flagC is set,
				// before the sliders are reset, so any change event those setValue calls fire
				// finds imageFFC ready. colorAdjust always reads from imageFF.
				imageFFC = copyImage(imageFF);
				slR.setValue(100);
				slG.setValue(100);
				slB.setValue(100);
				tslR.setText("1.0");
				tslG.setText("1.0");
				tslB.setText("1.0");
				figFrame.setImageF( imageFF, dFRatio );
				figFrame.setImageB( imageB, dBRatio);
				figFrame.setLocation(385,5);
				nStage=8;
				offDisplay(nStage);
			}
		}
		else if( s == "合成決定" ) {
		if(imageB==null || imageFFC==null) {
			Message mg1 = new Message(this,"最初に[合成モード]を実行してください");
			mg1.setVisible(true);
		}
		else {
			// The mouse position is in displayed background pixels; dividing by dBRatio gives
			// full-size pixels. For example, mouse x 200 at dBRatio 0.5 gives x 400.
			int x = (int)(figFrame.getMouseX()/dBRatio) ;
			int y = (int)(figFrame.getMouseY()/dBRatio) ;
			double ratio1 = figFrame.getRatio();
			// Converts the foreground scale from figFrame into background pixel units. For
			// example, a figFrame ratio of 1.0, dFRatio 0.5 and dBRatio 0.25 give 2.0.
			ratio1 =  ratio1*dFRatio/dBRatio;
			imageFFS = imageConverter.convImage(imageFFC, ratio1);
			imageC = composeImage(imageFFS, imageB, x, y );
			// Edge smoothing writes into imageC in place, using the same offset as the
			// composition.
			if(flagEdg) makeEdgeSmooth(imageFFS, imageC, x, y );
			dispFrame.setImage(imageC,dBRatio);
			dispFrame.setTitle("合成画像");
			dispFrame.setLocation(385,5);
			nStage=6;
			offDisplay(nStage);
		}
		}
		else if( s == "終了"      ) {
			setVisible(false); dispose();	System.exit(0);
		}
	}

		/**
		 * Picks the largest whole percent at which the image fits inside dWidth×dHeight, capped at
		 * 100, writes it into the field and returns it as a fraction. For example, 1600×900 in
		 * 800×600 gives ratioW 50 and ratioH 66, so 50% and 0.5. Integer division rounds down.
		 */
		double calcRatio(JTextField tdRatio, BufferedImage img, int dWidth, int dHeight) {
		int imgWidth = img.getWidth();
		int imgHeight= img.getHeight();
		int ratioW = (dWidth*100/imgWidth);
		int ratioH = (dHeight*100/imgHeight);
		int ratio = (ratioW<ratioH)? ratioW : ratioH;
		if(ratio>100) ratio=100;
		
		double ratio100 = ratio/100.0;
		tdRatio.setText(ratio+"");
		
		// Shows this window again, for instance after key mode has hidden it.
		setVisible(true);		
		return(ratio100);
	}

double getRatio(JTextField tdRatio) {
	int ratio = Integer.parseInt(tdRatio.getText() );
	double ratio100 = ratio/100.0;
	return(ratio100);
}

/**
 * Sets the bar's value; the constructor gives the bar a range of 0 to 10.
 */
public void setProgBarValue(int per) {
	progressBar.setValue(per);
}
//画像カットする
public void setCutImageF(BufferedImage imgCutF) {
	// null is ignored. Both fields are set, so key creation uses the cut and the cut-save branch
	// finds it. The display keeps the current dFRatio.
	if(imgCutF!=null) {
	imageF = imgCutF;
	imageF2 = imgCutF;
	dispFrame.setImage(imageF2, dFRatio);
	}
}
//キー画像をセット
public void setKeyImageF(BufferedImage imageK) {
	// Clearing flagC leaves the sliders inert until composition mode builds imageFFC from this new
	// key.
	if(imageK!=null) {
	imageFF=imageK;
	flagC=false;
	}
}

//ぼかし背景画像をセット
public void setBlurImageB(BufferedImage imgBlur) {
	// Only imageB is replaced and imageB0 keeps the original, so a second blur starts from the
	// unblurred image, while composition uses the blurred one.
	imageBB=imgBlur;
	dispFrame.setImage(imageBB, dBRatio);
	imageB = imageBB;
	return;
}

//画像合成用ツール------------------------------------------------------------------------------------------------------------

BufferedImage copyImage(BufferedImage img) {
	// Copies pixel by pixel into an ARGB image, so alpha is kept. Later writes to the copy do not
	// touch the source.
	int width=img.getWidth(), height=img.getHeight();
	BufferedImage copyImg = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
	for(int i=0; i<width; i++) {
		for(int j=0; j<height; j++) {
			int clr = img.getRGB(i,j);
			copyImg.setRGB(i,j,clr);
		}
	}
	return(copyImg);
}
//画像合成
BufferedImage composeImage( BufferedImage img0, BufferedImage imgB, int x, int y ) {
	
	// The output has the background's size and is TYPE_INT_BGR, so the result has no alpha
	// channel. drawImage blends the foreground's alpha over the background and clips whatever
	// falls outside, including at negative x or y.
	int width=imgB.getWidth(), height=imgB.getHeight();
	
	BufferedImage imageC = new BufferedImage(width, height, BufferedImage.TYPE_INT_BGR);
	
	Graphics g = imageC.getGraphics();
	g.drawImage(imgB, 0, 0,  null);
	g.drawImage(img0, x, y,  null);
	return(imageC);
}
//縁の円滑化
void makeEdgeSmooth( BufferedImage img0, BufferedImage img1, int x, int y ) {
	// First pass: scans the foreground for edge pixels. An opaque pixel (alpha above 10) counts
	// when at least 2 pixels in its 3×3 window are nearly transparent. A transparent pixel counts
	// when at least 2 are at or above the threshold. The two tests exclude each other, so each
	// pixel is listed at most once and width*height entries are always enough.
	int width=img0.getWidth(), height=img0.getHeight();
	Edge edge = new Edge();
	edge.edgeX = new int[width*height];
	edge.edgeY = new int[width*height];
	// alphaCR is the alpha threshold and lineW the minimum number of neighbours passed to the
	// neighbour checks.
	int alphaCR=10, lineW=2;
	int edgeCount=0;
	//最初に縁の座標(x,y)をリスト化
	for(int i=0;i<width;i++) {
		for(int j=0;j<height;j++) {
			int clrO = img0.getRGB(i,j);
			int aO = (clrO >> 24) & 255;
				if (aO>alphaCR) {
					if ( checkNeighbour(i, j, img0, width, height, alphaCR, lineW) ) {
						edge.edgeX[edgeCount]=i; edge.edgeY[edgeCount]=j;
							edgeCount++;
						}
					}
			if (aO<=alphaCR) {
				if ( checkNeighbourFront(i, j, img0, width, height, alphaCR, lineW) ) {
					edge.edgeX[edgeCount]=i; edge.edgeY[edgeCount]=j;
					edgeCount++;
					}
				}				
			}
		}

	//線を円滑化
	width=img1.getWidth(); height=img1.getHeight();
	int[] avR=new int[edgeCount], avG=new int[edgeCount], avB=new int[edgeCount]; 
	boolean[] fflag=new boolean[edgeCount];
	
		
	for(int f=0;f<edgeCount;f++) {
		int clrO;
		int rO=0, gO=0, bO=0; 
		int ex=edge.edgeX[f], ey=edge.edgeY[f];							
		// Edge pixels that land outside the composite after the (x,y) offset are skipped and keep
		// fflag false.
		if (ex+x>=0 && ex+x<width && ey+y>=0 && ey+y<height) {
			int n=0;
			for(int p=-1;p<=1;p++) {
				if (ex+x+p>=0 && ex+x+p<width) {
					for(int q=-1;q<=1;q++) {	//8近傍
						if (ey+y+q>=0 && ey+y+q<height) {							
							clrO = img1.getRGB(ex+x+p, ey+y+q);							
							rO += (clrO >> 16) & 255;
							gO += (clrO >> 8) & 255;
							bO += clrO & 255;
							n++;
						}
					}
				} 				
			}
			// Inside the composite the centre pixel is always counted, so n>1 means at least one
			// neighbour was averaged in.
			if(n>1) {
				avR[f] = rO / n;
				avG[f] = gO / n;
				avB[f] = bO / n;	
				fflag[f]=true;
			}
		}
	}
		
	// Writes happen in a separate loop after every average is computed, so each average reads only
	// unsmoothed composite pixels.
	for(int f=0;f<edgeCount;f++) {
		if(fflag[f]) {
			img1.setRGB(edge.edgeX[f]+x, edge.edgeY[f]+y, (255<<24) + (avR[f]<<16) + (avG[f]<<8) + avB[f] );
		}
	}
}
/**
 * Counts pixels in the 3×3 window, the centre included and clipped to the image, whose alpha is
 * below alpha0, and reports whether there are at least lineW. For example, an opaque corner pixel
 * with two transparent neighbours gives true.
 */
boolean checkNeighbour( int i, int j, BufferedImage img0, int width, int height, int alpha0, int lineW ) {
	int alpha=0, n=0;
	
	for(int p=-1;p<=1;p++) {
		if (i+p>=0 && i+p<width) {
			for(int q=-1;q<=1;q++) {	//8近傍
				if (j+q>=0 && j+q<height) {							
					alpha = (img0.getRGB(i+p, j+q)>>24) & 255;
					if (alpha<alpha0) {
						n++;
						}
					}
				}
			} 				
		}
	if (n>=lineW) return true;
	else return false;
}
/**
 * The same as checkNeighbour, but it counts pixels at or above alpha0, so the centre counts when
 * its alpha equals alpha0.
 */
boolean checkNeighbourFront( int i, int j, BufferedImage img0, int width, int height, int alpha0, int lineW ) {
	int alpha=0, n=0;
	
	for(int p=-1;p<=1;p++) {
		if (i+p>=0 && i+p<width) {
			for(int q=-1;q<=1;q++) {	//8近傍
				if (j+q>=0 && j+q<height) {							
					alpha = (img0.getRGB(i+p, j+q)>>24) & 255;
					if (alpha>=alpha0) {
						n++;
						}
					}
				}
			} 				
		}
	if (n>=lineW) return true;
	else return false;
}

void colorAdjust(double dr, double dg, double db, double dFRatio) {
	// Reads from the unchanged imageFF and writes to imageFFC, so the factors do not compound:
	// moving to 1.2 and back to 1.0 restores the key's colours. Alpha is copied as is.
	int width = imageFFC.getWidth(), height = imageFFC.getHeight();
	for(int i=0;i<width;i++) {
		for(int j=0;j<height;j++) {
		int clr = imageFF.getRGB(i, j);
		int a = (clr & 0xff000000)>>>24;
		int r = (clr & 0x00ff0000)>>>16;
		int g = (clr & 0x0000ff00)>>>8;
		int b = (clr & 0x000000ff);
		
		// For example, r 200 at a factor of 1.5 gives 300, which is clipped to 255. Factors are at
		// least 0.5, so the values stay at 0 or above.
		int rr=(int)(r*dr);
		int gg=(int)(g*dg);
		int bb=(int)(b*db);
		//255をオーバーした時の処理，負値になった場合はそのまま
		if(rr>255) rr=255;
		if(gg>255) gg=255;
		if(bb>255) bb=255;
		
		int cc = (a<<24) + (rr<<16)+(gg<<8)+bb;
		imageFFC.setRGB(i,j,cc);
		
		}
	}
	figFrame.setImageFC( imageFFC, dFRatio );
}
//サブフレーム、表示非表示
void offDisplay(int nStage) {
	if(nStage==0) {
	}
	else if(nStage==4) {
		figFrame.setVisible(false);
		dispFrame.setVisible(false);
	}
	else if(nStage==6) {
		dispFrame.setVisible(true);
		figFrame.setVisible(false);
	}
	else if(nStage==8) {
		figFrame.setVisible(true);
		dispFrame.setVisible(false);
	}
	else {
		dispFrame2.setVisible(false);
		figFrame.setVisible(false);
	}
}
//画像読み込み
BufferedImage loadImage(String fileN) {
// Returns null for a null name. ImageIO.read also returns null when no reader supports the file.
// An IOException shows a message and returns null.
BufferedImage rImg=null;
	
	if(fileN==null) return(null);
	try {

		File ipf = new File(fileN);
		rImg = ImageIO.read(ipf);
	}
	catch (IOException e) {
		JOptionPane.showMessageDialog(null, "ファイル読込みに失敗しました");
	}
	
	return(rImg);
}
String getLoadFileNameF(String strL) {
	// The dialog opens at the last foreground directory. A chosen file updates name, directory,
	// sibling list and extension, and the method returns directory plus name.
	FileDialog fdf = new FileDialog(this, strL, FileDialog.LOAD);

	fdf.setDirectory(dirLoadF);	//前回読込んだディレクトリをセット

	fdf.setVisible(true);
	
	// getFile() is null on cancel. Name, directory, file list and extension then keep their
	// previous values.
	String loadName = fdf.getFile();
	if(loadName == null) { fdf.dispose(); return(null); }
	fileLoadNameF = loadName;
	String dirN = fdf.getDirectory();
	String loadFileN = dirN+fileLoadNameF;
	dirLoadF = dirN;	//読込みディレクトリ更新
	
	makeFileListF(dirLoadF, fileLoadNameF);
	fileLoadExtF = getSuffix(fileLoadNameF);
	
	fdf.dispose();
	return loadFileN;
}

String getLoadFileNameB(String strL) {
	// Same as getLoadFileNameF, for the background fields; a cancel returns null and changes
	// nothing.
	FileDialog fdb = new FileDialog(this, strL, FileDialog.LOAD);

	fdb.setDirectory(dirLoadB);	//前回読込んだディレクトリをセット

	fdb.setVisible(true);
	
	String loadName = fdb.getFile();
	if(loadName == null) { fdb.dispose(); return(null); }
	fileLoadNameB = loadName;
	String dirN = fdb.getDirectory();
	String loadFileN = dirN+fileLoadNameB;
	dirLoadB = dirN;	//読込みディレクトリ更新

	makeFileListB(dirLoadB, fileLoadNameB);
	fileLoadExtB = getSuffix(fileLoadNameB);

	fdb.dispose();
	return loadFileN;
}

protected String getSuffix(String s) {
	// Gives the lower-case text after the last dot, or "" when there is no dot or the dot is first
	// or last. For example, "Pic.JPG" gives "jpg" and ".png" gives "".
	int i = s.lastIndexOf('.');

	if (i>0 &&  i<s.length()-1) return s.substring(i+1).toLowerCase();
	return "";
}
protected String changeFileExt(String fileN, String newExt){
	// Replaces the text after the last dot. For example, "a.png" with "jpg" gives "a.jpg"; a name
	// with no dot, or only a leading dot, is returned unchanged.
	int i = fileN.lastIndexOf('.');
	String newFileN;
	if (i>0) newFileN= fileN.substring(0,i+1)+newExt;
	else newFileN=fileN;
	
	return newFileN;
}
void stepF(int dWidth, int dHeight) {
	// A file that cannot be read leaves the current foreground, as a dialog load does.
	BufferedImage image = loadImage(dirLoadF+fileListF[posFileF]);
	if(image==null) return;
	fileLoadNameF = fileListF[posFileF];
	imageF0 = image;
	imageF = imageF0;
	imageFF = null;
	flagC=false;
	dFRatio = calcRatio(tdFRatio, imageF, dWidth, dHeight);
	dispFrame.setImage(imageF, dFRatio);
	dispFrame.setTitle("前景画像："+fileListF[posFileF]);
	dispFrame.setLocation(385,5);
}
void stepB(int dWidth, int dHeight) {
	// Background counterpart of stepF. nSaveC is not reset, and the title includes the directory.
	BufferedImage image = loadImage(dirLoadB+fileListB[posFileB]);
	if(image==null) return;
	fileLoadNameB = fileListB[posFileB];
	imageB0 = image;
	imageB = imageB0;	//元画像表示

	dBRatio = calcRatio(tdBRatio, imageB, dWidth, dHeight);
	dispFrame.setImage(imageB, dBRatio);
	dispFrame.setTitle("背景画像："+dirLoadB+fileListB[posFileB]);
	dispFrame.setLocation(385,5);
}
/**
 * Returns true for names that are not images, which makes the stepping loops skip them. For
 * example, "a.PNG" gives false and "notes.txt" gives true. With no dot the whole name is compared.
 */
boolean checkExt(String[] a,int i) {
	int ii = a[i].lastIndexOf('.');
	String ss = a[i].substring(ii+1);
if ( ss.equalsIgnoreCase("jpeg")
  || ss.equalsIgnoreCase("jpg")
  || ss.equalsIgnoreCase("bmp")
  || ss.equalsIgnoreCase("png")
  || ss.equalsIgnoreCase("gif") ) {
	return false;
}
else return true;
}
//画像保存
void saveImage(String fileN, BufferedImage img) {
	// A name with no dot gets ".jpg". The writer is chosen by the lower-case suffix; when no
	// writer exists for it, nothing is written and no message is shown. The stream is closed by
	// try-with-resources and the writer is disposed in finally.
	if(fileN==null) return;
	
	if(fileN.lastIndexOf('.')<0) fileN += ".jpg";
	Iterator<ImageWriter> iters = ImageIO.getImageWritersByFormatName(getSuffix(fileN));
	if (iters.hasNext()) {
		ImageWriter writer = iters.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(new File(fileN))) {
			writer.setOutput(ios);
			writer.write(img);
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(null, "ファイル保存に失敗しました");
		}
		finally {
			writer.dispose();
		}
	}
}
String getSaveFileNameC(String sndlg, String fNameDef) {
	// Opens at dirSaveM with the suggested name, adds ".jpg" when the chosen name has no dot, and
	// moves dirSaveM to the chosen directory. A cancel returns null and leaves dirSaveM alone.
	FileDialog fds = new FileDialog(this, sndlg, FileDialog.SAVE);
	fds.setDirectory(dirSaveM);
	fds.setFile(fNameDef);
	fds.setVisible(true);
	String saveFileN = fds.getFile();
	if(saveFileN == null) { fds.dispose(); return null; }
	if (saveFileN.lastIndexOf('.')<0) saveFileN += ".jpg";
	
	String dirN = fds.getDirectory();
	saveFileN = dirN+saveFileN;
	dirSaveM = dirN;

	fds.dispose();

	return(saveFileN);
}
String getSaveFileNameF(String sndlg, String fNameDef) {
	// Same steps as getSaveFileNameC; only the dialog title passed in differs.
	FileDialog fds = new FileDialog(this, sndlg, FileDialog.SAVE);
	fds.setDirectory(dirSaveM);
	fds.setFile(fNameDef);
	fds.setVisible(true);
	String saveFileN = fds.getFile();
	if(saveFileN == null) { fds.dispose(); return null; }
	if (saveFileN.lastIndexOf('.')<0) saveFileN += ".jpg";

	String dirN = fds.getDirectory();
	saveFileN = dirN+saveFileN;
	dirSaveM = dirN;
	
	fds.dispose();
	
	return(saveFileN);
}
/**
 * Inserts addStr before the extension. For example, pic.png with -F-1 gives pic-F-1.png, and pic
 * gives pic-F-1.
 */
String makeDefaultSaveName(String strN, String addStr) {
	if(strN.lastIndexOf('.')<0) return strN+addStr;
	// The suffix comes back in lower case, so "Pic.PNG" with "-F-1" gives "Pic-F-1.png".
	String strNm = strN.substring(0, strN.lastIndexOf('.'))+addStr+"."+getSuffix(strN);
	return strNm;
}
void makeFileListF(String dir, String strFile) {
	// Stepping follows the order File.list returns, which is not guaranteed to be sorted. If the
	// name is not found, posFileF keeps its previous value.
	File f = new File(dir);
	fileListF = f.list();
	maxFileF = fileListF.length;

    for (int i = 0; i < maxFileF; i++) {
	if (strFile.equals(fileListF[i])) {
		posFileF=i;
		break;
	}
    }
}
void makeFileListB(String dir, String strFile) {
	// Background counterpart of makeFileListF, filling fileListB, maxFileB and posFileB.
	File f = new File(dir);
	fileListB = f.list();
	maxFileB = fileListB.length;

    for (int i = 0; i < maxFileB; i++) {
	if (strFile.equals(fileListB[i])) {
		posFileB=i;
		break;
	}
    }
}
//画像のドラグアンドドロップ
public void dragEnter(DropTargetDragEvent dtde) {dtde.acceptDrag(DnDConstants.ACTION_COPY);}
public void dragOver(DropTargetDragEvent dte) {}
public void dragExit(DropTargetEvent dte) {}
public void dropActionChanged(DropTargetDragEvent dtde) {}
/**
 * Only the first dropped file is used, and flagB chooses between background and foreground. Any
 * exception during loading or display shows the path, hides dispFrame and reports the drop as
 * failed.
 */
public void drop(DropTargetDropEvent dtde) {
	String s=null;
	try {
		Transferable tr = dtde.getTransferable();
		if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			List list = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
			File file = (File)(list.get(0));
			s = file.getAbsolutePath();
			
			if(flagB) {
				nStage=2;
				offDisplay(nStage);
				imageB0 = loadImage(s);
				imageB = imageB0;
				getDirFileNameB(s);	//背景
				
				dBRatio = calcRatio(tdBRatio, imageB, dWidth, dHeight);
				dispFrame.setImage(imageB, dBRatio);
				dispFrame.setTitle("背景画像："+fileLoadNameB);
				dispFrame.setLocation(385,5);

				nSaveC=0;
			}
			else {
				nStage=1;
				offDisplay(nStage);
				imageF0 = loadImage(s);
				imageF = imageF0;	
				imageFF = null;
				flagC=false;
				getDirFileNameF(s);	//前景
				
				dirSaveF = dirLoadF;	//保存時パスは読込み先
				dFRatio = calcRatio(tdFRatio, imageF, dWidth, dHeight);
				dispFrame.setImage(imageF, dFRatio);
				dispFrame.setTitle("前景画像："+fileLoadNameF);
				dispFrame.setLocation(385,5);
				
				nSaveFC=0;
			}
			// Reached only after the file-list flavour was accepted and the image was set up.
			dtde.dropComplete(true);
		}
	}
	catch (Exception e) {
		JOptionPane.showMessageDialog(null, "ドロップに失敗しました．File = "+s+"\n 再ドロップして下さい");
		dispFrame.setVisible(false);
		dtde.dropComplete(false);
	}
}
void getDirFileNameF(String s) {
	// Directory and name are split at the last separator of this platform. With no separator,
	// name, directory and file list stay from the previous load.
	int i = s.lastIndexOf(File.separatorChar);

	if (i>0) {
		// For example, "/a/b/c.png" gives name "c.png" and directory "/a/b/". The separator is
		// kept so that directory plus name rebuilds the path, as stepF does.
		fileLoadNameF = s.substring(i+1);
		dirLoadF = s.substring(0,i+1);
		makeFileListF(dirLoadF, fileLoadNameF);
		fileLoadExtF = getSuffix(fileLoadNameF);
	}
}
void getDirFileNameB(String s) {
	// Background counterpart of getDirFileNameF: split at the last platform separator, with
	// everything kept from the previous load when there is none.
	int i = s.lastIndexOf(File.separatorChar);

	if (i>0) {
		fileLoadNameB = s.substring(i+1);
		dirLoadB = s.substring(0,i+1);
		makeFileListB(dirLoadB, fileLoadNameB);
		fileLoadExtB = getSuffix(fileLoadNameB);
	}
}
} //class
