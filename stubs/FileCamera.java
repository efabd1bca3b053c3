/*
 * Stand-in for the webcam, for this machine only: one camera whose every frame is read anew from the
 * picture file named by the setting camera (stubs/camera.png by default); no such file, no camera.
 * main sets it as the webcam driver and starts talvolor.GetIME.
 */
package stubs;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class FileCamera implements WebcamDriver, WebcamDevice {

	boolean open;

	static File picture() {
		return new File(System.getProperty("camera", "stubs/camera.png"));
	}

	public List<WebcamDevice> getDevices() {
		return picture().exists() ? List.of(this) : List.of();
	}

	public boolean isThreadSafe() {
		return true;
	}

	public String getName() {
		return "file camera " + picture();
	}

	public Dimension[] getResolutions() {
		return new Dimension[] { getResolution() };
	}

	public Dimension getResolution() {
		BufferedImage image = getImage();
		return new Dimension(image.getWidth(), image.getHeight());
	}

	public void setResolution(Dimension size) {
	}

	public BufferedImage getImage() {
		try {
			return ImageIO.read(picture());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public void dispose() {
	}

	public boolean isOpen() {
		return open;
	}

	public static void main(String[] args) {
		Webcam.setDriver(new FileCamera());
		talvolor.GetIME.main(args);
	}

}
