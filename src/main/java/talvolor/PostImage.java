/*
 * Holds the HTTP helpers that talk to the member server. testWeb sends a text body by POST and
 * returns the reply, and each request made in this program goes through it. convertImage turns
 * picture bytes into the comma text sent in uploads, and postImage reads a saved picture and
 * uploads it on a background SwingWorker. loadImage shows a saved picture on a label without any
 * request.
 */
package talvolor;

import com.amazonaws.util.IOUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class PostImage {

	// the member server; the setting ishyigapi points the program at another one
	public static String ishyigapi() {
		return System.getProperty("ishyigapi", "http://203.0.113.10:8080/ishyigapi/");
	}

	/**
	 * The body is sent as given, encoded as UTF-8, with fixed Content-Type, user and password
	 * headers. For an error status, HttpURLConnection throws on getInputStream, and callers turn
	 * that into their own fallback text.
	 */
	public static String testWeb(String url, String valuetosend) throws Exception {
		URL siteUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "SDJUNSHDSD");
		connection.setRequestProperty("user", "YOUR_USER");
		connection.setRequestProperty("password", "YOUR_PASSWORD");

		connection.setDoOutput(true);
		connection.setDoInput(true);

		try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
			byte[] data = (valuetosend).getBytes("UTF-8");
			out.write(data);
			out.flush();
		}

		// the first response line is skipped, the rest is joined
		String response;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			in.readLine();
			String line;
			response = "";
			while ((line = in.readLine()) != null) {
				// Example: reply lines head, 1,2 and 3 give "   1,2   3"; a reply of one line or
				// none gives an empty string, not null.
				response = response + "   " + line;
			}
		}
		return response;
	}

	/**
	 * Writes each byte as a signed decimal after a comma, e.g. {-1, 16} gives ",-1,16"; an empty
	 * array gives an empty string.
	 */
	public static String convertImage(byte[] array) {
		String res = "";
		for (byte b : array) {

			res = res + "," + b;
		}
		return res;
	}

	/**
	 * Starts the upload and returns at once with the fixed text progress; the server's reply
	 * reaches the caller only through txt.
	 */
	public static String postImage(String globalIneza, String folder, String ext, JTextArea txt, double rate, String beneficial_number, String compared_to) {

		SwingWorker<String, String> worker = new SwingWorker<String, String>() {
			@Override
			protected String doInBackground() throws Exception {
				try {
					// This is the source image
					ByteBuffer sourceImageBytes = null;

					System.out.println(" Going to load ");
					try (InputStream inputStream = new FileInputStream(new File(folder + "/" + globalIneza + ext))) {
						sourceImageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
						System.out.println(" loaded ");
						txt.append(" \n " + globalIneza + " loaded ...");
					} catch (Exception e) {
						System.err.println(e + " Failed to load source image " + globalIneza);
						txt.append(" \n " + e + " Failed to load source image " + globalIneza);
					}

					if (sourceImageBytes != null) {
						System.out.println(" image nyibitseho " + sourceImageBytes.array().length);
					} else {
						System.out.println(" image naswewe ");
					}

					// If the file could not be read, sourceImageBytes is null and the array call
					// below throws; the outer catch then appends the exception and returns a
					// blank. rate is written with Double.toString, and .txt follows both the id
					// and the image digits.
					String request = "<FOLDER>" + folder + "</FOLDER> "
							+ "<GLOBAL_INEZA_ID>" + globalIneza + ".txt</GLOBAL_INEZA_ID>"
							+ "<name_institution>SAMPLE_INSTITUTION</name_institution><ishyiga_user>sample.user</ishyiga_user><match_rate2>"
							+ rate + "</match_rate2><compared_to>"
							+ compared_to + "</compared_to><beneficial_number>"
							+ beneficial_number + "</beneficial_number><IMAGE>"
							+ convertImage(sourceImageBytes.array()) + ".txt</IMAGE>";
					// WAPI stays the result when the request fails, and it is appended to txt like
					// any other reply.
					String res2 = "WAPI";
					try {
						System.out.println(" sending ");
						txt.append(" \n sending to i.m.e ");
						res2 = PostImage.testWeb(ishyigapi() + "postImage.jsp?", request);
					} catch (Exception ex) {
						Logger.getLogger(PostImage.class.getName()).log(Level.SEVERE, null, ex);
						txt.append(" \n Exception " + ex);
					}

					txt.append(" \n " + res2);
					System.out.print(res2 + " res2res2res2res2res2");
					return res2;
				} catch (Exception e) {
					txt.append("\n Exception  : " + e);
					return " ";
				}
			}

			@Override
			protected void process(List<String> chunks) {
			}

			@Override
			protected void done() {
			}
		};

		worker.execute();
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("progress")) {
				}
			}
		});

		return "progress";
	}

	/**
	 * Reads folder + "/" + globalIneza + ext from disk, e.g. FACES/42.png, and shows it at 250 by
	 * 250; if reading fails, the label gets failure text instead.
	 */
	public static void loadImage(String globalIneza, String folder, String ext, JLabel faceLabel) {
		// This is the source image
		ByteBuffer sourceImageBytes = null;

		System.out.println(" Going to load ");
		try (InputStream inputStream = new FileInputStream(new File(folder + "/" + globalIneza + ext))) {
			sourceImageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
			System.out.println(" loaded ");
		} catch (Exception e) {
			System.err.println(e + " Failed to load source image " + globalIneza);

		}

		if (sourceImageBytes != null) {
			System.out.println(" image nyibitseho " + sourceImageBytes.array().length);

		} else {
			System.out.println(" image naswewe ");

		}

		if (sourceImageBytes != null) {
			ImageIcon ic = new ImageIcon(sourceImageBytes.array());
			ic.setImage(ic.getImage().getScaledInstance(250, 250, java.awt.Image.SCALE_SMOOTH));

			faceLabel.setIcon(ic);
			faceLabel.setPreferredSize(new Dimension(250, 200));

		} else {
			faceLabel.setText(" FAILED TO ROLL FACE ");
			faceLabel.setBackground(Color.red);
		}
	}

}
