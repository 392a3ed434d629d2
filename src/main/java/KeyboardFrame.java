/*
 * Abstract base window that draws a keyboard image with 46 text labels at fixed pixel positions
 * over it, plus labels for the current wave, the octave on both sides and the scale, and a menu
 * that switches graphics OSC on or off. A subclass pushes state through setKeyMap, setWave,
 * setOctave, setScaleLabel and toggleEnabled; a key's highlight is its label's enabled flag,
 * mirrored in key_engaged. The constructor also launches the chuck process with the project's
 * scripts. Closing the window, or choosing Quit from the macOS application menu, destroys that
 * process before the JVM exits.
 */
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/* NOTE: the keys' positions are currently hard-coded. */
public abstract class KeyboardFrame extends JFrame implements ActionListener {
  /**
   * Sizes keys and key_engaged and must equal the number of rows in key_pos.
   */
  private int NUM_KEYS = 46;
  
  private JLayeredPane layeredpane; 
  private JPanel panel;
  private JLabel background;
  private JLabel[] keys = new JLabel[NUM_KEYS];
  /**
   * Top-left {x, y} of each key label in image pixels, bottom row first: 10 keys at y 241, 11 at
   * 179, 12 at 119 and 13 at 57, making 46.
   */
  private int[][] key_pos = {{159,241},{222,241},{286,241},{346,241},
                             {410,241},{473,241},{537,241},{599,241},
                             {662,241},{725,241},{126,179},{189,179},
                             {253,179},{316,179},{378,179},{440,179},
                             {504,179},{567,179},{630,179},{693,179},
                             {756,179},{111,119},{174,119},{237,119},
                             {300,119},{363,119},{425,119},{488,119},
                             {550,119},{614,119},{677,119},{740,119},
                             {803,119},{80,57},{143,57},{205,57},{268,57},
                             {331,57},{394,57},{457,57},{520,57},{582,57},
                             {646,57},{708,57},{771,57},{849,57}};
  /**
   * True while a key is lit; flipped only by toggleEnabled.
   */
  private boolean[] key_engaged = new boolean[NUM_KEYS];
  private int last_key_engaged;
  /**
   * Handle from startChucK; stays null if the launch failed, which exit checks.
   */
  private Process process;
  private String version;

  private JMenu menu;
  private JMenuItem quit_menu_item;
  private JLabel currWave;          // the wave used in the setup
  private JLabel[] octave = new JLabel[2]; // the octave used in the setup
  private JLabel currScale;         // the scale used in the setup
  private JMenuBar menu_bar;        // the Graphics OSC menu bar
  private JMenu graphics_menu;      // the Graphics OSC drop down menu 
  /**
   * Set by the menu's action listener and read by the subclass before it broadcasts.
   */
  private boolean graphicsOn;       // true if the graphics OSC is enabled
  
