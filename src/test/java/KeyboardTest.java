/*
 * Tests start the keyboard once through its main entry point, find its frame and private labels by
 * reflection, then send it OSC messages on UDP port 7000 and check label text, enabled state,
 * mouse window title and cursor location. All tests share the static references found in start, so
 * tests that change scale, instrument, octave or the graphics setting step them back before they
 * end. The keyboard helper makes sends synchronous by toggling a marker key after them and waiting
 * for it, which relies on messages being handled in the order sent. Forwarding is checked by
 * listening on port 12000, where the stub graphics host would listen.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/*
 * Drives one keyboard, started by main as a user starts it, with real OSC messages on port 7000,
 * and reads the results off its windows' components. Each test leaves the labels and the menu as
 * it found them; the cursor is only ever checked against positions that a test sets.
 */
class KeyboardTest {
  private static Keyboard keyboard;
  private static MouseFrame mouse;
  private static JLabel[] keys;
  private static JLabel[] octave;
  private static JLabel wave;
  private static JLabel scale;
  private static JLabel cursor;
  private static OSCPortOut chuck;

  @BeforeAll
  static void start() throws Exception {
    // Set before main runs so the property is already in place when the keyboard starts.
    System.setProperty("graphics.host", "127.0.0.1");
    Keyboard.main(new String[0]);
    // The frame must already exist when main returns; get() throws, failing setup, if no Keyboard
    // frame is found.
    keyboard = (Keyboard) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Keyboard)
        .findFirst().get();
    mouse = (MouseFrame) field(keyboard, Keyboard.class, "mf");
    keys = (JLabel[]) field(keyboard, KeyboardFrame.class, "keys");
    octave = (JLabel[]) field(keyboard, KeyboardFrame.class, "octave");
    wave = (JLabel) field(keyboard, KeyboardFrame.class, "currWave");
    scale = (JLabel) field(keyboard, KeyboardFrame.class, "currScale");
    cursor = (JLabel) field(mouse, MouseFrame.class, "cursor");
    chuck = new OSCPortOut(InetAddress.getByName("127.0.0.1"), 7000);
  }

  // Reads a private field, such as KeyboardFrame's key labels.
  static Object field(Object owner, Class<?> type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  // Sends a message as the engine does.
  @SuppressWarnings("deprecation")
  static void send(String address, Object... arguments) throws Exception {
    chuck.send(new OSCMessage(address, arguments));
  }

  /**
   * Polls up to 250 times at 20 ms, about five seconds, then asserts once more so a timeout fails
   * the test instead of passing silently.
   */
  static void await(BooleanSupplier shown) throws Exception {
    for (int i = 0; i < 250 && !shown.getAsBoolean(); i++)
      Thread.sleep(20);
    assertTrue(shown.getAsBoolean());
  }

  // Sends each code to the keyboard address, then waits until all that was sent is handled: key
  // 45, sent behind it, lights and goes out.
  static void keyboard(int... codes) throws Exception {
    for (int code : codes)
      send("/eae_keyboard/keyboard", code);
    // Toggling key 45 twice leaves it off again, so the marker adds no lasting state between
    // calls.
    send("/eae_keyboard/keyboard", 45);
    await(() -> keys[45].isEnabled());
    send("/eae_keyboard/keyboard", 45);
    await(() -> !keys[45].isEnabled());
  }

  static boolean octaveShows(String n) {
    // The octave is shown in two labels, and both must agree.
    return octave[0].getText().equals(n) && octave[1].getText().equals(n);
  }

  @Test
  void startShowsThePartchRowTheLabelsTheMouseWindowAndLaunchesChucK() throws Exception {
    assertEquals("EAE Keyboard v0.03", keyboard.getTitle());
    assertTrue(keyboard.isVisible());
    assertEquals("81/80", keys[1].getText());
    assertEquals("1/1", keys[43].getText()); // the 43-entry row wraps
    assertEquals("sine", wave.getText());
    assertTrue(octaveShows("4"));
    assertEquals("Partch", scale.getText());
    assertTrue(Arrays.stream(Frame.getFrames())
        .anyMatch(f -> f.isVisible() && f.getTitle().equals("Attack (X) / Decay (Y)")));
    assertTrue(((Process) field(keyboard, KeyboardFrame.class, "process")).isAlive());
  }

  @Test
  void scalesStepAndStopAtTheFirst() throws Exception {
    // Code 82 steps forward one scale and 81 steps back; here 82 moves Partch to 5-limit and 81
    // returns it.
    keyboard(82);
    assertEquals("5-limit", scale.getText());
    assertEquals("9/8", keys[1].getText());
    assertEquals("1/1", keys[7].getText());
    keyboard(81, 81, 82); // the second 81 is past the first scale
    assertEquals("5-limit", scale.getText());
    keyboard(81);
    assertEquals("Partch", scale.getText());
    assertEquals("81/80", keys[1].getText());
  }

  @Test
  void instrumentsStepAndResetTheMouseWindow() throws Exception {
    keyboard(80, 79, 79, 79, 79); // 80 at the first instrument stays there
    assertEquals("BandedWG", wave.getText());
    assertEquals("Bow Pressure (X) / Bow Motion (Y)", mouse.getTitle());
    // Changing instrument also puts the cursor back at a position that depends on the instrument,
    // so BandedWG and sqr expect different points.
    assertEquals(new Point(15, 280), cursor.getLocation());
    keyboard(80);
    assertEquals("sqr", wave.getText());
    assertEquals("Attack (X) / Decay (Y)", mouse.getTitle());
    assertEquals(new Point(27, 260), cursor.getLocation());
    keyboard(80, 80, 80);
  }

  @Test
  void octaveStepsWithinZeroToSeven() throws Exception {
    // From the starting octave 4, four 229s reach 7; the eight 225s would pass below zero but stop
    // at 0; four 229s then restore 4.
    keyboard(229, 229, 229, 229);
    assertTrue(octaveShows("7"));
    keyboard(225, 225, 225, 225, 225, 225, 225, 225);
    assertTrue(octaveShows("0"));
    keyboard(229, 229, 229, 229);
    assertTrue(octaveShows("4"));
  }

  @Test
  void parameterBankSetsTheMouseTitleWhenInRange() throws Exception {
    keyboard(79, 79, 79, 79); // BandedWG, with three banks
    // A float argument selects the parameter bank; keyboard() with no codes only waits until this
    // message is handled.
    send("/eae_keyboard/keyboard", 227, 1.0f);
    keyboard();
    assertEquals("Vibrato Freq. (X) / Gain (Y)", mouse.getTitle());
    send("/eae_keyboard/keyboard", 231, 2.0f);
    keyboard();
    assertEquals("Bow Velocity (X) / Set Striking (Y)", mouse.getTitle());
    // Bank 3 is past BandedWG's three banks, so the title keeps bank 2's text.
    send("/eae_keyboard/keyboard", 227, 3.0f);
    keyboard();
    assertEquals("Bow Velocity (X) / Set Striking (Y)", mouse.getTitle());
    // Four steps back return from BandedWG to the first instrument, sine.
    keyboard(80, 80, 80, 80);
  }

  @Test
  void keysToggleAndAreForwardedWhileGraphicsIsOn() throws Exception {
    BlockingQueue<Object[]> graphics = new LinkedBlockingQueue<>();
    OSCPortIn host = new OSCPortIn(12000);
    // Each forwarded argument array holds frequency, key code and 1 for a key that is now lit.
    host.addListener("/eae/graphics/", (time, message) -> graphics.add(message.getArguments()));
    host.startListening();
    // Item 0 of the first menu turns graphics forwarding off and item 1 turns it on.
    JMenuItem off = keyboard.getJMenuBar().getMenu(0).getItem(0);
    JMenuItem on = keyboard.getJMenuBar().getMenu(0).getItem(1);
    try {
      on.doClick();
      send("/eae_keyboard/keyboard", 5, 440.0f);
      assertArrayEquals(new Object[] { 440.0f, 5, 1 }, graphics.poll(5, TimeUnit.SECONDS));
      assertTrue(keys[5].isEnabled());
      // Off sends nothing, so the next message to arrive is key 6's.
      off.doClick();
      // With forwarding off, this second key 5 message still toggles the key back off but sends
      // nothing to the listener.
      send("/eae_keyboard/keyboard", 5, 440.0f);
      keyboard();
      on.doClick();
      send("/eae_keyboard/keyboard", 6, 330.0f);
      assertArrayEquals(new Object[] { 330.0f, 6, 1 }, graphics.poll(5, TimeUnit.SECONDS));
      assertTrue(!keys[5].isEnabled() && keys[6].isEnabled());
      // Code 46 changes no key, and 6 toggles key 6 off, so every key ends unlit.
      keyboard(46, 6); // codes of 46 and up leave the keys alone
      for (JLabel key : keys)
        assertTrue(!key.isEnabled());
    } finally {
      // Forwarding is turned off and the port released even after a failed assertion, so later
      // tests can bind 12000 again.
      off.doClick();
      host.stopListening();
      host.close();
    }
  }

  @Test
  void mouseMovesTheCursor() throws Exception {
    // The two axes arrive as separate messages; keyboard() waits for both, because they are
    // handled in order before the marker key.
    send("/eae_keyboard/mouse/x", 500);
    send("/eae_keyboard/mouse/y", 250);
    keyboard();
    assertEquals(new Point(145, 210), cursor.getLocation());
    mouse.setCursorPosition(50, 50); // percentages of the plane
    assertEquals(new Point(145, 140), cursor.getLocation());
  }

  @Test
  void aboutShowsTheVersionAndCopyright() throws Exception {
    // Calls the private method reflectively, as the application menu would.
    Method about = KeyboardFrame.class.getDeclaredMethod("about"); // the macOS menu's call
    about.setAccessible(true);
    about.invoke(keyboard);
    // Takes the first visible dialog as the about box; it is disposed in finally so later searches
    // for dialogs do not find it.
    JDialog dialog = (JDialog) Arrays.stream(Window.getWindows())
        .filter(w -> w instanceof JDialog && w.isVisible()).findFirst().get();
    try {
      assertEquals("Keyboard 0.03", dialog.getTitle());
      String text = ((JTextPane) dialog.getContentPane().getComponent(0)).getText();
      assertTrue(text.strip().startsWith("Keyboard 0.03"));
      assertTrue(text.contains("Copyright \u00A9 2010 Jane Doe"));
    } finally {
      dialog.dispose();
    }
  }
}
