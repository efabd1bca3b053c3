/*
 * Opens a 500x500 window titled with the path. Its panel redraws the image stretched to the
 * panel's current size, so the picture fills the window without keeping its aspect ratio.
 */
package talvolor;

import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

// shows the picture at path, scaled to the window
public class ResizableImage extends JFrame {

	/**
	 * Package-visible and set once in the constructor, so the shown picture can be read from
	 * outside.
	 */
	java.awt.Image image;

	public ResizableImage(String path) {
		image = new ImageIcon(Toolkit.getDefaultToolkit().createImage(path)).getImage();
		this.setTitle(path);
		this.getContentPane().add(new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
			}
		});
		this.setSize(500, 500);
		this.setVisible(true);
	}

}
