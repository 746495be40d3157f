/*
 * Runs a Swing settings window for a touch frame that reaches the device only through helper
 * programs in the working directory. At start, main builds the window. cmdExe then runs the helper
 * with -p and parses its key=value reply into the int and String fields, and SetItem copies those
 * fields into the radio buttons, check boxes and text fields. One listener, HandleControlButton,
 * writes each click straight back into the same fields, while Reset and DefaultSet change them in
 * bulk. Nothing reaches the device until Applay turns the fields into one helper command line and
 * runs it; the calibration and area helpers only store a line of text to be added to that command.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * All state lives in this one frame; the widgets are kept in fields so that SetItem and the
 * listener can reach them after the constructor returns.
 */
public class pulseirConfig extends JFrame{

	
	/**
	 * The name and version are shown by About. PI_EXE_NAME is both the first word of the Apply
	 * command and the file name run from currDir.
	 */
	String PI_NAME = "pulseirConfig";
	String PI_VERSION = "0.3.0";
	String PI_EXE_NAME = "pulseirConfigCmd";
	/**
	 * The calibration and touch-area helpers are run with no arguments, and their first output
	 * line is kept as text for Apply.
	 */
	String PI_CAL_NAME = "pulseir-xcalib";
	String PI_AREA_NAME = "pulseir-xarea";

	/**
	 * Used by setSize and to place Apply and Close 70 pixels above the bottom edge.
	 */
	int windowSizeX = 500;
	int windowSizeY = 500;
	
	private JButton aboutBT, applyBT, closeBT, CalBT, AreaBT, ResetBT, DefaultBT;
	private JLabel deviceLb, ClickPointCorrectionLb;
	private ButtonGroup TouchOnOff_GR, TouchMode_GR, TouchRclick_GR, TouchAction_GR, TouchRotation_GR;
	private JRadioButton TouchOnOff_Rbt1, TouchOnOff_Rbt2;
	private JRadioButton TouchMode_Rbt1, TouchMode_Rbt2, TouchMode_Rbt3;
	private JRadioButton TouchRclick_Rbt1, TouchRclick_Rbt2;
	private JRadioButton TouchAction_Rbt1, TouchAction_Rbt2;
	private JRadioButton Rotation_Rbt1, Rotation_Rbt2, Rotation_Rbt3, Rotation_Rbt4;
	private JTextField TObjectSize_minEdit, TObjectSize_maxEdit, ClickPointCorrectionEdit;
	private JCheckBox ClickPointCorrectionCK, MouseOverDelayCK, AmbientSkipCK;
	
	/**
	 * sCalibration and sArea start null and become empty strings only when cmdExe or Reset runs,
	 * so Applay needs one of those to have run first.
	 */
	String DeviceStr, sCalibration, sArea;
	/**
	 * nTouchUsage drives the Touch Mode buttons (0 Auto, 1 Stylus, 3 Mouse) and nTouchMode drives
	 * the On/Off buttons (0 On, 1 OFF); Applay sends them as -u and -o.
	 */
	int nTouchUsage, nMouseDisable, nMouseRClick, nTouchAction, nTouchRotation, nTouchMode;
	/**
	 * An to Fn are read by cmdExe, set by Reset and printed by paraPrint; Applay never sends them.
	 */
	int An, Bn, Cn, Dn, En, Fn;
	int Divider;
	/**
	 * The area corners are set by Reset and printed by paraPrint; Applay never sends them.
	 */
	int nAreaXS, nAreaYS, nAreaXE, nAreaYE;
	/**
	 * The object size limits and click correction are refilled from the text fields at Apply time.
	 * nMouseOverDelay and nAmbientSkip are 0 or 1 from the check boxes.
	 */
	int nTouchObjectMin, nTouchObjectMax, nClickCorrection, nMouseOverDelay, nAmbientSkip;
	/**
	 * Bit mask from the device telling SetItem which optional controls to enable: bit 0 for
	 * ambient skip, bit 2 for mouse-over delay, bit 3 for click correction.
	 */
	int nCustVarMask;
	
	/**
	 * Set to 1 by Reset and cleared by each Applay, so -j goes out only with the first Apply after
	 * a Reset.
	 */
	int isReset = 0;
	int isDefault = 0;
	/**
	 * The helpers are run from this directory: the JVM working directory plus a trailing slash,
	 * not the location of the class files.
	 */
	String currDir;
	
