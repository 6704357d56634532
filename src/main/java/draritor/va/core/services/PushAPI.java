package draritor.va.core.services;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.apache.log4j.Logger;

/**
 * Sends notifications to WOI, the server outside this program, as HTTP POSTs of JSON.
 */
public class PushAPI {

	private static final Logger logger = Logger.getLogger(PushAPI.class);

	/** POSTs the JSON to the url; an answer other than 2xx throws. */
	public void sendPostApiJson(String url, String json) throws IOException, InterruptedException {
		HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build()
				.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
		logger.info("POST " + url + " " + json + " answered " + response.statusCode() + " " + response.body());
		if (response.statusCode() / 100 != 2) {
			throw new IOException("POST " + url + " answered " + response.statusCode());
		}
	}
}
