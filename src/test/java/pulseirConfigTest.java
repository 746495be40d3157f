import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in stubs/, where the stand-in pulseirConfigCmd keeps the frame's settings in $PULSEIR_DEVICE.
 */
public class pulseirConfigTest
{
	static Path frame = Paths.get(System.getenv("PULSEIR_DEVICE"));
	// a frame with other settings than the factory ones
	static List<String> PLUGGED = Arrays.asList("DeviceStr=Test frame", "TouchUsage=3", "MouseDisable=0",
			"MouseRClick=0", "TouchAction=0", "TouchRotation=2", "TouchMode=1", "An=2", "Bn=0", "Cn=5", "Dn=0",
			"En=2", "Fn=5", "Divider=3", "nAreaXS=10", "nAreaYS=20", "nAreaXE=16000", "nAreaYE=15000",
			"CvClickCorrection=7", "CvMouseOverDelay=1", "CvAmbientSkip=1", "TouchObjectMin=4",
			"TouchObjectMax=25", "CustVarMask=9");
	static volatile String sMessage;
	pulseirConfig app;

	@BeforeClass
	public static void TrapDialogsAndExit()
	{
		// Reads each message dialog and closes it, as a user would.
		Toolkit.getDefaultToolkit().addAWTEventListener(e ->
		{
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
			{
				JDialog dialog = (JDialog)e.getSource();
				sMessage = String.valueOf(((JOptionPane)dialog.getContentPane().getComponent(0)).getMessage());
				dialog.dispose();
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		// System.exit throws instead, so that a test sees the program end.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission perm)
			{
			}

			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void LetExit()
	{
		System.setSecurityManager(null);
	}

	@Before
	public void PlugFrame() throws Exception
	{
		Files.createDirectories(frame.getParent());
		Files.write(frame, PLUGGED);
		sMessage = null;
	}

	@After
	public void CloseWindow()
	{
		if (app != null)
			app.dispose();
	}

	// Starts the program as main() does.
	void Start()
	{
		app = new pulseirConfig();
		app.cmdExe();
		app.SetItem();
	}

	// A new folder whose path contains a space, with the stand-in pulseirConfigCmd and a
	// calibration helper that prints nothing, as when it is cancelled.
	static String FolderWithSpace() throws Exception
	{
		Path dir = Files.createTempDirectory(frame.getParent().getParent(), "with space");
		Files.createSymbolicLink(dir.resolve("pulseirConfigCmd"), Paths.get("pulseirConfigCmd").toAbsolutePath());
		Files.createSymbolicLink(dir.resolve("pulseir-xcalib"), Paths.get("/bin/true"));
		return dir + "/";
	}

	// The window's components, in the order they were added.
	static List<Component> Parts(Container c)
	{
		List<Component> parts = new ArrayList<Component>();
		for (Component p : c.getComponents())
		{
			parts.add(p);
			if (p instanceof Container)
				parts.addAll(Parts((Container)p));
		}
		return parts;
	}

	// The label, button or box that shows text.
	Component Part(String text)
	{
		for (Component p : Parts(app.getContentPane()))
			if (p instanceof AbstractButton && ((AbstractButton)p).getText().equals(text)
					|| p instanceof JLabel && ((JLabel)p).getText().equals(text))
				return p;
		throw new AssertionError("no " + text);
	}

	// Min, max and click correction, top to bottom.
	List<JTextField> Fields()
	{
		List<JTextField> fields = new ArrayList<JTextField>();
		for (Component p : Parts(app.getContentPane()))
			if (p instanceof JTextField)
				fields.add((JTextField)p);
		return fields;
	}

	void AssertFields(String... texts)
	{
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], Fields().get(i).getText());
	}

	void AssertSelected(String... texts)
	{
		for (String text : texts)
			assertTrue(text, ((AbstractButton)Part(text)).isSelected());
	}

	// Runs r on the event thread, where keys and clicks arrive.
	static void User(Runnable r) throws Exception
	{
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch (InvocationTargetException e)
		{
			throw (Exception)e.getCause();
		}
	}

	void Click(String... texts) throws Exception
	{
		for (String text : texts)
			User(((AbstractButton)Part(text))::doClick);
	}

	// Types s key by key over what the field holds, as its key-typed action does.
	static void Type(JTextField f, String s) throws Exception
	{
		User(() ->
		{
			f.selectAll();
			for (char ch : s.toCharArray())
				f.replaceSelection(String.valueOf(ch));
		});
	}

	// The frame's settings; Apply has waited for its helper to write them.
	static Properties Applied() throws Exception
	{
		Properties settings = new Properties();
		try (Reader r = Files.newBufferedReader(frame))
		{
			settings.load(r);
		}
		return settings;
	}

	// Checks settings given as key=value.
	static void AssertApplied(String... pairs) throws Exception
	{
		Properties settings = Applied();
		for (String pair : pairs)
		{
			String key = pair.split("=")[0];
			assertEquals(pair, key + "=" + settings.getProperty(key));
		}
	}

	@Test
	public void startShowsTheFramesSettings() throws Exception
	{
		Start();
		// read again from a folder whose path contains a space
		app.currDir = FolderWithSpace();
		app.cmdExe();
		app.SetItem();
		Part("Test frame");
		AssertSelected("Mouse", "OFF", "Disable", "Touch Only", "180", "Use Mouse Over Delay",
				"Drawing Speed Up(Ambient Skip)");
		// CustVarMask 9 offers click correction and ambient skip, not mouse-over delay
		assertTrue(Part("Click Point Correction R(mm)").isEnabled());
		assertTrue(Fields().get(2).isEnabled());
		assertTrue(Part("Drawing Speed Up(Ambient Skip)").isEnabled());
		assertFalse(Part("Use Mouse Over Delay").isEnabled());
		AssertFields("4", "25", "7");
	}

	@Test
	public void applyWritesChangedSettings() throws Exception
	{
		Start();
		Click("Stylus", "On", "Long Down", "Drawing", "90", "Drawing Speed Up(Ambient Skip)");
		Type(Fields().get(0), "3");
		Type(Fields().get(1), "120");
		Type(Fields().get(2), "5");
		Click("Apply");
		assertEquals("Apply success", sMessage);
		// no calibration or area taken, so those stay
		AssertApplied("TouchUsage=1", "TouchMode=0", "MouseRClick=1", "TouchAction=1", "TouchRotation=1",
				"CvAmbientSkip=0", "CvMouseOverDelay=1", "TouchObjectMin=3", "TouchObjectMax=120",
				"CvClickCorrection=5", "An=2", "Divider=3", "nAreaXS=10", "nAreaYE=15000");
	}

	@Test
	public void calibrationCarriesTheTouchesOntoTheTargets() throws Exception
	{
		Start();
		Click("Calibration");
		// a cancelled calibration keeps the one taken before
		app.currDir = FolderWithSpace();
		Click("Calibration", "Apply");
		assertEquals("Apply success", sMessage);
		Properties settings = Applied();
		String[] names = { "An", "Bn", "Cn", "Dn", "En", "Fn", "Divider" };
		int[] k = new int[names.length];
		for (int i = 0; i < k.length; i++)
			k[i] = Integer.parseInt(settings.getProperty(names[i]));
		String[] touches = System.getenv("PULSEIR_TOUCHES").split("[ ,]");
		// targets at 1/8 and 7/8 of 0..16383
		int[] targets = { 2048, 14335 };
		for (int i = 0; i < 2; i++)
		{
			long x = Long.parseLong(touches[2 * i]), y = Long.parseLong(touches[2 * i + 1]);
			assertEquals(targets[i], (k[0] * x + k[1] * y + k[2]) / (double)k[6], 1);
			assertEquals(targets[i], (k[3] * x + k[4] * y + k[5]) / (double)k[6], 1);
		}
	}

	@Test
	public void touchAreaIsStored() throws Exception
	{
		Start();
		Click("Touch Area", "Apply");
		String[] touches = System.getenv("PULSEIR_TOUCHES").split("[ ,]");
		AssertApplied("nAreaXS=" + touches[0], "nAreaYS=" + touches[1], "nAreaXE=" + touches[2],
				"nAreaYE=" + touches[3]);
	}

	@Test
	public void resetBringsBackCalibrationAndFullArea() throws Exception
	{
		Start();
		// a calibration taken before Reset is dropped
		Click("Calibration", "Reset", "Apply");
		AssertApplied("An=1", "Bn=0", "Cn=0", "Dn=0", "En=1", "Fn=0", "Divider=1", "nAreaXS=0", "nAreaYS=0",
				"nAreaXE=16383", "nAreaYE=16383");
	}

	@Test
	public void defaultSettingResetsControlsThenApplies() throws Exception
	{
		Start();
		Click("Default Setting");
		AssertSelected("Auto", "On", "Long Down", "Drawing", "0");
		assertFalse(((AbstractButton)Part("Drawing Speed Up(Ambient Skip)")).isSelected());
		AssertFields("0", "0", "0");
		Click("Apply");
		AssertApplied("TouchUsage=0", "TouchMode=0", "MouseRClick=1", "TouchAction=1", "TouchRotation=0",
				"CvAmbientSkip=0", "CvMouseOverDelay=0", "TouchObjectMin=0", "TouchObjectMax=0",
				"CvClickCorrection=0");
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception
	{
		Start();
		Click("About");
		assertEquals("pulseirConfig(0.3.0)", sMessage);
	}

	@Test
	public void closeEndsTheProgram()
	{
		Start();
		assertThrows(SecurityException.class, () -> Click("Close"));
	}

	@Test
	public void unpluggedFrameIsNotConnected() throws Exception
	{
		Files.delete(frame);
		Files.delete(frame.getParent());
		assertThrows(SecurityException.class, this::Start);
		assertEquals("Not connected", sMessage);
	}

	@Test
	public void helperThatCannotStartFailsToApply()
	{
		Start();
		// a folder without the helpers
		app.currDir = frame.getParent() + "/";
		assertThrows(SecurityException.class, () -> Click("Apply"));
		assertEquals("Failed to apply", sMessage);
	}

	@Test
	public void numberFieldsKeepTheirLengthLimits() throws Exception
	{
		Start();
		for (JTextField f : Fields())
			Type(f, "12345");
		AssertFields("1", "123", "12");
	}
}
