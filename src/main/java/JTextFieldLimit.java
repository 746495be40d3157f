import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a text field that holds at most a given number of characters.
 */
public class JTextFieldLimit extends PlainDocument
{
	int nLimit;

	public JTextFieldLimit(int limit)
	{
		nLimit = limit;
	}

	// An insert that would make the text longer than the limit is refused whole.
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		if (str != null && getLength() + str.length() <= nLimit)
			super.insertString(offset, str, attr);
	}
}
