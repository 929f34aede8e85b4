package pl.tellezo.android.utils.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.InputStream;

/**
 * {@link AbstractImageLoader} implementation which loads bitmap from HTTP
 * server.
 * 
 */
public class HttpImageLoader extends AbstractImageLoader<String> {

	private static final String TAG = HttpImageLoader.class.getSimpleName();
	private static final boolean DEBUG = false;

	private String hostName;

	/**
	 * Constructor.
	 * 
	 * @param cacheSize
	 *            - allowed size of RAM memory that cannot be exceeded.
	 */
	public HttpImageLoader(int cacheSize) {
		super(cacheSize);
	}

	@Override
	protected Bitmap loadBitmap(String imageKey) {
		String targetURl = TextUtils.isEmpty(hostName) ? imageKey : hostName + imageKey;

		HttpGet httpRequest = new HttpGet(targetURl);
		HttpClient client = getHttpClient();
		HttpResponse response;
		Bitmap img = null;
		try {
			response = client.execute(httpRequest);
			// Only a 200 response is decoded, and any other status returns null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream content = response.getEntity().getContent();
				img = BitmapFactory.decodeStream(content);
			}
		} catch (ClientProtocolException e) {
			// failures leave the bitmap null
		} catch (OutOfMemoryError e) {
			// failures leave the bitmap null
		} catch (Exception e) {
			// failures leave the bitmap null
		} finally {
			// Each load creates its own client, so its connections are released after every
			// request.
			client.getConnectionManager().shutdown();
		}
		return img;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * An override must return a fresh client each time, because loadBitmap shuts down its
	 * connection manager after one use.
	 */
	protected HttpClient getHttpClient() {
		return new DefaultHttpClient();
	}
}
