/*
 * Borderless window showing img/splash.png centred on the given frame; it closes itself after the
 * given number of milliseconds.
 */
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class Splash extends JWindow {
  public Splash(JFrame frame, int millis) {
    super(frame);
    add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("img/splash.png"))));
    pack();
    setLocationRelativeTo(frame);
    setVisible(true);

    // Close once the time is up.
    Timer timer = new Timer(millis, e -> dispose());
    timer.setRepeats(false);
    timer.start();
  }
}
