/*
 * Tests loading members, showing and enlarging their enrolled pictures, fetching a face from the
 * server, the limit query, and the two parsers me and getLiveImage. Pictures are put on the local
 * member server with Stands.enrol. Deleting the local copy afterwards makes the program fetch the
 * picture back from the server.
 */
package talvolor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MemberJobsTest {

	@Test
	void loadShowsTheMemberAndTheEnrolledPictures() throws Exception {
		GetIME ime = Stands.up();
		Stands.enrol("ID", "G1002", Stands.face);
		Stands.enrol("FACES", "G1002", Stands.face);
		Stands.load(ime, "MMI", "C002");
		// The fields come from the C002 line of members.txt; ALLERGY is expected to show the
		// global id G1002.
		assertEquals("HABIMANA Jean 1979 0788100002 M G1002", ime.NOM.getText() + " " + ime.PRENOM.getText() + " " + ime.DOB.getText() + " "
				+ ime.TEL.getText() + " " + ime.GENDER.getText() + " " + ime.ALLERGY.getText());
		assertNotNull(ime.idLabel.getIcon());
		assertNotNull(ime.faceLabel.getIcon());
		// C006 has nothing enrolled, so loading it must clear the pictures and paths left over
		// from C002.
		Stands.load(ime, "RSSB", "C006");
		assertNull(ime.idLabel.getIcon());
		assertNull(ime.faceLabel.getIcon());
		assertNull(ime.IDPath);
		assertNull(ime.facePath);
	}

	@Test
	void loadOfAnUnknownNumberCallsTheInsurance() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "UAP", "C999");
		// The recorded text is the dialog message followed by its title, here Message.
		assertTrue(Stands.said.contains("NO AFFILIATE FOUND CALL  UAP Message"));
		// A dash is expected in the name field when no member is found.
		assertEquals("-", ime.NOM.getText());
	}

	@Test
	void getMyFaceShowsTheFaceOnTheServer() throws Exception {
		GetIME ime = Stands.up();
		Stands.load(ime, "SANLAM", "C003");
		assertTrue(ime.LOAD_MYFACE.isShowing());
		ime.LOAD_MYFACE.doClick();
		assertEquals(" NO FACE ON I.M.E ", ime.faceLabel.getText());
		// After enrolment the local file is deleted, so the second click has to download the face
		// and write it back.
		Stands.enrol("FACES", "G1003", Stands.face);
		Files.delete(Path.of("FACES/G1003.png"));
		ime.LOAD_MYFACE.doClick();
		assertNotNull(ime.faceLabel.getIcon());
		// The rewritten file must equal the server's bytes exactly.
		assertArrayEquals(getLiveImage.getImage("FACES", "G1003").array(), Files.readAllBytes(Path.of("FACES/G1003.png")));
	}

	@Test
	void clickOnTheLoadedIdEnlargesIt() throws Exception {
		GetIME ime = Stands.up();
		Stands.enrol("ID", "G1002", Stands.face);
		// Deleting the local ID makes LOAD fetch it from the server before the click enlarges it.
		Files.delete(Path.of("ID/G1002.png"));
		Stands.load(ime, "MMI", "C002");
		CameraJobsTest.click(ime.idLabel);
		for (Window w : Window.getWindows()) {
			if (w instanceof ResizableImage && w.isShowing()) {
				assertEquals(64, ((ResizableImage) w).image.getWidth(null));
				// The window is closed before returning so it does not linger into later tests.
				w.dispose();
				return;
			}
		}
		// Reached only when no showing ResizableImage window exists.
		throw new AssertionError("no enlarged picture");
	}

	@Test
	void testLimitPrintsTheMembersLimit() throws Exception {
		Stands.up();
		// System.out is swapped for a buffer to capture what main prints, and the finally block
		// restores it even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			testLimit.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("HELLO AWS    <LIMIT>25000</LIMIT>"), printed.toString());
		assertFalse(printed.toString().contains("PASSWORD_PLACEHOLDER"), printed.toString());
	}

	@Test
	void meReadsEachValueBetweenItsTags() {
		// Leading spaces and tag order do not matter; TEL and SEXE have no tags, so they come back
		// empty.
		me found = new me("   <ASSURANCE>RSSB</ASSURANCE><NOM_CLIENT>A B</NOM_CLIENT><AGE>1990</AGE><global_ineza_id>G7</global_ineza_id>");
		assertEquals("RSSB|A B|1990|G7||", found.ASSURANCE + "|" + found.NOM_CLIENT + "|" + found.AGE + "|" + found.global_ineza_id + "|" + found.TEL + "|" + found.SEXE);
		// A reply without tags gives empty strings rather than an exception.
		assertEquals("", new me("ERROR java.net.ConnectException").NOM_CLIENT);
	}

	@Test
	void getLiveImageGivesBackEveryBytePosted() throws Exception {
		Stands.up();
		// All 256 byte values, including those that are negative as Java bytes, must survive the
		// comma-separated transfer both ways.
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) {
			all[i] = (byte) i;
		}
		Stands.enrol("BYTES", "G9", all);
		assertArrayEquals(all, getLiveImage.getImage("BYTES", "G9").array());
		// An id that was never posted gives null.
		assertNull(getLiveImage.getImage("BYTES", "G8"));
	}

}
