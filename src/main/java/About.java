import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/* A dialog similar to the About dialog in an OS X application. */

public class About {
  /**
   * Shared prefix for the dialog title and the first text line; show appends the version, so
   * "0.03" gives "Keyboard 0.03".
   */
  private static String TITLE = "Keyboard ";
  
  /* Needs the main frame so that the About dialog knows where to
     position itself, and the version string for the title. */
  public static void show(JFrame frame, String version) {
    String title = TITLE + version;
    JTextPane pane = new JTextPane();
    pane.setEditable(false);
    JDialog dialog = new JDialog(frame, title);
    dialog.setBackground(Color.white);

    // Program text
    Document doc = pane.getDocument();
    String[] about = {
    "\n" + title + "\n\n",
    "Copyright \u00A9 2010 Jane Doe <jane.doe@mail.example>.\n\n",
    "This program is free software; you can redistribute it and/or modify\n"
    + "it under the terms of the GNU General Public License as published by\n"
    + "the Free Software Foundation; either version 2 of the License, or\n"
    + "(at your option) any later version.\n\n"
    + "This program is distributed in the hope that it will be useful,\n"
    + "but WITHOUT ANY WARRANTY; without even the implied warranty of\n"
    + "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n"
    + "GNU General Public License for more details.\n"
    + "You should have received a copy of the GNU General Public License\n"
    + "along with this program; if not, write to the Free Software\n"
    + "Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA"
    };
    String[] facenames = {"bold", "regular", "italic", "regular", "regular", "regular", "regular"};

    Style defFace = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    Style regFace = pane.addStyle("regular", defFace);
    // The font family is set on the parent default style, so regular, bold and italic all inherit
    // it through the style chain.
    StyleConstants.setFontFamily(defFace, "SansSerif");
    // Bold and italic both derive from regular, so each only adds weight or slant on top of the
    // shared font.
    Style boldFace = pane.addStyle("bold", regFace); StyleConstants.setBold(boldFace, true);
    Style italicFace = pane.addStyle("italic", regFace); StyleConstants.setItalic(italicFace, true);
    try {
      for (int i = 0; i < about.length; i++) {
        // Inserting at the current length appends, which keeps the chunks in array order.
        doc.insertString(doc.getLength(), about[i], pane.getStyle(facenames[i]));
      }
    }
    catch (BadLocationException ble) {
      // On failure the pane keeps whatever text was already inserted and the dialog still opens.
      System.out.println("Couldn't insert initial text.\n" + ble);
    }

    // Layout
    dialog.getContentPane().setLayout(new FlowLayout());
    dialog.getContentPane().setBackground(Color.white);
    pane.setSize(540, 340);  
    dialog.getContentPane().add(pane);

    // Display
    dialog.setSize(550, 345);
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }
}
