/*
 * Builds a Swing window for looking up an insurance member, showing the member's stored ID and
 * face pictures, and comparing them with each other or with a picture taken at a visit. The
 * constructor lays out the widgets first and then attaches one listener per button or picture
 * label. All of them share the fields below: me holds the looked-up member, facePath and IDPath
 * point at local copies of the fetched pictures, and source and target hold the two pictures
 * loadSource read for a comparison. LOAD must succeed before the other buttons work, because their
 * handlers read me. A positive score from TALVOLOR.getSameImageBuffer leads to an upload through
 * PostImage.postImage.
 */
package talvolor;

import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.util.IOUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GetIME extends JFrame {

	/**
	 * Member from the latest lookup; null until LOAD first runs, and replaced on each call to
	 * getMe.
	 */
	me me;

	public GetIME() {
		// draw must run first: it creates the buttons and labels that each later call attaches a
		// listener to, and those fields are null until then.
		draw();
		LOAD_MY_FACE();
		LOAD();
		idLabel();
		faceLabel();
		ENROLL_FACE();
		compare();
		ENROLL();

	}
	JList<String> allInsurances = new JList<>();
	JPanel panelFace, panelID, panelIME;

	JButton LOAD_ID, ENROLL, CAPTURE_VISIT, LOAD_MYFACE, SAVE, COMPARE;
	JLabel NOM, PRENOM, DOB, TEL, GENDER, ALLERGY; // for me
	JLabel faceLabel, idLabel, iribuze;
	/**
	 * Local copies of the fetched pictures; null means none is on hand, and a click on the
	 * matching label then starts a capture instead of opening the enlarged view.
	 */
	String facePath = null, IDPath = null;
	JTextField numAff = new JTextField();
	/**
	 * Filled by loadSource and read by compare and enroll2; either one is null when its file could
	 * not be read.
	 */
	Image source, target;
	JTextArea findings;

	private void getMe(String ASSURANCE, String NUM_AFF) {

		// Form-style body; for example SANLAM with number 123 gives
		// ASSURANCE=SANLAM&NUM_AFFILIATION=123.
		String toPost = "ASSURANCE=" + ASSURANCE + "&NUM_AFFILIATION=" + NUM_AFF;

		System.out.println("toPost " + toPost);

		String res2;
		try {
			res2 = PostImage.testWeb(PostImage.ishyigapi() + "imeRequestErx.jsp?", toPost);
		} catch (Exception ex) {
			// A failed request still yields text, so a member object is still built from it below.
			res2 = "ERROR " + ex;
		}
		System.out.println("resss " + res2);

		me = new me(res2);

		// An empty name means no member was found; the labels and pictures then keep what they
		// showed before.
		if (!me.NOM_CLIENT.equals("")) {

			NOM.setText(me.NOM_CLIENT);
			PRENOM.setText(me.PRENOM_CLIENT);
			DOB.setText("" + me.AGE);
			TEL.setText(me.TEL);
			GENDER.setText(me.SEXE);
			// The ALLERGY label is filled with global_ineza_id, the key that each picture request
			// below uses.
			ALLERGY.setText(me.global_ineza_id);
			ByteBuffer imgTarget = getLiveImage.getImage("ID", me.global_ineza_id);
			boolean nabonyeID = false;
			if (imgTarget != null) {
				ImageIcon ic = new ImageIcon(imgTarget.array());
				// Scaled to 250 by 250 so each picture fills the same cell whatever its stored
				// size.
				ic.setImage(ic.getImage().getScaledInstance(250, 250, java.awt.Image.SCALE_SMOOTH));
				idLabel.setIcon(ic);
				idLabel.setPreferredSize(new Dimension(250, 200));
				// Relative to the working directory, e.g. ID/42.png for id 42; ENROLL rebuilds the
				// same path to read it back.
				IDPath = "ID" + "/" + me.global_ineza_id + ".png";
				saveImage(imgTarget, IDPath);
				nabonyeID = true;
			} else {
				JOptionPane.showConfirmDialog(null, "NO ID FOUND ", " PLEASE ENROLL   " + me.global_ineza_id,
						JOptionPane.YES_NO_OPTION);
				idLabel.setText(" PLEASE ENROLL   " + me.global_ineza_id);
				faceLabel.setText(" PLEASE ENROLL   " + me.global_ineza_id);
				idLabel.setIcon(null);
				faceLabel.setIcon(null);
				// Clearing both paths makes a click on either label start a capture rather than
				// open a picture left from an earlier member.
				IDPath = null;
				facePath = null;
			}

			// The face is fetched only once an ID picture was found, so a member without an ID
			// shows no face here.
			if (nabonyeID) {
				ByteBuffer imgTargetFaces = getLiveImage.getImage("FACES", me.global_ineza_id);
				if (imgTargetFaces != null) {
					ImageIcon ic = new ImageIcon(imgTargetFaces.array());
					ic.setImage(ic.getImage().getScaledInstance(250, 250, java.awt.Image.SCALE_SMOOTH));
					faceLabel.setIcon(ic);
					faceLabel.setPreferredSize(new Dimension(250, 200));
					facePath = "FACES" + "/" + me.global_ineza_id + ".png";
					saveImage(imgTargetFaces, facePath);
				} else {
					faceLabel.setText(" NO FACE ON I.M.E PLEASE ENROLL  ");
					faceLabel.setIcon(null);
					facePath = null;
				}
			}

		}
	}

	// keeps a picture fetched from the server at path, where the enlarged view, COMPARE and ENROLL read it
	private static void saveImage(ByteBuffer image, String path) {
		try {
			// Creates the folder part, e.g. FACES for FACES/42.png; failures are printed and not
			// thrown, so the caller carries on with its path field already set.
			new File(path).getParentFile().mkdirs();
			Files.write(new File(path).toPath(), image.array());
		} catch (Exception e) {
			System.out.println(e + " Failed to save " + path);
		}
	}

	private void draw() {

		Container content = this.getContentPane();
		this.setTitle("ISHYIGA - I.M.E");
		// Fixed insurer list; the selected entry is sent as ASSURANCE.
		allInsurances.setListData(new String[] { "SANLAM", "INEZA", "MMI", "RSSB", "UAP" });
		JScrollPane scAll = new JScrollPane(allInsurances);
		scAll.setPreferredSize(new Dimension(100, 20));
		allInsurances.setBackground(new Color(255, 175, 160));

		LOAD_ID = new JButton("LOAD");
		ENROLL = new JButton("ENROLL ID");

		Icon facerobot = new ImageIcon("IMAGES/facerobot.png");
		Icon photo = new ImageIcon("IMAGES/photo.png");
		Icon ime = new ImageIcon("IMAGES/IME.png");
		Icon enroll = new ImageIcon("IMAGES/enroll.png");

		LOAD_ID = new JButton(ime);
		ENROLL = new JButton(enroll);
		CAPTURE_VISIT = new JButton(photo);
		CAPTURE_VISIT.setBackground(Color.white);
		LOAD_MYFACE = new JButton("GET MY FACE");
		SAVE = new JButton("SAVE");
		SAVE.setBackground(Color.green);
		COMPARE = new JButton(facerobot);
		COMPARE.setBackground(Color.WHITE);

		// draw runs only from the constructor, before any lookup, so me is null here and each
		// member label starts as a dash.
		if (me != null) {
			NOM = new JLabel(me.NOM_CLIENT);
			PRENOM = new JLabel(me.PRENOM_CLIENT);
			DOB = new JLabel("" + me.AGE);
			TEL = new JLabel(me.TEL);
			GENDER = new JLabel(me.SEXE);
			ALLERGY = new JLabel(me.global_ineza_id);
		} else {
			NOM = new JLabel("-");
			PRENOM = new JLabel("-");
			DOB = new JLabel("-");
			TEL = new JLabel("-");
			GENDER = new JLabel("-");
			ALLERGY = new JLabel("-");
		}

		JPanel panel = new JPanel();

		panel.setPreferredSize(new Dimension(600, 600));
		panel.setLayout(new GridLayout(3, 1));

		JPanel panelhejuru = new JPanel();
		panelhejuru.setPreferredSize(new Dimension(600, 600));
		panelhejuru.setLayout(new GridLayout(1, 2));

		panelIME = new JPanel();
		panelIME.setPreferredSize(new Dimension(300, 250));
		// The fifteen components added below fill this five-by-three grid exactly, cell by cell in
		// the order of the add calls.
		panelIME.setLayout(new GridLayout(5, 3));
		panelIME.add(scAll);
		panelIME.add(numAff);
		panelIME.add(LOAD_ID);

		panelIME.add(new JLabel("NAMES"));
		panelIME.add(NOM);
		panelIME.add(PRENOM);

		panelIME.add(new JLabel("DOB"));
		panelIME.add(DOB);
		panelIME.add(GENDER);

		panelIME.add(new JLabel("TEL"));
		panelIME.add(TEL);

		panelIME.add(new JLabel("ALLERGY"));
		panelIME.add(ALLERGY);

		panelIME.add(new JLabel("---"));
		panelIME.add(ENROLL);

		panelhejuru.add(panelIME);

		idLabel = new JLabel();

		panelhejuru.add(idLabel);

		iribuze = new JLabel(" VISIT TAKEN IMAGE");

		panelID = new JPanel();
		panelID.setPreferredSize(new Dimension(300, 250));
		panelID.setLayout(new GridLayout(1, 2));
		faceLabel = new JLabel();
		panelID.add(faceLabel);
		panelID.add(iribuze);

		panelFace = new JPanel();
		panelFace.setPreferredSize(new Dimension(300, 250));
		panelFace.setLayout(new GridLayout(1, 3));

		panelFace.add(CAPTURE_VISIT);
		panelFace.add(COMPARE);
		panelFace.add(LOAD_MYFACE);
		findings = new JTextArea("Trace");
		panelFace.add(findings);

		panel.add(panelhejuru);
		panel.add(panelID);
		panel.add(panelFace);

		content.add(panel);
		this.setSize(700, 700);
		// The window becomes visible here, before the constructor attaches the listeners.
		this.setVisible(true);

	}

	private void ENROLL_FACE() {
		CAPTURE_VISIT.addActionListener((ActionEvent ae) -> {
			if (ae.getSource() == CAPTURE_VISIT) {

				// Needs a loaded member; the capture is filed under the VISIT folder name, and
				// compare later reads VISIT/<id>.png.
				FaceDetection.CAPTURE_MYFACE(me.global_ineza_id, "VISIT", iribuze);

			}
		});
	}

	private void LOAD_MY_FACE() {
		LOAD_MYFACE.addActionListener((ActionEvent ae) -> {
			if (ae.getSource() == LOAD_MYFACE) {
				// Fetches the face from the server again and refreshes the local copy; on a miss
				// only the label text changes, so any earlier icon and facePath stay.
				ByteBuffer imgTarget = getLiveImage.getImage("FACES", me.global_ineza_id);
				if (imgTarget != null) {
					ImageIcon ic = new ImageIcon(imgTarget.array());
					ic.setImage(ic.getImage().getScaledInstance(250, 250, java.awt.Image.SCALE_SMOOTH));
					faceLabel.setIcon(ic);
					faceLabel.setPreferredSize(new Dimension(250, 200));
					facePath = "FACES" + "/" + me.global_ineza_id + ".png";
					saveImage(imgTarget, facePath);
				} else {
					faceLabel.setText(" NO FACE ON I.M.E ");

				}

			}
		});
	}

	private void compare() {
		COMPARE.addActionListener((ActionEvent ae) -> {
			if (ae.getSource() == COMPARE) {

				// The stored face is the source and the visit picture the target; a missing file
				// leaves that side null.
				loadSource("FACES" + "/" + me.global_ineza_id + ".png", "VISIT" + "/" + me.global_ineza_id + ".png");

				double zirasa = TALVOLOR.getSameImageBuffer(source, target, findings, iribuze);
				// Only a positive score uploads the visit picture, tagged with the score and with
				// FACES ENR as what it was compared to.
				if (zirasa > 0) {
					PostImage.postImage(me.global_ineza_id, "VISIT", ".png", findings, zirasa, me.NUM_AFFILIATION, "FACES ENR");

				}
			}
		});
	}

	private void ENROLL() {
		ENROLL.addActionListener((ActionEvent ae) -> {
			if (ae.getSource() == ENROLL) {
				// Reads the local copies saved by getMe or a capture; the ID picture is checked
				// first, so with both missing the ID message is the one shown.
				loadSource("ID" + "/" + me.global_ineza_id + ".png", "FACES" + "/" + me.global_ineza_id + ".png");

				if (source == null) {
					JOptionPane.showMessageDialog(null, "PLEASE TAKE THE ID FIRST");
				} else if (target == null) {
					JOptionPane.showMessageDialog(null, "PLEASE TAKE THE FACE FIRST");
				} else {
					enroll2();
				}
			}
		});
	}

	private void enroll2() {
		// On a positive score both pictures are uploaded, each tagged with the other's kind, and
		// the member is then looked up again to refresh the labels and pictures. postImage returns
		// before its upload ends, so this lookup can run while both uploads are still in progress.
		double zirasa = TALVOLOR.getSameImageBuffer(source, target, findings, iribuze);
		if (zirasa > 0) {
			PostImage.postImage(me.global_ineza_id, "ID", ".png", findings, zirasa, me.NUM_AFFILIATION, "FACES ENR");
			PostImage.postImage(me.global_ineza_id, "FACES", ".png", findings, zirasa, me.NUM_AFFILIATION, "ID ENR");

			getMe(me.ASSURANCE, me.NUM_AFFILIATION);
		}
	}

	private void loadSource(String sourceImage, String targetImage) {

		// This is the source image
		ByteBuffer sourceImageBytes = null;
		// Each file is read on its own, so one missing file does not stop the other from loading;
		// errors are only printed.
		try (InputStream inputStream = new FileInputStream(new File(sourceImage))) {
			sourceImageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
		} catch (Exception e) {
			System.out.println(e + "Failed to load source images: " + sourceImage);
		}

		ByteBuffer targetImageBytes = null;
		try (InputStream inputStream = new FileInputStream(new File(targetImage))) {
			targetImageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
		} catch (Exception e) {
			System.out.println(e + "Failed to load target images: " + targetImage);
		}

		// Example: with ID/42.png present and FACES/42.png missing, source is set and target is
		// null, which ENROLL reports as no face.
		source = sourceImageBytes == null ? null : new Image().withBytes(sourceImageBytes);
		target = targetImageBytes == null ? null : new Image().withBytes(targetImageBytes);

	}

	private void LOAD() {

		LOAD_ID.addActionListener((ActionEvent ae) -> {

			if (ae.getSource() == LOAD_ID) {
				// getSelectedValue gives null when no insurer is chosen, and string joining then
				// sends the text null as ASSURANCE.
				String ASSURANCE = allInsurances.getSelectedValue();
				String NUM_AFF = numAff.getText();
				getMe(ASSURANCE, NUM_AFF);
				if (me == null) {
					JOptionPane.showMessageDialog(null, "NO AFFILIATE FOUND CALL  " + ASSURANCE);
				} else if (me.NOM_CLIENT == null || me.NOM_CLIENT.equals("")) {
					JOptionPane.showMessageDialog(null, "NO AFFILIATE FOUND CALL  " + ASSURANCE);

				}

			}
		});

	}

	private void faceLabel() {
		faceLabel.addMouseListener(new MouseListener() {
			public void actionPerformed(ActionEvent ae) {}

			@Override
			public void mouseExited(MouseEvent ae) {}

			@Override
			public void mouseClicked(MouseEvent e) {
				// With a saved face, a click opens new ResizableImage on it; otherwise a capture
				// filed under FACES starts and writes to faceLabel, which reads me and so needs a
				// member loaded first.
				if (facePath != null) {
					new ResizableImage(facePath);
				} else {
					JOptionPane.showMessageDialog(null, "PLEASE LOAD THE FACE FIRST");
					FaceDetection.CAPTURE_MYFACE(me.global_ineza_id, "FACES", faceLabel);

				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				System.out.println("nahageze pressed");
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				System.out.println("nahageze click");
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
			}
		});

	}

	private void idLabel() {
		idLabel.addMouseListener(new MouseListener() {
			public void actionPerformed(ActionEvent ae) {}

			@Override
			public void mouseExited(MouseEvent ae) {}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Same as the face label, but driven by IDPath and filed under the ID folder.
				if (IDPath != null) {
					new ResizableImage(IDPath);
				} else {
					JOptionPane.showMessageDialog(null, "PLEASE LOAD THE ID FIRST");
					FaceDetection.CAPTURE_MYFACE(me.global_ineza_id, "ID", idLabel);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				System.out.println("nahageze pressed");
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				System.out.println("nahageze click");
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
			}
		});

	}

	public static void main(String[] args) {
		// Builds the window directly; the constructor itself makes it visible.
		new GetIME();

	}

}
