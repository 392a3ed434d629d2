/*
 * Drives the keyboard window from Open Sound Control messages. The constructor shows a splash,
 * opens the mouse parameter window, starts a receiver on port 7000 and opens an output port to
 * port 12000. A keyboard message carries a code and an optional frequency: some codes step the
 * scale, instrument, octave or parameter bank, and any other code toggles that key's highlight
 * and, when the graphics menu is on, forwards frequency, code and new state. Mouse messages move
 * the cursor in the mouse window. The fields scale_num, inst, octave and param_bank are shared by
 * the listener callbacks, which the OSC receiver calls rather than Swing.
 */
import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

public class Keyboard extends KeyboardFrame {
	/**
	 * Shown in the window title and passed to the About dialog through setVersion.
	 */
	private String VERSION = "0.03";
	/**
	 * Incoming mouse coordinates are divided by these limits to get fractions, so x = 500 becomes
	 * 0.5.
	 */
	private int MAX_X = 1000;
	private int MAX_Y = 1000;
	/**
	 * Index into scale and scale_name; the OSC handler keeps it between 0 and scale.length - 1.
	 */
	private int scale_num = 0;
	private String[] scale_name = { "Partch", "5-limit", "Pelog", "Degung",
			"Barkechli" };
	/**
	 * Each row holds the key labels for one scale; setKeyMap repeats a row cyclically across the
	 * 46 keys, so the 7-entry 5-limit row shows "1/1" again on key 7.
	 */
	private String[][] scale = {
			// Partch
			{ "1/1", "81/80", "33/32", "21/20", "16/15", "12/11", "11/10",
					"10/9", "9/8", "8/7", "7/6", "32/27", "6/5", "11/9", "5/4",
					"14/11", "9/7", "21/16", "4/3", "27/20", "11/8", "7/5",
					"10/7", "16/11", "40/27", "3/2", "32/21", "14/9", "11/7",
					"8/5", "18/11", "5/3", "27/16", "12/7", "7/4", "16/9",
					"9/5", "20/11", "11/6", "15/8", "40/21", "64/33", "160/81" },
			// 5-limit
			{ "1/1", "9/8", "5/4", "4/3", "3/2", "5/3", "15/8" },
			// Pelog
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9" },
			// Degung
			{ "1", "2", "3", "4", "5" },
			// Barkechli
			{ "1/1", "531441/524288", "256/243", "2187/2048", "65536/59049",
					"9/8", "4782969/4194304", "32/27", "19683/16384",
					"8192/6561", "81/64", "4/3", "177147/131072",
					"1024/729", "729/512", "262144/177147", "3/2",
					"1594323/1048576", "128/81", "6561/4096", "32768/19683",
					"27/16", "16/9", "59049/32768", "4096/2187", "243/128",
					"1048576/531441" } };
	private MouseFrame mf;
	/**
	 * Indexed by inst; the first four entries are plain waveforms and the rest are instrument
	 * models, which is what the inst >= 4 tests below rely on.
	 */
	private String[] wave = { "sine", "tri", "saw", "sqr", "BandedWG",
			"BlowBotl", "BlowHole", "Bowed", "Brass", "Clarinet", "Flute",
			"Mandolin", "ModalBar", "Moog", "Saxofony", "Shakers", "Sitar",
			"StifKarp", "VoicForm", "BeeThree", "HevyMetl", "PercFlut",
			"Rhodey", "TubeBell", "Wurley" };
	private int inst = 0;
	/**
	 * Kept between 0 and 7 by the handler; it starts at 4 to match the label text set by the
	 * frame.
	 */
	private int octave = 4;
	private OSCPortOut osc_out;
	/**
	 * One row per wave entry, in the same order; each string becomes the mouse window title naming
	 * what X and Y control, and param_bank picks the string within the row.
	 */
	private String[][] params = { { "Attack (X) / Decay (Y)" },
			{ "Attack (X) / Decay (Y)" }, { "Attack (X) / Decay (Y)" },
			{ "Attack (X) / Decay (Y)" },
			// BandedWG
			{ "Bow Pressure (X) / Bow Motion (Y)",
					"Vibrato Freq. (X) / Gain (Y)",
					"Bow Velocity (X) / Set Striking (Y)" },
			// BlownBottle
			{ "Noise Gain (X) / Vibrato Freq. (Y)",
					"Vibrato Gain (X) / Volume (Y)" },
			// BlowHole
			{ "Reed Stiffness (X) / Noise Gain (Y)",
					"Tonehole State (X) / Register State (Y)",
					"Breath Pressure (X) / null" },
			// Bowed
			{ "Bow Pressure (X) / Bow Position (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Volume (X) / null" },
			// Brass
			{ "Lip Tension (X) / Slide Length (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Volume (X) / null" },
			// Clarinet
			{ "Reed Stiffness (X) / Noise Gain (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Breath Pressure (X) / null" },
			// Flute
			{ "Jet Delay (X) / Noise Gain (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Breath Pressure (X) / null" },
			// Mandolin
			{ "Body Size (X) / Pluck Position (Y)",
					"String Sustain (X) / String Detuning (Y)",
					"Microphone Position (X) / null" },
			// ModalBar
			{ "Stick Hardness (X) / Stick Position (Y)",
					"Vibrato Gain (X) / Vibrato Frequency (Y)",
					"Direct Stick Mix (X) / Volume (Y)" },
			// Moog
			{ "Filter Q (X) / Filter Sweep Rate (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Gain (X) / null" },
			// Saxofony
			{ "Reed Stiffness (X) / Reed Aperture (Y)",
					"Noise Gain (X) / Blow Position (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Breath Pressure (X) / null" },
			// Shakers
			{ "Shake Energy (X) / System Decay (Y)",
					"Number Of Objects (X) / Resonance Frequency (Y)",
					"Shake Energy (X) / null" },
			// Sitar (just One)
			{ "pluck (X) / null" },
			// StifKarp
			{ "Pickup Position (X) / String Sustain (Y)",
					"String Stretch (X) / null" },
			// VoicForm
			{ "Voiced/Unvoiced Mix (X) / Vowel/Phoneme Selection (Y)",
					"Vibrato Frequency (X) / Vibrato Gain (Y)",
					"Loudness (X) / null" },
			// BeeThree
			{ "controlOne (X) / controlTwo (Y)", "LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			// HevyMetl
			{ "Vowel (X) / Spectral Tilt (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			// PercFlut
			{ "Total Modulator Index (X) / Modulator Crossfade (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			// Rhodey
			{ "Total Modulator Index (X) / Modulator Crossfade (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			// TubeBell
			{ "Modulator Index One (X) / Crossfade of Outputs (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			// Wurley
			{ "Modulator Index One (X) / Crossfade of Outputs (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" },
			{ "Modulator Index One (X) / Crossfade of Outputs (Y)",
					"LFO Speed (X) / LFO Depth (Y)",
					"ADSR 2 & 4 Target (X) / null" } };
	/**
	 * Reset to 0 whenever the instrument changes, so the first entry of the new row is shown.
	 */
	private int param_bank = 0;

	// Constructor, which extends the base keyboard frame.
	public Keyboard() {
		new Splash(this, 2000);

		// Pause for a second to [try to] give it time to open.
		try {
			// Blocks the constructing thread for one second; an interrupt is ignored and
			// construction continues.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		setTitle("EAE Keyboard v" + VERSION);
		setVersion(VERSION);

		// Create the mouse frame.
		mf = new MouseFrame(params[0][0]);
		mf.setVisible(true);

		// Start the OSC listener.
		try {
			receiveOSC();
			var address = InetAddress.getLocalHost().getAddress();
			address[3] = 3; // Replace the last octet of the local address with 3
			// Graphics messages go to port 12000 on the host that the graphics.host property names,
			// or else on a neighbouring host: a local address a.b.c.7 sends to a.b.c.3.
			String host = System.getProperty("graphics.host");
			osc_out = new OSCPortOut(host != null ? InetAddress.getByName(host)
					: InetAddress.getByAddress(address), 12000);
		} catch (SocketException se) {
			// Either failure is only printed; construction continues.
			se.printStackTrace();
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		}
	}

	/**
	 * Out-of-range indexes are ignored. scale_num is not changed here; the OSC handler updates it
	 * itself, and main's call with 0 matches its initial value.
	 */
	public void setScale(int i) {
		if (i < scale.length && i >= 0) {
			setKeyMap(scale[i]);
			setScaleLabel(scale_name[i]);
		}
	}

	/**
	 * Binds port 7000, which throws SocketException if the port cannot be bound, registers one
	 * listener per address pattern and then starts listening.
	 */
	public void receiveOSC() throws SocketException {
		OSCPortIn receiver = new OSCPortIn(7000);
		OSCListener keyboard = new OSCListener() {
			public void acceptMessage(Date time, OSCMessage message) {
				// The first argument must be an Integer code; the cast fails on any other type.
				int code = (Integer) message.getArguments()[0];
				float frequency = -1.f;

				// Without a second argument the frequency stays -1, so a plain key code still
				// toggles the highlight but nothing is broadcast.
				if (message.getArguments().length == 2)
					frequency = (Float) message.getArguments()[1];

				if (code == 82) { // next scale
					// The bound is checked before incrementing, so at the last scale the message
					// does nothing.
					if ((scale_num + 1) < scale.length)
						setScale(++scale_num);
				} else if (code == 81) { // previous scale
					if ((scale_num - 1) >= 0)
						setScale(--scale_num);
				} else if (code == 79) { // next instrument
					// At either end inst stays put, but the wave label, mouse title and cursor are
					// still refreshed.
					if (inst + 1 < wave.length)
						inst++;
					setWave(wave[inst]);

					// Update the parameters for mouse input.
					param_bank = 0;
					mf.setTitle(params[inst][param_bank]);
					// Indexes 4 and up are instrument models; reset puts the cursor at the start
					// position for the chosen kind.
					if (inst >= 4) // instrument models
						mf.reset(true);
					else
						// basic waveforms
						mf.reset(false);
				} else if (code == 80) { // previous instrument
					if (inst > 0)
						inst--;
					setWave(wave[inst]);

					// Update the parameters for mouse input.
					param_bank = 0;
					mf.setTitle(params[inst][param_bank]);
					if (inst >= 4) // instrument models
						mf.reset(true);
					else
						// basic waveforms
						mf.reset(false);
				} else if (code == 229) {
					// Increase octave and display number.
					if (octave < 7)
						octave++;
					setOctave(octave);
				} else if (code == 225) {
					// Decrease octave and display number.
					if (octave > 0)
						octave--;
					setOctave(octave);
				} else if (code == 227) {
					// Select the mouse parameter bank.
					param_bank = (int) frequency;
					if (param_bank >= 0 && param_bank < params[inst].length)
						mf.setTitle(params[inst][param_bank]);
				} else if (code == 231) {
					// Select the mouse parameter bank.
					param_bank = (int) frequency;
					if (param_bank >= 0 && param_bank < params[inst].length)
						mf.setTitle(params[inst][param_bank]);
				} else {
					// Update the key's status (enabled or disabled).
					toggleEnabled(code);

					if (frequency > 0) {
						int enabled = 0;

						// Check if the key is enabled and return the
						// corresponding
						// value.
						if (isKeyEnabled(code))
							enabled = 1;

						// Proceed if graphic OSC is enabled.
						if (isGraphicsOn())
							// Broadcast the new frequency.
							broadcastFreqOsc(frequency, code, enabled);
					}
				}

			}
		};
		OSCListener mouse_x = new OSCListener() {
			public void acceptMessage(Date time, OSCMessage message) {
				int x = (Integer) message.getArguments()[0];

				// A fraction of MAX_X, such as 250 to 0.25; MouseFrame turns it into pixels.
				mf.setCursorXPosition((double) x / MAX_X);
			}
		};
		OSCListener mouse_y = new OSCListener() {
			public void acceptMessage(Date time, OSCMessage message) {
				int y = (Integer) message.getArguments()[0];

				// Inverted so that a larger incoming y moves the cursor up: y = 250 becomes 0.75.
				mf.setCursorYPosition(1.0 - (double) y / MAX_Y);
			}
		};

		receiver.addListener("/eae_keyboard/keyboard", keyboard);
		receiver.addListener("/eae_keyboard/mouse/x", mouse_x);
		receiver.addListener("/eae_keyboard/mouse/y", mouse_y);
		receiver.startListening();
	}

	/*
	 * 1st param - frequency, 2nd param - key code, 3rd param - enabled (0 or 1)
	 */
	public void broadcastFreqOsc(float f, int s, int e) {
		try {
			// Arguments go in the order frequency, key code, enabled; a send failure is only
			// printed, and nothing is sent when the constructor could not open the output port.
			if (osc_out != null)
				osc_out.send(new OSCMessage("/eae/graphics/", new Object[] { f, s, e }));
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * The constructor leaves the key texts empty, so setScale(0) fills them before the window is
	 * shown.
	 */
	public static void main(String[] args) {
		// New keyboard
		Keyboard k = new Keyboard();

		// Set the scale / keymap
		k.setScale(0);

		// Show the keyboard
		k.setVisible(true);
	}
}
