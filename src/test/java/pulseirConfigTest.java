import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class pulseirConfigTest
{
	pulseirConfig app;

	@After
	public void CloseWindow()
	{
		app.dispose();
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

	// Min, max and click correction, top to bottom.
	List<JTextField> Fields()
	{
		List<JTextField> fields = new ArrayList<JTextField>();
		for (Component p : Parts(app.getContentPane()))
			if (p instanceof JTextField)
				fields.add((JTextField)p);
		return fields;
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

	@Test
	public void numberFieldsKeepTheirLengthLimits() throws Exception
	{
		app = new pulseirConfig();
		// a frame that offers click correction enables its field
		app.nCustVarMask = 15;
		app.SetItem();
		List<JTextField> fields = Fields();
		for (JTextField f : fields)
			Type(f, "12345");
		assertEquals("1", fields.get(0).getText());
		assertEquals("123", fields.get(1).getText());
		assertEquals("12", fields.get(2).getText());
	}
}
