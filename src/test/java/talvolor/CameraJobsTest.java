/*
 * Tests the three capture paths on GetIME: clicking an empty ID label, clicking an empty face
 * label, and the CAPTURE_VISIT button. Each saved PNG is checked pixel by pixel against the camera
 * file that Stands writes. The last test deletes that file so the file camera offers no device.
 */
package talvolor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.sarxos.webcam.Webcam;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import stubs.FileCamera;

class CameraJobsTest {

	static void click(JLabel label) {
		// A MOUSE_CLICKED event with click count 1 at (5,5), dispatched straight to the label so
		// its mouse listeners run without a real click.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
	}

	// the saved file is a PNG of the camera's picture, and the label shows it
	static void assertTaken(String path, JLabel label) throws Exception {
		// Decoded pixels are compared rather than file bytes, because re-encoding the same picture
		// can give different PNG bytes.
		assertArrayEquals(pixels(ImageIO.read(Stands.camera.toFile())), pixels(ImageIO.read(new File(path))));
		assertNotNull(label.getIcon());
	}

	static int[] pixels(java.awt.image.BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	void clickOnTheEmptyIdTakesTheId() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "RSSB", "C001");
		// C001 under RSSB is a member with no enrolled ID; the dialog's text and title are read
		// from Stands.said.
		assertTrue(Stands.said.contains("NO ID FOUND   PLEASE ENROLL   G1001"));
		assertEquals(" PLEASE ENROLL   G1001", ime.idLabel.getText());
		click(ime.idLabel);
		assertTrue(Stands.said.contains("PLEASE LOAD THE ID FIRST Message"));
		assertTaken("ID/G1001.png", ime.idLabel);
	}

	@Test
	void clickOnTheEmptyFaceTakesTheFace() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "UAP", "C004");
		click(ime.faceLabel);
		assertTaken("FACES/G1004.png", ime.faceLabel);
	}

	@Test
	void captureVisitTakesTheVisit() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "UAP", "C004");
		ime.CAPTURE_VISIT.doClick();
		assertTaken("VISIT/G1004.png", ime.iribuze);
	}

	@Test
	void withNoCameraNothingIsTaken() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "RSSB", "C001");
		// With camera.png gone, the FileCamera driver set next lists no device, so the capture has
		// no webcam.
		Files.delete(Stands.camera);
		Webcam.setDriver(new FileCamera());
		ime.CAPTURE_VISIT.doClick();
		assertEquals(" FAILED TO ROLL FACE ", ime.iribuze.getText());
		// No visit file may appear when no frame was taken.
		assertFalse(Files.exists(Path.of("VISIT/G1001.png")));
	}

}
