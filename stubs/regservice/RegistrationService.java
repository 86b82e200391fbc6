/*
 * Stands in for the maker's patient registration web service (the server WSUtils.regPatient
 * posts to), which can't be had. A small HTTP server on this machine: it stores each registered
 * patient as a JSON file, gives it an id and a key it generates, and answers with the doctor's
 * address the patient gave. A registration without the patient's e-mail or the serial key is
 * answered without a secretKey.
 */
package regservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

public class RegistrationService implements HttpHandler {
	private final File dir;
	private final SecureRandom random = new SecureRandom();

	public RegistrationService(File dir) {
		this.dir = dir;
	}

	/**
	 * Serves /regPatient on the loopback address; port 0 picks a free port.
	 */
	public static HttpServer start(int port, File dir) throws IOException {
		dir.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/regPatient", new RegistrationService(dir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "registrations"));
		System.out.println("registration service: http://127.0.0.1:" + server.getAddress().getPort() + "/regPatient");
	}

	@SuppressWarnings("unchecked")
	public synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject patient = (JSONObject) JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8"));
		JSONObject answer = new JSONObject();
		if (patient != null && filled(patient.get("email")) && filled(patient.get("serialKey"))) {
			int id = 1;
			while (new File(dir, id + ".json").exists())
				id++;
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			String key = new BigInteger(1, bytes).toString(16);
			patient.put("id", String.valueOf(id));
			patient.put("secretKey", key);
			OutputStream file = new FileOutputStream(new File(dir, id + ".json"));
			file.write(patient.toJSONString().getBytes("UTF-8"));
			file.close();
			answer.put("id", String.valueOf(id));
			answer.put("secretKey", key);
			answer.put("emailAccount", patient.get("doctorEmailByPatient"));
		}
		byte[] body = answer.toJSONString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static boolean filled(Object value) {
		return value != null && value.toString().length() > 0;
	}
}
