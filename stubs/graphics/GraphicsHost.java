/*
 * Stand-in for the graphics host that the keyboard forwards key changes to: listens on UDP port
 * 12000 and prints each /eae/graphics/ message's frequency, key code and enabled state on a line.
 */
import com.illposed.osc.OSCPortIn;

public class GraphicsHost {
  public static void main(String[] args) throws Exception {
    OSCPortIn receiver = new OSCPortIn(12000);
    receiver.addListener("/eae/graphics/", (time, message) -> {
      Object[] a = message.getArguments();
      System.out.println(a[0] + " " + a[1] + " " + a[2]);
    });
    receiver.startListening();
  }
}