  public KeyboardFrame() {
    setSize(932, 398);
    setLocationRelativeTo(null);
    
    //Create a layered pane to hold the background and other JLabels
    layeredpane = new JLayeredPane();                
    
    //Create the label to show the picture
    background = new JLabel(new ImageIcon(ClassLoader.getSystemResource("img/keyboard.png")));
    background.setSize(new Dimension(932, 376));
    // The background sits on layer 0 and every label on layer 1, so the labels are drawn over the
    // image.
    layeredpane.add(background, new Integer(0));

    // For each key, add a component (JLabel) using a custom position and size,
    // then set the alignment, keep its enabled/disabled status, and add it.
    for (int i = 0; i < NUM_KEYS; i++) {
      keys[i] = new JLabel();
      keys[i].setLocation(new Point(key_pos[i][0], key_pos[i][1]));
      keys[i].setForeground(Color.WHITE);
      keys[i].setSize(new Dimension(50, 50));
      // center the text
      keys[i].setHorizontalAlignment(SwingConstants.CENTER);
      keys[i].setVerticalAlignment(SwingConstants.CENTER);
      // the key should be disabled (off), with text displayed
      keys[i].setEnabled(false);
      layeredpane.add(keys[i], new Integer(1)); // layer above background
      key_engaged[i] = false;
    }

    currWave = new JLabel();
    currWave.setLocation(new Point(205, 320));
    currWave.setForeground(Color.WHITE);
    currWave.setSize(new Dimension(305, 25));
    currWave.setHorizontalAlignment(SwingConstants.CENTER);
    currWave.setVerticalAlignment(SwingConstants.CENTER);
    currWave.setEnabled(false);
    // Initial texts match the subclass defaults: instrument 0 is "sine", octave 4 and scale 0
    // "Partch".
    currWave.setText("sine");
    layeredpane.add(currWave, new Integer(1));

    // Octave labels on both sides of the keyboard.
    int[] octaveX = {56, 825};
    for (int i = 0; i < 2; i++) {
      octave[i] = new JLabel();
      octave[i].setLocation(new Point(octaveX[i], 240)); 
      octave[i].setForeground(Color.WHITE);
      octave[i].setSize(new Dimension(50, 50));
      octave[i].setHorizontalAlignment(SwingConstants.CENTER);
      octave[i].setVerticalAlignment(SwingConstants.CENTER);
      octave[i].setEnabled(false);
      octave[i].setText("4");
      layeredpane.add(octave[i], new Integer(1));
    }

    currScale = new JLabel();
    currScale.setLocation(new Point(375, 320));
    currScale.setForeground(Color.WHITE);
    currScale.setSize(new Dimension(305, 25));
    // center the text
    currScale.setHorizontalAlignment(SwingConstants.CENTER);
    currScale.setVerticalAlignment(SwingConstants.CENTER);
    // the label is disabled, with text displayed
    currScale.setEnabled(false);
    currScale.setText("Partch");
    layeredpane.add(currScale, new Integer(1));

    // GUI for turning graphics OSC messages on/off
    menu_bar = new JMenuBar();
    graphics_menu = new JMenu("Graphics OSC");
    menu_bar.add(graphics_menu);
    // The group makes Off and On exclusive; each item's action command equals its label, which
    // actionPerformed reads.
    ButtonGroup group = new ButtonGroup();
    JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[2];
    String[] labels = { "Off", "On" }; // off should be default
    for (int i = 0; i < 2; i++) {
      items[i] = new JRadioButtonMenuItem(labels[i]);
      items[i].addActionListener(this);
      items[i].setActionCommand(labels[i]);
      group.add(items[i]);
      graphics_menu.add(items[i]);
    }
    // Off starts selected, matching graphicsOn being false.
    items[0].setSelected(true);
    setJMenuBar(menu_bar);

    //Add the panes
    add(layeredpane);

    // initialize the graphics OSC to be off
    graphicsOn = false;

    // Start ChucK.
    startChucK();

    // Shut down when the window is closed.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent ev) { exit(); }
    });

    // If we are on a mac, hook the application menu's About and Quit items.
    if(System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
      Application app = new Application();
      app.addApplicationListener(new ApplicationAdapter() {
        public void handleAbout(ApplicationEvent e) {
          // Marking the event handled keeps the system's own About box from appearing in place of
          // this one.
          e.setHandled(true);
          about();
        }
        public void handleQuit(ApplicationEvent e) { exit(); }
      });
    }
  }

  // Given key names for each key, sets the labels to be shown.
  public void setKeyMap(String[] keyNames) {
    for (int i = 0; i < NUM_KEYS; i++) {
      // The modulo wraps short scales across all keys, so with 5 names key 5 shows the first name
      // again; keyNames must not be empty.
      keys[i].setText(keyNames[i % keyNames.length]);
    }
  }

  // Given a scale label, sets the scale label to be shown.
  public void setScaleLabel(String s) {
    currScale.setText(s);
  }

  public void toggleEnabled(int i) {
    // Codes of NUM_KEYS or more are ignored, so control codes that fall through leave the keys
    // alone.
    if (i < NUM_KEYS) {
      key_engaged[i] = !key_engaged[i]; // current state flipped
      keys[i].setEnabled(key_engaged[i]); // current state
    }
  }

  public boolean isKeyEnabled(int i) {
    // No bounds check: i must lie between 0 and NUM_KEYS - 1.
    return key_engaged[i];
  }

  // Given a wave name, sets the wave label to be shown.
  public void setWave(String s) {
    currWave.setText(s);
  }

  public boolean isGraphicsOn() {
    return graphicsOn;
  }

  // Given an octave, sets the octave label to be shown.
  public void setOctave(int i) {
    // Both octave labels always show the same number.
    for (int j = 0; j < 2; j++)
      octave[j].setText(Integer.toString(i));
  }

  private void exit() {
    // Stop ChucK if it was started.
    if (process != null) process.destroy();
    // The child process is destroyed before exiting, so the audio engine does not outlive the
    // window.
    System.exit(0);
  }

  private void about() {
    // Keyboard sets version in its constructor; before that the title would read "Keyboard null".
    About.show(this, version);
  }

  public void setVersion(String v) {
    version = v;
  }

  public void startChucK() {
    Runtime rt = Runtime.getRuntime();
    // Resolved against the working directory, so the program must be started from a directory that
    // sits next to the ChucK folder.
    String dirPath = System.getProperty("user.dir") + 
      System.getProperty("file.separator") + "../ChucK";
    try {
      // The first element is the executable; the scripts follow as its arguments, in this order.
      String[] cmd = { dirPath + "/chuck",
                       dirPath + "/Keyboard.ck",
                       dirPath + "/Mouse.ck",
                       dirPath + "/KeyMap.ck",
                       dirPath + "/MacBookKeyMap.ck",
                       dirPath + "/Scale.ck",
                       dirPath + "/Degung1.ck",
                       dirPath + "/Barkechli.ck",
                       dirPath + "/FiveLimitJustIntonation.ck",
                       dirPath + "/ElevenLimitJustIntonation.ck",
                       dirPath + "/PelogNineToneEqualTemperament.ck",
                       dirPath + "/OSCSender.ck",
                       dirPath + "/PolyphonicMouse.ck",
                       dirPath + "/StikInstrumentMouse.ck",
                       dirPath + "/PolyphonicKeyboard.ck" };
      for (int j = 0; j < cmd.length; j++) System.err.print(cmd[j] + " ");
      System.err.println();
      // Does not wait for the process; the handle is kept only so exit can destroy it.
      process = rt.exec(cmd);
    } catch (IOException ioex) { ioex.printStackTrace(); }
  }

  public void actionPerformed(ActionEvent e) {
    String str = e.getActionCommand();
    // Any command other than "On" turns graphics off.
    if (str == "On") graphicsOn = true;
    else graphicsOn = false;
  }
}
