/*
 * Runs one CompareFaces call between a source and a target image. Each match goes into the text
 * area and the best similarity goes on a label. The client is built on every call from the default
 * AWS settings, and is sent to another endpoint when rekognition.endpoint is set. A failure while
 * building the client or calling the service is caught and printed into the findings, and the
 * method then returns 0.
 */
package talvolor;

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.rekognition.AmazonRekognitionClientBuilder;
import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.Image;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class TALVOLOR {

	// compares the faces of two pictures on AWS Rekognition; the settings rekognition.endpoint and aws.region point it elsewhere
	public static double getSameImageBuffer(Image source, Image target, JTextArea findings, JLabel iribuze) {
		AmazonRekognitionClientBuilder builder = AmazonRekognitionClientBuilder.standard();
		if (System.getProperty("rekognition.endpoint") != null) {
			// A custom endpoint also needs a signing region; aws.region falls back to us-east-1
			// when unset.
			builder.withEndpointConfiguration(new EndpointConfiguration(System.getProperty("rekognition.endpoint"), System.getProperty("aws.region", "us-east-1")));
		}
		// Stays 0 when no face matches, so the label then reads SIMILARITY 0.0. A failure also
		// returns 0 and leaves the label as it was.
		double zirasa = 0;
		try {
			CompareFacesResult result = builder.build().compareFaces(new CompareFacesRequest().withSourceImage(source).withTargetImage(target));
			for (CompareFacesMatch match : result.getFaceMatches()) {
				findings.append("\n MATCH similarity " + match.getSimilarity() + " confidence " + match.getFace().getConfidence());
				// Keeps the highest similarity: matches of 92.5 and 97.1 give 97.1.
				zirasa = Math.max(zirasa, match.getSimilarity());
			}
			findings.append("\n " + result.getUnmatchedFaces().size() + " UNMATCHED FACES");
			iribuze.setText(" SIMILARITY " + zirasa);
		} catch (Exception e) {
			System.out.println(e + " Failed to compare faces");
			findings.append("\n " + e);
		}
		return zirasa;
	}

}