	/**
	 * Builds the whole window with absolute pixel positions, wires the buttons, check boxes and
	 * text fields to one shared listener, and shows the window. It does not read the device, so
	 * the label says not connected until main runs cmdExe and SetItem.
	 */
	public pulseirConfig()
	{
      super("pulseirConfig");
      
      // One listener instance serves every control and tells them apart by the event source.
      HandleControlButton handler = new HandleControlButton();
      String dir = System.getProperty("user.dir");
      currDir = dir + "/";
      
      Container contentPane = getContentPane();
      // With no layout manager, each component needs setBounds or it stays zero-sized and
      // invisible.
      contentPane.setLayout(null);
      setResizable(false);	// Window size modify impossible !!!

      
      // device
      JLabel devLabel = new JLabel("not Connected");
      contentPane.add(devLabel);
      devLabel.setBounds(10, 10, 350, 30);
      // Kept so that SetItem can replace the text with the device string.
      deviceLb = devLabel;

      // ABOUT
      JButton ABOUT = new JButton("About");
      ABOUT.setVerticalTextPosition(AbstractButton.BOTTOM);
      ABOUT.setHorizontalTextPosition(AbstractButton.CENTER);
      ABOUT.setBounds(410,10,80,30);
      contentPane.add(ABOUT);
      aboutBT = ABOUT;
      ABOUT.addActionListener(handler);
      
      
      //--------------------------------------------------------------------
      //	Parameter
      JPanel Para_GrPanel = new JPanel();
      // The panel also has a null layout, so the bounds of its children are relative to the panel,
      // not the window.
      Para_GrPanel.setBounds(5,50,480,280);
      Para_GrPanel.setLayout(null);
      contentPane.add(Para_GrPanel);
      Para_GrPanel.setBorder(new TitledBorder("Parameter Setting"));
         	
      // Touch On/Off
      JLabel TouchOnOff_Label = new JLabel("Touch ON/OFF");
      Para_GrPanel.add(TouchOnOff_Label);
      TouchOnOff_Label.setBounds(10,20,100,30);
   	
      // Each ButtonGroup keeps at most one of its buttons selected; the listener records only the
      // button that was clicked.
      TouchOnOff_GR = new ButtonGroup();
      TouchOnOff_Rbt1 = new JRadioButton("On");
      TouchOnOff_Rbt1.setBounds(120,20,120,30);
      TouchOnOff_Rbt1.addActionListener(handler);
      TouchOnOff_GR.add(TouchOnOff_Rbt1);
      Para_GrPanel.add(TouchOnOff_Rbt1);

      TouchOnOff_Rbt2 = new JRadioButton("OFF");
      TouchOnOff_Rbt2.setBounds(240,20,120,30);
      TouchOnOff_Rbt2.addActionListener(handler);
      TouchOnOff_GR.add(TouchOnOff_Rbt2);
      Para_GrPanel.add(TouchOnOff_Rbt2);
   	
      
      // Touch Mode
      JLabel TouchMode_Label = new JLabel("Touch Mode");
      Para_GrPanel.add(TouchMode_Label);
      TouchMode_Label.setBounds(10,50,100,30);
   	
      TouchMode_GR = new ButtonGroup();
   		
      // The listener maps these three buttons to nTouchUsage 0, 1 and 3; no button gives 2.
      TouchMode_Rbt1 = new JRadioButton("Auto");
      TouchMode_Rbt1.setBounds(120,50,100,30);
      TouchMode_Rbt1.addActionListener(handler);
      TouchMode_GR.add(TouchMode_Rbt1);
      Para_GrPanel.add(TouchMode_Rbt1);

      TouchMode_Rbt2 = new JRadioButton("Stylus");
      TouchMode_Rbt2.setBounds(240,50,100,30);
      TouchMode_Rbt2.addActionListener(handler);
      TouchMode_GR.add(TouchMode_Rbt2);
      Para_GrPanel.add(TouchMode_Rbt2);
   	
      TouchMode_Rbt3 = new JRadioButton("Mouse");
      TouchMode_Rbt3.setBounds(360,50,100,30);
      TouchMode_Rbt3.addActionListener(handler);
      TouchMode_GR.add(TouchMode_Rbt3);
      Para_GrPanel.add(TouchMode_Rbt3);

  
      // Right Click
      JLabel TouchRClick_Label = new JLabel("Mouse R-Click");
      Para_GrPanel.add(TouchRClick_Label);
      TouchRClick_Label.setBounds(10,80,100,30);
   	
      TouchRclick_GR = new ButtonGroup();
   		
      // Long Down maps to nMouseRClick 1 and Disable maps to 0.
      TouchRclick_Rbt1 = new JRadioButton("Long Down");
      TouchRclick_Rbt1.setBounds(120,80,120,30);
      TouchRclick_Rbt1.addActionListener(handler);
      TouchRclick_GR.add(TouchRclick_Rbt1);
      Para_GrPanel.add(TouchRclick_Rbt1);

      TouchRclick_Rbt2 = new JRadioButton("Disable");
      TouchRclick_Rbt2.setBounds(240,80,80,30);
      TouchRclick_Rbt2.addActionListener(handler);
      TouchRclick_GR.add(TouchRclick_Rbt2);
      Para_GrPanel.add(TouchRclick_Rbt2);

      
	  // TouchAction
      JLabel TouchAction_Label = new JLabel("Touch Action");
      Para_GrPanel.add(TouchAction_Label);
      TouchAction_Label.setBounds(10,110,100,30);
   	
      TouchAction_GR = new ButtonGroup();
   		
      // Drawing maps to nTouchAction 1 and Touch Only maps to 0.
      TouchAction_Rbt1 = new JRadioButton("Drawing");
      TouchAction_Rbt1.setBounds(120,110,120,30);
      TouchAction_Rbt1.addActionListener(handler);
      TouchAction_GR.add(TouchAction_Rbt1);
      Para_GrPanel.add(TouchAction_Rbt1);

      TouchAction_Rbt2 = new JRadioButton("Touch Only");
      TouchAction_Rbt2.setBounds(240,110,120,30);
      TouchAction_Rbt2.addActionListener(handler);
      TouchAction_GR.add(TouchAction_Rbt2);
      Para_GrPanel.add(TouchAction_Rbt2);
      
      
	  // Rotation
      JLabel TouchRotation_Label = new JLabel("Rotation");
      Para_GrPanel.add(TouchRotation_Label);
      TouchRotation_Label.setBounds(10,140,100,30);
   	
      TouchRotation_GR = new ButtonGroup();
   		
      // The four rotation buttons map to nTouchRotation 0 to 3, not to the degree values shown on
      // them.
      Rotation_Rbt1 = new JRadioButton("0");
      Rotation_Rbt1.setBounds(120,140,80,30);
      Rotation_Rbt1.addActionListener(handler);
      TouchRotation_GR.add(Rotation_Rbt1);
      Para_GrPanel.add(Rotation_Rbt1);

      Rotation_Rbt2 = new JRadioButton("90");
      Rotation_Rbt2.setBounds(200,140,80,30);
      Rotation_Rbt2.addActionListener(handler);
      TouchRotation_GR.add(Rotation_Rbt2);
      Para_GrPanel.add(Rotation_Rbt2);
      
      Rotation_Rbt3 = new JRadioButton("180");
      Rotation_Rbt3.setBounds(280,140,80,30);
      Rotation_Rbt3.addActionListener(handler);
      TouchRotation_GR.add(Rotation_Rbt3);
      Para_GrPanel.add(Rotation_Rbt3);
      
      Rotation_Rbt4 = new JRadioButton("270");
      Rotation_Rbt4.setBounds(360,140,80,30);
      Rotation_Rbt4.addActionListener(handler);
      TouchRotation_GR.add(Rotation_Rbt4);
      Para_GrPanel.add(Rotation_Rbt4);
      
      
      JLabel TObjectSize_Label = new JLabel("Touch Object Size(mm)");
      Para_GrPanel.add(TObjectSize_Label);
      TObjectSize_Label.setBounds(10,170,180,30);
      
      // Shows nTouchObjectMin after SetItem. The text is turned back into a number only by Applay,
      // where empty text makes the whole Apply fail.
      TObjectSize_minEdit = new JTextField(1);
      TObjectSize_minEdit.setDocument(new JTextFieldLimit(1));
      TObjectSize_minEdit.setBounds(190, 173, 30, 25);
      Para_GrPanel.add(TObjectSize_minEdit);
      TObjectSize_minEdit.addActionListener(handler);
      
	  JLabel min_Label = new JLabel("min ~");
      Para_GrPanel.add(min_Label);
      min_Label.setBounds(220,170,60,30);
      
      TObjectSize_maxEdit = new JTextField(3);
      TObjectSize_maxEdit.setDocument(new JTextFieldLimit(3));
      TObjectSize_maxEdit.setBounds(270, 173, 30, 25);
      Para_GrPanel.add(TObjectSize_maxEdit);
      TObjectSize_maxEdit.addActionListener(handler);
      
	  JLabel max_Label = new JLabel("max (if 0 -> disable)");
      Para_GrPanel.add(max_Label);
      max_Label.setBounds(300,170,200,30);

      
      
      // Click Point Correction
      JLabel ClickPointCorrection_Label = new JLabel("Click Point Correction R(mm)");
      Para_GrPanel.add(ClickPointCorrection_Label);
      ClickPointCorrection_Label.setBounds(10,200,230,30);
      ClickPointCorrectionLb = ClickPointCorrection_Label;
      // The label and field start disabled and only SetItem enables them, when bit 3 of
      // nCustVarMask is set. Applay still parses the field's text while it is disabled.
      ClickPointCorrectionLb.setEnabled(false);

      ClickPointCorrectionEdit = new JTextField(2);
      ClickPointCorrectionEdit.setDocument(new JTextFieldLimit(2));
      ClickPointCorrectionEdit.setBounds(220, 200, 30, 25);
      Para_GrPanel.add(ClickPointCorrectionEdit);
      ClickPointCorrectionEdit.addActionListener(handler);
      ClickPointCorrectionEdit.setEnabled(false);
         
      // CK
      MouseOverDelayCK = new JCheckBox("Use Mouse Over Delay");
      MouseOverDelayCK.setBounds(260,200,200,30);
      Para_GrPanel.add(MouseOverDelayCK);
      MouseOverDelayCK.addActionListener(handler);
      // Stays disabled until SetItem sees bit 2 of the mask.
      MouseOverDelayCK.setEnabled(false);
         
      AmbientSkipCK = new JCheckBox("Drawing Speed Up(Ambient Skip)");
      AmbientSkipCK.setBounds(10,230,280,30);
      Para_GrPanel.add(AmbientSkipCK);
      AmbientSkipCK.addActionListener(handler);
      // Stays disabled until SetItem sees bit 0 of the mask.
      AmbientSkipCK.setEnabled(false);
         
      
      //----------------------------------------------------------------------
      //	Default Setting
      JButton DEFAULT = new JButton("Default Setting");
      DEFAULT.setVerticalTextPosition(AbstractButton.BOTTOM);
      DEFAULT.setHorizontalTextPosition(AbstractButton.CENTER);
      // Default Setting only changes the fields and widgets; Apply is still needed to send them.
      DEFAULT.setBounds(320,240,150,30);
      Para_GrPanel.add(DEFAULT);
      DefaultBT = DEFAULT;
      DefaultBT.addActionListener(handler);

      
      //-----------------------------------------------------------------------
      //	Calibration/Area
      JPanel Calibration_GrPanel = new JPanel();
      Calibration_GrPanel.setBounds(5,340,480,80);
      Calibration_GrPanel.setLayout(null);
      contentPane.add(Calibration_GrPanel);
      Calibration_GrPanel.setBorder(new TitledBorder("Calibration/Touch Area Setting"));

      // Calibration
      JButton CALIB = new JButton("Calibration");
      CALIB.setVerticalTextPosition(AbstractButton.BOTTOM);
      CALIB.setHorizontalTextPosition(AbstractButton.CENTER);
      CALIB.setBounds(10,30,130,30);
      Calibration_GrPanel.add(CALIB);
      CalBT = CALIB;
      CalBT.addActionListener(handler);

      // Area
      JButton AREA = new JButton("Touch Area");
      AREA.setVerticalTextPosition(AbstractButton.BOTTOM);
      AREA.setHorizontalTextPosition(AbstractButton.CENTER);
      AREA.setBounds(150,30,130,30);
      Calibration_GrPanel.add(AREA);
      AreaBT = AREA;
      AreaBT.addActionListener(handler);

      // Reset
      JButton RESET = new JButton("Reset");
      RESET.setVerticalTextPosition(AbstractButton.BOTTOM);
      RESET.setHorizontalTextPosition(AbstractButton.CENTER);
      RESET.setBounds(370,30,100,30);
      Calibration_GrPanel.add(RESET);
      ResetBT = RESET;
      // Reset only clears stored values; the device learns of it on the next Apply, through -j.
      ResetBT.addActionListener(handler);
   
      //-----------------------------------------------------------------------
      JButton APPLAY = new JButton("Apply");
      APPLAY.setVerticalTextPosition(AbstractButton.BOTTOM);
      APPLAY.setHorizontalTextPosition(AbstractButton.CENTER);
      // windowSizeY-70 puts the button at y=430 in the 500 pixel window.
      APPLAY.setBounds(300,windowSizeY-70,80,30);
      contentPane.add(APPLAY);
      applyBT = APPLAY;
      APPLAY.addActionListener(handler);
      
      JButton CLOSE = new JButton("Close");
      CLOSE.setVerticalTextPosition(AbstractButton.BOTTOM);
      CLOSE.setHorizontalTextPosition(AbstractButton.CENTER);
      CLOSE.setBounds(400,windowSizeY-70,80,30);
      contentPane.add(CLOSE);
      closeBT = CLOSE;
      CLOSE.addActionListener(handler);
      
      
      

      // Closing the window ends the whole JVM, the same as Close.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      
      setSize(windowSizeX, windowSizeY);
      // Main Windows center.
      Dimension windowSize  = getSize();
      Dimension screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the window: on a 1920x1080 screen this gives (1920-500)/2 = 710 and (1080-500)/2 =
      // 290. A screen smaller than the window gives a negative position.
      int       windowPosX  = (screenSize.width  - windowSize.width)/2;
      int       windowPosY  = (screenSize.height  - windowSize.height)/2;
      setLocation(windowPosX, windowPosY);
      
      // Makes the window visible before main reads the device.
      show();
	}
	
