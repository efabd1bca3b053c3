/*
 * Fetches one member's stored picture from the server and turns the reply, a comma list of signed
 * byte values, back into bytes. It returns null when the request fails or the reply holds no
 * comma.
 */
package talvolor;

import java.nio.ByteBuffer;

import javax.swing.JOptionPane;

public class getLiveImage {

	public static ByteBuffer getImage(String folder, String globalIneza) {

		String request = "<FOLDER>" + folder + "</FOLDER> "
				+ "<GLOBAL_INEZA_ID>" + globalIneza + ".txt</GLOBAL_INEZA_ID>";
		// WAPI is kept when the request throws; since it has no comma, the method then returns
		// null.
		String res2 = "WAPI";
		try {
			System.out.println("Sending request " + request);
			res2 = PostImage.testWeb(PostImage.ishyigapi() + "getImage.jsp?", request);
		} catch (Exception ex) {
			System.err.println("error " + ex);
		}

		if (res2 == null) {
			return null;
		}

		// An ERROR reply is shown to the user, but decoding still goes on if it holds commas.
		if (res2.contains("ERROR")) {
			JOptionPane.showConfirmDialog(null, res2);
		}

		if (!res2.contains(",")) {
			return null;
		}

		// the reply is a comma separated list of bytes; the first and last parts are not image data
		String[] sp = res2.split(",");
		System.out.print(sp.length + " received ");
		// Example: a reply h,-1,16,t splits into four parts and gives the two bytes -1 and 16.
		// Empty parts stay zero, and a part that is not a number from -128 to 127 throws
		// NumberFormatException out of this method.
		byte[] bite = new byte[sp.length - 2];

		for (int i = 1; i < (sp.length - 1); i++) {
			String ss = sp[i];

			if (ss == null || ss.equals("")) {

				System.out.println("--" + i);
				System.out.println(" " + sp[i]);

			} else {
				if (ss.contains(" ")) {
					System.out.println(" -" + ss + "- ");
					ss = ss.replaceAll(" ", "");
					System.out.println(" -" + ss + "- ");

				}
				bite[(i - 1)] = Byte.parseByte(ss);

			}
		}


		// This is the source image
		ByteBuffer sourceImageBytes = ByteBuffer.wrap(bite);

		if (sourceImageBytes != null) {
			System.out.println(" image nyibitseho " + sourceImageBytes.array().length);

		} else {
			System.out.println(" image naswewe ");

		}

		return sourceImageBytes;
	}

}
