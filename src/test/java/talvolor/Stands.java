/*
 * Holds the shared test setup. The first call to up clears the picture folders, starts the local
 * member and Rekognition servers on free ports, and points the program at them through system
 * properties. It also starts a Swing timer that logs and closes dialogs. Every call rewrites
 * camera.png from the stub picture, installs a new FileCamera driver and returns a fresh GetIME.
 */
package talvolor;

import com.github.sarxos.webcam.Webcam;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import stubs.FileCamera;
import stubs.MemberServer;
import stubs.RekognitionServer;

// starts the three stand-ins once, and closes each dialog the program opens, keeping what it said
class Stands {

	/**
	 * Copy-on-write, because the timer adds entries on the Swing event thread while the tests read
	 * them on their own thread.
	 */
	static final List<String> said = new CopyOnWriteArrayList<>();
	static final Path camera = Path.of("camera.png");
	static byte[] face;

	static synchronized GetIME up() throws Exception {
		// The ishyigapi property works as a once-only flag: the servers and the timer start only
		// on the first call in the JVM.
		if (System.getProperty("ishyigapi") == null) {
			for (String folder : new String[] { "ID", "FACES", "VISIT" }) {
				if (new File(folder).exists()) {
					try (Stream<Path> old = Files.walk(Path.of(folder))) {
						// Reverse order deletes files before their folders, so each folder is
						// already empty when its turn comes.
						old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
					}
				}
			}
			System.setProperty("members", "../stubs/members.txt");
			// Port 0 lets the system choose a free port, which is read back from the started
			// server.
			System.setProperty("ishyigapi", "http://localhost:" + MemberServer.start(0).getAddress().getPort() + "/ishyigapi/");
			System.setProperty("rekognition.endpoint", "http://localhost:" + RekognitionServer.start(0).getAddress().getPort());
			// Any values let the AWS client sign requests; the local Rekognition server never
			// reads them.
			System.setProperty("aws.accessKeyId", "any");
			System.setProperty("aws.secretKey", "any");
			System.setProperty("camera", camera.toString());
			new Timer(50, e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// Expects a JOptionPane dialog, whose pane is the first child of its
						// content pane.
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						said.add(pane.getMessage() + " " + ((JDialog) w).getTitle());
						w.dispose();
					}
				}
			}).start();
		}
		// Rewritten on every call because tests overwrite camera.png or delete it.
		face = Files.readAllBytes(Path.of("../stubs/camera.png"));
		Files.write(camera, face);
		Webcam.setDriver(new FileCamera());
		return new GetIME();
	}

	static void load(GetIME ime, String assurance, String numAff) {
		// false selects the insurance without scrolling the list.
		ime.allInsurances.setSelectedValue(assurance, false);
		ime.numAff.setText(numAff);
		ime.LOAD_ID.doClick();
	}

	// puts a picture on the member server as the program posts it
	static void enrol(String folder, String id, byte[] picture) throws Exception {
		Files.createDirectories(Path.of(folder));
		Files.write(Path.of(folder, id + ".png"), picture);
		JTextArea txt = new JTextArea();
		PostImage.postImage(id, folder, ".png", txt, 99.0, "C", "T");
		waitFor(() -> txt.getText().contains("STORED " + folder + "/" + id));
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 50 ms up to 200 times, about 10 seconds, then checks once more and fails
		// with timed out.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

}