	/**
	 * Reads the three text fields, builds the helper command from the shared fields, runs it, and
	 * reports success or failure in a dialog. sCalibration and sArea must be non-null, which
	 * cmdExe or Reset ensures.
	 */
	public void Applay()
	{
		// The three fields must hold integers: parseInt rejects empty or non-numeric text, and
		// then nothing is sent. Values are read from the text at Apply time only, since the
		// handler ignores Enter in these fields.
		try
		{
			nTouchObjectMin = Integer.parseInt(TObjectSize_minEdit.getText());
			nTouchObjectMax = Integer.parseInt(TObjectSize_maxEdit.getText());
			nClickCorrection = Integer.parseInt(ClickPointCorrectionEdit.getText());
		}
		catch (NumberFormatException e)
		{
			// Parsing stops at the first bad field, so any field parsed before it already holds
			// its new value.
			JOptionPane.showMessageDialog(null, "Failed to apply", "info", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Builds the helper command from the current field values, in a fixed flag order. With
		// default settings it yields "pulseirConfigCmd -u 0 -k 1 -t 1 -r 0 -o 0 -n 0 -b 0 -f 0 -g 0
		// -x 0".
		String command = String.format("%s -u %d -k %d -t %d -r %d -o %d -n %d -b %d -f %d -g %d -x %d",
				PI_EXE_NAME, nTouchUsage, nMouseRClick, nTouchAction, nTouchRotation, 
				nTouchMode, nClickCorrection, nMouseOverDelay, nAmbientSkip, nTouchObjectMin, nTouchObjectMax);
		
		// -c and -a are added only after a helper returned a line in this session, because cmdExe
		// and Reset set both to empty.
		if(!sCalibration.equals(""))
			command = command + " -c " + sCalibration;
		if(!sArea.equals(""))
			command = command + " -a " + sArea;
		// -j is always the last flag and is added only after Reset.
		if(isReset == 1)
			command = command + " -j";
		
		// Cleared before the helper runs, so a later Apply leaves out -j whether or not this run
		// succeeds.
		isDefault = 0;
		isReset = 0;
		Process child;
     	try	{ 			
			// The command is split on whitespace, so a calibration or area line containing spaces
			// reaches the helper as several arguments; the helper's path stays one argument, since
			// the working directory may contain spaces.
			String[] args = command.split("\\s+");
			args[0] = currDir + PI_EXE_NAME;
			child = Runtime.getRuntime().exec(args);
			BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			// Reads the helper's output to its end, so that it cannot block on a full pipe, and
			// waits for it; an exit status other than 0 means the settings were not applied.
			while(in.readLine() != null);
			in.close();
			if(child.waitFor() != 0)
			{
				JOptionPane.showMessageDialog(null, "Failed to apply", "info", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Message windows
			JOptionPane.showMessageDialog(null, "Apply success", "info", JOptionPane.INFORMATION_MESSAGE);
     	}
     	catch (java.io.IOException | InterruptedException e)
     	{
     		// Message windows
			JOptionPane.showMessageDialog(null, "Failed to apply", "info", JOptionPane.ERROR_MESSAGE);

			System.err.println(e);
     		// If the helper cannot be started, the program ends after the dialog, with exit status
     		// 0.
     		System.exit(0);
     	}
	}
	
	/**
	 * Runs the calibration helper from currDir and keeps its first output line in sCalibration for
	 * the next Apply; it sends nothing to the device itself.
	 */
	public void SetCalibration()
	{
		String command = String.format("%s%s",
				currDir, PI_CAL_NAME);

		Process child;
		BufferedReader in;
		String line;
		
     	try	{ 	
			// The path goes in a one-element array, so a working directory with spaces stays one
			// argument.
			child = Runtime.getRuntime().exec(new String[] { command });
			// the first output line holds the calibration argument
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			// Blocks until the helper prints a line or closes its output, so the UI waits for the
			// helper to finish. A helper that prints nothing (cancelled) keeps the last value.
			line = in.readLine();
			if(line != null)
				sCalibration = line;
     	}
     	catch (java.io.IOException e)
     	{
			// If the helper cannot be started, the program ends.
			System.err.println(e);
     		System.exit(0);
     	}
	}

	
	/**
	 * Works like SetCalibration but runs the area helper and stores its line in sArea.
	 */
	public void SetArea()
	{
		String command = String.format("%s%s",
				currDir, PI_AREA_NAME);

		Process child;
		BufferedReader in;
		String line;
		
     	try	{ 	
			child = Runtime.getRuntime().exec(new String[] { command });
			// the first output line holds the area argument
			in = new BufferedReader(new InputStreamReader(child.getInputStream()));
			line = in.readLine();
			// A null line means the helper closed its output without printing, and the earlier
			// sArea stays.
			if(line != null)
				sArea = line;
     	}
     	catch (java.io.IOException e)
     	{
			System.err.println(e);
     		System.exit(0);
     	}
	}

	
	/**
	 * Puts the stored coefficient and area fields back to fixed starting values and marks a reset
	 * for the next Apply; the widgets and the device are not touched here.
	 */
	public void Reset()
	{		
 
		An = 1;
		Bn = 0;
		Cn = 0;
		Dn = 0;
		En = 1;
		Fn = 0;
		Divider = 1;
		nAreaXS = 0;
		nAreaYS = 0;
		nAreaXE = 16383;
		nAreaYE = 16383;
		// Empty strings make Applay leave out -c and -a, so only -j carries the reset.
		sCalibration = "";
		sArea = "";
		
		isReset = 1;
	}
	
	/**
	 * Overwrites the parameter fields with defaults and redraws the widgets. nCustVarMask,
	 * calibration and area stay as they are, and Apply must still be pressed.
	 */
	public void DefaultSet()
	{
		nTouchMode = 0;
		nTouchUsage = 0;
		// In SetItem, nMouseRClick 1 selects Long Down and nTouchAction 1 selects Drawing.
		nMouseRClick = 1;
		nTouchAction = 1;
		nTouchRotation = 0;
		nTouchObjectMin = 0;
		nTouchObjectMax = 0;
		nClickCorrection = 0;
		nMouseOverDelay = 0;
		nAmbientSkip = 0;
		
		SetItem();
	}
	
	/**
	 * Copies the shared fields into the widgets. Buttons are selected through their ButtonGroups
	 * and models, which fires no action events, so the listener is not called again.
	 */
	public void SetItem()
	{
		// Replaces the not connected text with the name read by cmdExe.
		deviceLb.setText(DeviceStr);
		ButtonModel ButtonM;
		
		// Follows nTouchUsage: 0 is Auto, 1 Stylus and 3 Mouse; any other value, such as 2, falls
		// back to Auto.
		switch (nTouchUsage)
   		{
   			case 0:
   				ButtonM = TouchMode_Rbt1.getModel();
   				break;
   			case 1:
   				ButtonM = TouchMode_Rbt2.getModel();
   				break;
   			case 3:
   				ButtonM = TouchMode_Rbt3.getModel();
   				break;
   			default:
   				ButtonM = TouchMode_Rbt1.getModel();
   		}
   		TouchMode_GR.setSelected(ButtonM,true);

   		// Any value other than 1 selects Disable.
   		if (nMouseRClick == 1)
   		{
   			ButtonM = TouchRclick_Rbt1.getModel();
   			TouchRclick_GR.setSelected(ButtonM,true);
   		}
   		else
   		{
   			ButtonM = TouchRclick_Rbt2.getModel();
   			TouchRclick_GR.setSelected(ButtonM,true);
   		}
   		
   		// 0 selects On; any other value selects OFF.
   		if (nTouchMode == 0)
   		{
   			ButtonM = TouchOnOff_Rbt1.getModel();
   			TouchOnOff_GR.setSelected(ButtonM,true);
   		}
   		else
   		{
   			ButtonM = TouchOnOff_Rbt2.getModel();
   			TouchOnOff_GR.setSelected(ButtonM,true);
   		}
   			
   		// 1 selects Drawing; any other value selects Touch Only.
   		if (nTouchAction == 1)
   		{
   			ButtonM = TouchAction_Rbt1.getModel();
   			TouchAction_GR.setSelected(ButtonM,true);
   		}
   		else
   		{
   			ButtonM = TouchAction_Rbt2.getModel();
   			TouchAction_GR.setSelected(ButtonM,true);
   		}
   		
   		// A rotation outside 0 to 3 has no case, so the group keeps whatever was selected before.
   		switch (nTouchRotation)
   		{
   			case 0:
   				ButtonM = Rotation_Rbt1.getModel();
   				TouchRotation_GR.setSelected(ButtonM,true);
   				break;
   			case 1:
   				ButtonM = Rotation_Rbt2.getModel();
   				TouchRotation_GR.setSelected(ButtonM,true);
   				break;
   			case 2:
   				ButtonM = Rotation_Rbt3.getModel();
   				TouchRotation_GR.setSelected(ButtonM,true);
   				break;
   			case 3:
   				ButtonM = Rotation_Rbt4.getModel();
   				TouchRotation_GR.setSelected(ButtonM,true);
   				break;
   		}
   		
   		// The binary string is reversed, so that index i is bit i. For example, mask 9 gives "1001":
   		// i=0 enables AmbientSkipCK and i=3 enables click correction. Mask 1 gives "1", which only
   		// enables AmbientSkipCK.
   		char[] strCustVarMask = new StringBuilder(Integer.toBinaryString(nCustVarMask)).reverse().toString().toCharArray();
   		// This loop only turns controls on. A clear bit leaves a control as it was: disabled from
   		// the constructor, or enabled by an earlier call.
   		for (int i = 0; i < strCustVarMask.length; i++)
   		{
   			if( i == 3 && strCustVarMask[i] == '1')
   			{
   				ClickPointCorrectionLb.setEnabled(true);
   				ClickPointCorrectionEdit.setEnabled(true);
   			}
   			if( i == 2 && strCustVarMask[i] == '1')
   			{
   				MouseOverDelayCK.setEnabled(true);
   			}
   			if( i == 0 && strCustVarMask[i] == '1')
   			{
   				AmbientSkipCK.setEnabled(true);
   			}
   		}

   		// The check boxes are set even when disabled, so they show the device value without
   		// letting the user change it.
   		if (nMouseOverDelay == 0)
   			MouseOverDelayCK.setSelected(false);
   		else
   			MouseOverDelayCK.setSelected(true);
   		
   		if (nAmbientSkip == 0)
   			AmbientSkipCK.setSelected(false);
   		else
   			AmbientSkipCK.setSelected(true);
   		
   		// The numbers are written back as text, so Applay parses them again; after DefaultSet all
   		// three fields show 0.
   		TObjectSize_minEdit.setText(Integer.toString(nTouchObjectMin));
   		TObjectSize_maxEdit.setText(Integer.toString(nTouchObjectMax));
   		ClickPointCorrectionEdit.setText(Integer.toString(nClickCorrection));
	}

	/**
	 * Prints the parsed device values to standard output; the custom-variable fields and the mask
	 * are not included.
	 */
	public void paraPrint()
	{
		System.out.println("DeviceStr=" + DeviceStr);
		System.out.println("nTouchMode=" + nTouchMode);
		System.out.println("TouchUsage=" + nTouchUsage);
		System.out.println("nMouseRClick=" + nMouseRClick);
		System.out.println("nTouchAction=" + nTouchAction);
		System.out.println("nTouchRotation=" + nTouchRotation);
		System.out.println("An=" + An);
		System.out.println("Bn=" + Bn);
		System.out.println("Cn=" + Cn);
		System.out.println("Dn=" + Dn);
		System.out.println("En=" + En);
		System.out.println("Fn=" + Fn);
		System.out.println("Divider=" + Divider);
		System.out.println("nAreaXS=" + nAreaXS);
		System.out.println("nAreaYS=" + nAreaYS);
		System.out.println("nAreaXE=" + nAreaXE);
		System.out.println("nAreaYE=" + nAreaYE);
		System.out.println("nTouchObjectMin=" + nTouchObjectMin);
		System.out.println("nTouchObjectMax=" + nTouchObjectMax);
	}
	
	/**
	 * Asks the helper for the current device settings with -p and parses the first output line
	 * into the shared fields. Each pair is split at '=', a known key stores its value, and an
	 * unknown key is skipped. For example, "DeviceStr=T;TouchUsage=1;CustVarMask=9" sets DeviceStr
	 * to T, nTouchUsage to 1 and nCustVarMask to 9.
	 */
	public void cmdExe()
	{
	     try	{ 			
			String[] command = { currDir + PI_EXE_NAME, "-p" };
			
	     	// Only the first line is read, and this method does not wait for the helper to exit.
	     	Process child = Runtime.getRuntime().exec(command);
			
	 		BufferedReader in;
	 		in = new BufferedReader(new InputStreamReader(child.getInputStream()));
	 		
	 		String str = in.readLine();
	 		// no output at all is a frame that doesn't answer
	 		if(str == null)
	 			str = "";
	 		
	 		// output is a list of key=value pairs separated by ';'
	 		String strFirst[]  = str.split(";");
	     	
	     	for(int i=0; i < strFirst.length; i++)
	     	{
	     		// The -1 limit keeps a trailing empty value, so "DeviceStr=" gives the two parts
	     		// "DeviceStr" and "" instead of one.
	     		String strSecond[]  = strFirst[i].split("=", -1);
	     		// The first pair must be DeviceStr; otherwise the program shows Not connected and
	     		// ends. Empty output becomes a single empty pair and takes this path.
	     		if(i==0)
	     		 if(!strSecond[0].equals("DeviceStr"))
	     		 {
	     			JOptionPane.showMessageDialog(null, "Not connected", "info", JOptionPane.ERROR_MESSAGE);
	     			System.exit(0);
	     		 }
		     	if(strSecond[0].equals("DeviceStr"))
		     		DeviceStr = strSecond[1];
		     	else if(strSecond[0].equals("TouchUsage"))
		     		nTouchUsage = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("MouseDisable"))
		     		nMouseDisable = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("MouseRClick"))
		     		nMouseRClick = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("TouchAction"))
		     		nTouchAction = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("TouchRotation"))
		     		nTouchRotation = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("TouchMode"))
		     		nTouchMode = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("An"))
		     		An = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("Bn"))
		     		Bn = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("Cn"))
		     		Cn = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("Dn"))
		     		Dn = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("En"))
		     		En = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("Fn"))
		     		Fn = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("Divider"))
		     		Divider = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("nAreaXS"))
			     	nAreaXS = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("nAreaYS"))
		     		nAreaYS = Integer.parseInt(strSecond[1]);
		     	else if(strSecond[0].equals("nAreaXE"))
		     		nAreaXE = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("CvClickCorrection"))
			     	nClickCorrection = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("CvMouseOverDelay"))
			     	nMouseOverDelay = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("CvAmbientSkip"))
			     	nAmbientSkip = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("TouchObjectMin"))
			     	nTouchObjectMin = Integer.parseInt(strSecond[1]);
				else if(strSecond[0].equals("TouchObjectMax"))
			     	nTouchObjectMax = Integer.parseInt(strSecond[1]);

				else if(strSecond[0].equals("CustVarMask"))
			     	nCustVarMask = Integer.parseInt(strSecond[1]);
	     	}
	     	
	     	
	     	// The session starts with no stored calibration or area line, which also makes both
	     	// strings non-null for Applay.
	     	sCalibration = "";
	     	sArea = "";
	     	
	     }
	     catch (java.io.IOException e)
	     {
	     		// If the helper cannot be started, the program ends.
	     		System.err.println(e);
	     		System.exit(0);
	     }
	}
	
    /**
     * Radio buttons and check boxes only update the shared fields, while the buttons run their
     * action. The source is compared by identity, so each control must be the instance stored in
     * its field.
     */
    class HandleControlButton implements ActionListener{
        
        public void actionPerformed(ActionEvent e){
              if(e.getSource() == TouchMode_Rbt1){
            	  nTouchUsage = 0;
              }
              else if(e.getSource() == TouchMode_Rbt2){
            	  nTouchUsage = 1;
              }
              else if(e.getSource() == TouchMode_Rbt3){
            	  nTouchUsage = 3;
              }
              else if(e.getSource() == TouchOnOff_Rbt1){
            	  nTouchMode = 0;
              }
              else if(e.getSource() == TouchOnOff_Rbt2){
            	  nTouchMode = 1;
              }
              else if(e.getSource() == TouchOnOff_Rbt2){
            	  nTouchMode = 1;
              }
              else if(e.getSource() == TouchRclick_Rbt1){
            	  nMouseRClick = 1;
              }
              else if(e.getSource() == TouchRclick_Rbt2){
            	  nMouseRClick = 0;
              }
              else if(e.getSource() == TouchAction_Rbt1){
            	  nTouchAction = 1;
              }
              else if(e.getSource() == TouchAction_Rbt2){
            	  nTouchAction = 0;
              }
              else if(e.getSource() == Rotation_Rbt1){
            	  nTouchRotation = 0;
              }
              else if(e.getSource() == Rotation_Rbt2){
            	  nTouchRotation = 1;
              }
              else if(e.getSource() == Rotation_Rbt3){
            	  nTouchRotation = 2;
              }
              else if(e.getSource() == Rotation_Rbt4){
            	  nTouchRotation = 3;
              }
              else if(e.getSource() == applyBT){
            	  // Runs on the event thread, so the window does not respond until the helper
            	  // exits.
            	  Applay();
              }
              else if(e.getSource() == closeBT){
            	  // Ends the JVM without sending pending changes.
            	  System.exit(0);
              }
              else if(e.getSource() == ResetBT){
            	  Reset();
              }
              else if(e.getSource() == DefaultBT){
            	  DefaultSet();
              }
              else if(e.getSource() == aboutBT){
            	  JOptionPane.showMessageDialog(null, PI_NAME+"(" + PI_VERSION + ")", "About", JOptionPane.INFORMATION_MESSAGE);
              }
              else if(e.getSource() == CalBT){
            	  SetCalibration();
              }
              else if(e.getSource() == AreaBT){
            	  SetArea();
              }
              else if(e.getSource() == MouseOverDelayCK){ 
            	  // The box's state after the click decides the value: 1 when checked, 0 when not.
            	  if(((JCheckBox)e.getSource()).isSelected()) 
                       nMouseOverDelay = 1;
                  else
                       nMouseOverDelay = 0;
              }
              else if(e.getSource() == AmbientSkipCK){ 
            	  if(((JCheckBox)e.getSource()).isSelected()) 
                       nAmbientSkip = 1;
                  else
                       nAmbientSkip = 0;
              }

              
        }
    }
    
    /**
     * The order matters: the window is built and shown first, cmdExe then fills the fields and
     * sets sCalibration and sArea, and SetItem draws them. An Apply before cmdExe would find those
     * strings null.
     */
    public static void main(String args[])
	{  
      pulseirConfig application = new pulseirConfig();

      application.cmdExe();
      application.SetItem();
	} 

}
