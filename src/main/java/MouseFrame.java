/*
 * Small window showing a cartesian-plane image with a 10-pixel cursor icon layered above it.
 * Keyboard moves the cursor from fractional OSC coordinates and resets it to a start position when
 * the instrument changes, while the title names what X and Y control.
 */
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/* NOTE: the size and position of the cartesian plane and cursor are currently
   hard-coded. */
public class MouseFrame extends JFrame 
{   
   private final int X_WIDTH = 300; //Width of the cartesian plane
   private final int Y_WIDTH = 300; //Height of the cartesian plane
   private final int CURSOR_X_WIDTH = 10; //Width of the cursor icon
   private final int CURSOR_Y_WIDTH = 10; //Height of the cursor icon

   private JLayeredPane layeredpane; 
   private JPanel panel;
   private JLabel background;
   private JLabel cursor;

   //Constructor
   public MouseFrame(String parameter)
   {
      setSize(X_WIDTH, Y_WIDTH+20);
      setTitle(parameter);

      //Create a layered pane to hold the background and cursor 
      layeredpane = new JLayeredPane();                
      
      //Create the label to show the cartesian plane
      background = new JLabel(new ImageIcon(ClassLoader.
         getSystemResource("img/cartesian_plane.png")));
      background.setSize(X_WIDTH, Y_WIDTH); 
      layeredpane.add(background, new Integer(0));

      //Create the label to show the mouse cursor
      cursor = new JLabel(new ImageIcon(ClassLoader.
         getSystemResource("img/cursor.png")));
      cursor.setSize(CURSOR_X_WIDTH, CURSOR_Y_WIDTH); 
      cursor.setLocation(27, 260); //Origin
      layeredpane.add(cursor, new Integer(1));

      //Add the panes
      add(layeredpane);
   }

   //Method to set new location for the cursor
   public void setCursorPosition(int x, int y)
   {
      if ((x >= 0) && (y >= 0) && (x <= 100) && (y <= 100)) {
         // x and y are percentages of the same pixel spans that the X and Y setters use
         int newX = x * (X_WIDTH - CURSOR_X_WIDTH) / 100; 
         int newY = y * (Y_WIDTH - 2 * CURSOR_Y_WIDTH) / 100;
         cursor.setLocation(newX, newY);  
      }
   }

   //Method to set new X location for the cursor
   public void setCursorXPosition(double x)
   {
      // x is a fraction of the usable width of 290 pixels, so 0.5 gives 145. Values whose pixel
      // offset is 10 or less are ignored and the cursor stays where it was.
      if ((x >= 0) && (x <= 100) && (x*(X_WIDTH-CURSOR_X_WIDTH) > CURSOR_X_WIDTH)) {
         int newX = (int)(x * (X_WIDTH - CURSOR_X_WIDTH));
         cursor.setLocation(newX, (int)cursor.getLocation().getY());  
      }
   }

   //Method to set new Y location for the cursor
   public void setCursorYPosition(double y)
   {
      if ((y >= 0) && (y <= 100) && (y*(Y_WIDTH-CURSOR_Y_WIDTH) > CURSOR_Y_WIDTH)) {
         // The pixel span is 280 (the height minus two cursor heights), so 0.75 gives 210, while
         // the guard uses 290; very small fractions leave the cursor unchanged.
         int newY = (int)(y * (Y_WIDTH - 2 * CURSOR_Y_WIDTH));
         cursor.setLocation((int)cursor.getLocation().getX(), newY);  
      }
   }

   // Moves the cursor to its start position for the instrument type.
   public void reset(boolean inst) {
     // Instrument models start at (15, 280) and plain waveforms at (27, 260), the same point the
     // constructor uses.
     if (inst) cursor.setLocation(15, 280);
     else cursor.setLocation(27, 260); //Origin
   }
}
