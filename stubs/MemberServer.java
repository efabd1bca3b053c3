/*
 * Stand-in for the member server (the ishyigapi pages), for this machine only: members and limits
 * come from members.txt, pictures are kept in memory. Start: MemberServer [port] (setting members: the data file).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberServer {

	static final Map<String, byte[]> images = new HashMap<>();

	public static HttpServer start(int port) throws Exception {
		// ASSURANCE;NUM_AFFILIATION;NOM_CLIENT;PRENOM_CLIENT;AGE;TEL;SEXE;global_ineza_id;LIMIT
		List<String> members = Files.readAllLines(Paths.get(System.getProperty("members", "stubs/members.txt")));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ishyigapi/imeRequestErx.jsp", ex -> {
			String body = read(ex);
			for (String line : members) {
				String[] m = line.split(";");
				if (body.equals("ASSURANCE=" + m[0] + "&NUM_AFFILIATION=" + m[1])) {
					answer(ex, "<ASSURANCE>" + m[0] + "</ASSURANCE><NUM_AFFILIATION>" + m[1] + "</NUM_AFFILIATION><NOM_CLIENT>" + m[2]
							+ "</NOM_CLIENT><PRENOM_CLIENT>" + m[3] + "</PRENOM_CLIENT><AGE>" + m[4] + "</AGE><TEL>" + m[5] + "</TEL><SEXE>"
							+ m[6] + "</SEXE><global_ineza_id>" + m[7] + "</global_ineza_id>");
					return;
				}
			}
			answer(ex, "NO MEMBER " + body);
		});
		server.createContext("/ishyigapi/postImage.jsp", ex -> {
			String body = read(ex);
			String[] sp = tag(body, "IMAGE").split(",");
			byte[] image = new byte[sp.length - 1];
			for (int i = 1; i < sp.length; i++) {
				image[i - 1] = Byte.parseByte(sp[i]);
			}
			String key = tag(body, "FOLDER") + "/" + tag(body, "GLOBAL_INEZA_ID");
			synchronized (images) {
				images.put(key, image);
			}
			answer(ex, "STORED " + key + " " + image.length + " BYTES MATCH " + tag(body, "match_rate2"));
		});
		server.createContext("/ishyigapi/getImage.jsp", ex -> {
			String body = read(ex);
			byte[] image;
			synchronized (images) {
				image = images.get(tag(body, "FOLDER") + "/" + tag(body, "GLOBAL_INEZA_ID"));
			}
			StringBuilder res = new StringBuilder(image == null ? "NO IMAGE" : "IMAGE");
			for (int i = 0; image != null && i <= image.length; i++) {
				res.append(",").append(i < image.length ? "" + image[i] : "END");
			}
			answer(ex, res.toString());
		});
		server.createContext("/ishyigapi/postLimit.jsp", ex -> {
			String affiliate = tag(read(ex), "affiliate_number");
			for (String line : members) {
				if (line.split(";")[1].equals(affiliate)) {
					answer(ex, "<LIMIT>" + line.split(";")[8] + "</LIMIT>");
					return;
				}
			}
			answer(ex, "ERROR NO AFFILIATE " + affiliate);
		});
		server.start();
		return server;
	}

	static String read(HttpExchange ex) throws java.io.IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String tag(String body, String name) {
		int start = body.indexOf("<" + name + ">");
		int end = body.indexOf("</" + name + ">");
		return start < 0 || end < start ? "" : body.substring(start + name.length() + 2, end).replace(".txt", "");
	}

	// the client skips the first line of every reply
	static void answer(HttpExchange ex, String res) throws java.io.IOException {
		byte[] out = ("ISHYIGAPI\n" + res + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081).getAddress().getPort();
		System.out.println("member server on http://localhost:" + port + "/ishyigapi/");
	}

}
