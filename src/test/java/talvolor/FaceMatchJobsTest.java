/*
 * Tests enrolment and face comparison end to end against the local member and Rekognition servers
 * that Stands starts. Each test first loads a member with nothing enrolled and takes a face from
 * the camera. Stored pictures are confirmed in the findings area only later, so the tests poll
 * with Stands.waitFor, or sleep where nothing should appear.
 */
package talvolor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class FaceMatchJobsTest {

	// LOAD of a member with nothing enrolled, then the face taken from the camera
	static GetIME faceTaken(String assurance, String numAff) throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, assurance, numAff);
		CameraJobsTest.click(ime.faceLabel);
		return ime;
	}

	@Test
	void enrollPostsTheIdAndTheFace() throws Exception {
		GetIME ime = faceTaken("INEZA", "C005");
		CameraJobsTest.click(ime.idLabel);
		ime.ENROLL.doClick();
		// Identical pictures score 100.0 on the local Rekognition server, and the ID and face here
		// come from the same camera frame.
		assertTrue(ime.findings.getText().contains("MATCH similarity 100.0"));
		Stands.waitFor(() -> ime.findings.getText().contains("STORED ID/G1005") && ime.findings.getText().contains("STORED FACES/G1005"));
		// Reloading checks that both enrolled pictures are found and that the paths then point at
		// the local files.
		Stands.load(ime, "INEZA", "C005");
		assertEquals("ID/G1005.png", ime.IDPath);
		assertEquals("FACES/G1005.png", ime.facePath);
	}

	@Test
	void enrollWithoutIdAsksForIt() throws Exception {
		GetIME ime = faceTaken("RSSB", "C006");
		ime.ENROLL.doClick();
		assertTrue(Stands.said.contains("PLEASE TAKE THE ID FIRST Message"));
		// The window must stay open after the refusal.
		assertTrue(ime.isDisplayable());
	}

	@Test
	void compareOfTheSameFacePostsTheVisit() throws Exception {
		GetIME ime = faceTaken("UAP", "C004");
		ime.CAPTURE_VISIT.doClick();
		ime.COMPARE.doClick();
		assertEquals(" SIMILARITY 100.0", ime.iribuze.getText());
		Stands.waitFor(() -> ime.findings.getText().contains("STORED VISIT/G1004"));
		assertTrue(ime.findings.getText().contains("MATCH 100.0"));
	}

	@Test
	void compareOfAnotherFacePostsNothing() throws Exception {
		GetIME ime = faceTaken("SANLAM", "C003");
		// RescaleOp with scale -1 and offset 255 maps each channel c to 255 - c, so grey 200
		// becomes 55. The visit face is then reported unmatched.
		BufferedImage negative = new RescaleOp(-1f, 255f, null).filter(ImageIO.read(Stands.camera.toFile()), null);
		ImageIO.write(negative, "PNG", Stands.camera.toFile());
		ime.CAPTURE_VISIT.doClick();
		ime.COMPARE.doClick();
		assertTrue(ime.findings.getText().contains("1 UNMATCHED FACES"));
		// A fixed wait, since a post that must not happen gives nothing to poll for.
		Thread.sleep(500);
		assertNull(getLiveImage.getImage("VISIT", "G1003"));
	}

}
