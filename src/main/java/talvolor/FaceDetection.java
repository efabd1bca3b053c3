/*
 * Grabs one frame from the default webcam and writes it as a PNG named after the id in the given
 * folder. It then passes that same path to PostImage.loadImage to put the picture on the label.
 */
package talvolor;

import com.github.sarxos.webcam.Webcam;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

public class FaceDetection {

	// takes one frame from the webcam into folder/id.png and shows it on label
	public static void CAPTURE_MYFACE(String globalIneza, String folder, JLabel label) {
		Webcam webcam = Webcam.getDefault();
		if (webcam != null) {
			webcam.open();
			try {
				// mkdirs creates any missing folder, so the first capture into a new folder does
				// not fail.
				new File(folder).mkdirs();
				ImageIO.write(webcam.getImage(), "PNG", new File(folder + "/" + globalIneza + ".png"));
			} catch (Exception e) {
				System.out.println(e + " Failed to save " + folder + "/" + globalIneza);
			}
			webcam.close();
		}
		// Reached even with no webcam or a failed write, so the load sees only what is already on
		// disk.
		PostImage.loadImage(globalIneza, folder, ".png", label);
	}

}
