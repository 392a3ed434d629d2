import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Drives one keyboard, started by main as a user starts it, and reads its windows' components. */
class KeyboardTest {
  private static Keyboard keyboard;

  @BeforeAll
  static void start() {
    Keyboard.main(new String[0]);
    keyboard = (Keyboard) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof Keyboard)
        .findFirst().get();
  }

  // Reads a private field, such as KeyboardFrame's key labels.
  static Object field(Object owner, Class<?> type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  @Test
  void startShowsThePartchRowTheLabelsTheMouseWindowAndLaunchesChucK() throws Exception {
    assertEquals("EAE Keyboard v0.03", keyboard.getTitle());
    assertTrue(keyboard.isVisible());
    JLabel[] keys = (JLabel[]) field(keyboard, KeyboardFrame.class, "keys");
    assertEquals("81/80", keys[1].getText());
    assertEquals("1/1", keys[43].getText()); // the 43-entry row wraps
    assertEquals("sine", ((JLabel) field(keyboard, KeyboardFrame.class, "currWave")).getText());
    assertEquals("4", ((JLabel[]) field(keyboard, KeyboardFrame.class, "octave"))[1].getText());
    assertEquals("Partch", ((JLabel) field(keyboard, KeyboardFrame.class, "currScale")).getText());
    assertTrue(Arrays.stream(Frame.getFrames())
        .anyMatch(f -> f.isVisible() && f.getTitle().equals("Attack (X) / Decay (Y)")));
    assertTrue(((Process) field(keyboard, KeyboardFrame.class, "process")).isAlive());
  }
}
