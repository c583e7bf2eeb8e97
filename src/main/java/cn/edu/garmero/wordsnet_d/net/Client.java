/*
 * Fetches collocation data for a numeric id with an HTTP GET to a query script under BASE_URL,
 * passing KEY and the id as parameters. The body is kept only on a 200 response, and the
 * connection manager is shut down either way. The reply is parsed as a JSON array whose first
 * element is itself an array, and entries 6 and 7 of that inner array become the two results.
 */
package cn.edu.garmero.wordsnet_d.net;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class Client {
	public static String BASE_URL = "http://update.wordsapp.example/";
	public static String[] BASE_URL_LIST = {
		"http://wordsapp.example/nsp/geturl.php?path=",
		"http://update.wordsapp.example/",
		"http://mirror.wordsapp.example/android/"
	};
	public static String KEY = "YOUR_API_KEY";

	/**
	 * The returned array always has two slots. If the request fails or the status is not 200, the
	 * body stays empty, new JSONArray("") throws a caught JSONException, and both slots stay null.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * 
	 * @param id
	 */
	public static String[] getCollocation(int id) {
		String[] ret = new String[2];
		URI url;
		String result = "";
		HttpClient client = null;
		
		try {
				url = new URI(BASE_URL+"query.php?key="+KEY+"&id="+id);
				HttpGet get = new HttpGet(url);
				client = new DefaultHttpClient();
				HttpResponse httpResponse;
				httpResponse = client.execute(get);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(result);
				}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		//parse JSON
		try {
			JSONArray json = new JSONArray(result);
			json = json.getJSONArray(0);
			ret[0] = json.getString(6);
			ret[1] = json.getString(7);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
