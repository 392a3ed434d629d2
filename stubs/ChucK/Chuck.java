/*
 * Stand-in for the ChucK audio engine and its scripts, which play the sound and send the computer's
 * key presses and mouse moves to the keyboard window as OSC. Here there is no audio and no such
 * device: it prints the script paths it was given, then sends each line of its input, an OSC
 * address and its arguments (whole numbers as int32, numbers with a point as float32), as one
 * message to 127.0.0.1:7000, until its input ends or it is stopped.
 */
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Chuck {
  @SuppressWarnings("deprecation") // the OSCMessage constructor Keyboard calls too
  public static void main(String[] args) throws Exception {
    System.err.println("scripts: " + String.join(" ", args));
    OSCPortOut out = new OSCPortOut(InetAddress.getByName("127.0.0.1"), 7000);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      String[] words = line.trim().split("\\s+");
      if (words[0].isEmpty()) continue;
      Object[] arguments = new Object[words.length - 1];
      try {
        for (int i = 1; i < words.length; i++)
          arguments[i - 1] = words[i].contains(".") ? (Object) Float.valueOf(words[i])
              : Integer.valueOf(words[i]);
        out.send(new OSCMessage(words[0], arguments));
      } catch (NumberFormatException e) {
        System.err.println("not a number: " + e.getMessage());
      }
    }
  }
}
