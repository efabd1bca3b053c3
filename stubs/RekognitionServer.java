/*
 * Stand-in for AWS Rekognition, for this machine only: answers CompareFaces alone. Each picture is
 * taken as one face; their similarity is 100 less the mean difference of their 16x16 grey pixels. Start: RekognitionServer [port]
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.imageio.ImageIO;

public class RekognitionServer {

	public static HttpServer start(int port) throws Exception {
		ObjectMapper json = new ObjectMapper();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			ObjectNode res = json.createObjectNode();
			int status = 200;
			try {
				JsonNode req = json.readTree(ex.getRequestBody());
				if (!"RekognitionService.CompareFaces".equals(ex.getRequestHeaders().getFirst("X-Amz-Target"))) {
					throw new IllegalArgumentException("only CompareFaces is served here");
				}
				double similarity = similarity(grey(req.path("SourceImage")), grey(req.path("TargetImage")));
				ObjectNode face = json.createObjectNode().put("Confidence", 99.9);
				face.putObject("BoundingBox").put("Width", 1.0).put("Height", 1.0).put("Left", 0.0).put("Top", 0.0);
				res.set("SourceImageFace", face);
				if (similarity >= req.path("SimilarityThreshold").asDouble(80)) {
					res.putArray("FaceMatches").addObject().put("Similarity", similarity).set("Face", face);
					res.putArray("UnmatchedFaces");
				} else {
					res.putArray("FaceMatches");
					res.putArray("UnmatchedFaces").add(face);
				}
			} catch (Exception e) {
				status = 400;
				// Every failure is answered as InvalidParameterException here, whereas Rekognition
				// reports an unreadable image as InvalidImageFormatException.
				res.put("__type", "InvalidParameterException").put("message", "" + e.getMessage());
			}
			byte[] out = json.writeValueAsBytes(res);
			ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		return server;
	}

	// the picture as 16x16 grey levels
	static int[] grey(JsonNode image) throws Exception {
		// Only inline Bytes are read; an image given as an S3Object, which Rekognition accepts,
		// fails here as an invalid format.
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.path("Bytes").asText())));
		if (picture == null) {
			throw new IllegalArgumentException("Request has invalid image format");
		}
		int[] grey = new int[256];
		for (int i = 0; i < 256; i++) {
			int rgb = picture.getRGB(i % 16 * picture.getWidth() / 16, i / 16 * picture.getHeight() / 16);
			grey[i] = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
		}
		return grey;
	}

	static double similarity(int[] a, int[] b) {
		double difference = 0;
		for (int i = 0; i < a.length; i++) {
			difference += Math.abs(a[i] - b[i]);
		}
		return Math.max(0, 100 - difference / a.length);
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082).getAddress().getPort();
		System.out.println("rekognition stand-in on http://localhost:" + port);
	}

}
