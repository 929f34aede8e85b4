/*
 * Sends HttpRequest objects over HttpURLConnection and turns each outcome into the request's own
 * response type. send() calls doSend(). If the response reports an expired session and an
 * auto-login handler is configured, send() sends the login request, hands its response to the
 * handler and retries once on success. doSend() checks connectivity, opens a connection with
 * language headers and optional authentication, and writes the body through sendJson(). It follows
 * a bounded number of 301/302 redirects as GET. The single instance installs its CookieManager as
 * the process-wide default, so cookies persist between calls until clearCookies().
 */
package pl.tellezo.android.utils.comm.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;

import pl.tellezo.android.utils.comm.HttpRequest;
import pl.tellezo.android.utils.comm.HttpResponse;
import pl.tellezo.android.utils.comm.POSTParamsPortalRequest;

public class CommController {
	private static final String TAG = CommController.class.getSimpleName();
	private static final boolean DEBUG = CommConfig.getInstance().isDebug();

	private static CommController instance = null;

	/**
	 * Double-checked lazy creation; only the first caller's context is used, and later contexts
	 * are ignored.
	 */
	public static CommController getInstance(Context context) {
		if (instance == null) {
			synchronized (CommController.class) {
				if (instance == null) {
					instance = new CommController(context);
				}
			}
		}

		return instance;
	}

	private final ConnectivityManager connectivityManager;

	private static final String PROPERTY_FIELD_CONTENT_TYPE = "Content-Type";
	private static final String PROPERTY_FIELD_CONTENT_LENGTH = "Content-Length";
	private static final String PROPERTY_VALUE_APPLICATION_JSON = "application/json";
	private static final String PROPERTY_VALUE_APPLICATION_FORM = "application/x-www-form-urlencoded";

	private static final String PROPERTY_FIELD_ACCEPT_LANGUAGE = "Accept-Language";
	private static final String PROPERTY_FIELD_CONTENT_LANGUAGE = "Content-Language";

	private static final String UTF_8 = "utf-8";
	private static final String METHOD_POST = "POST";
	private static final int MAX_REDIRECTIONS = 5;

	private final CookieManager cookieManager = new CookieManager();

	/**
	 * Installing the cookie manager as the default handler makes every HttpURLConnection in the
	 * process share this cookie store.
	 */
	private CommController(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		CookieHandler.setDefault(cookieManager);
	}

	public synchronized void clearCookies(){
		cookieManager.getCookieStore().removeAll();
	}

	/**
	 * Synchronized, so requests run one at a time; login and retry happen at most once per call,
	 * and a second expired response is returned as is.
	 */
	public synchronized <T extends HttpResponse> T send(HttpRequest<T> request) {
		T response = doSend(request);
		if (response.isSessionExpired() && CommConfig.getInstance().getAutoLoginHandler() != null){
			HttpResponse loginResponse = doSend(CommConfig.getInstance().getAutoLoginHandler().getLoginRequest());
			CommConfig.getInstance().getAutoLoginHandler().handleLoginResponse(loginResponse);
			if (loginResponse.isCorrect())
				response = doSend(request);
		}
		return response;
	}

	private <T extends HttpResponse> T doSend(HttpRequest<T> request){
        HttpResponse response;
        // Placeholder label so error logs still name something if the failure happens before the
        // request type is read.
        String method = "REQUEST";
		try {
			if (!isNetworkAvailable()) {
				throw new NotConnectedToNetworkException();
			}

			String message = null;
			URL url = new URL(request.getUrl());
            method = request.getRequestType().name();
            message = request.buildRequest();

			int responseCode;
			int redirectionsCount = 0;
			boolean redirect;
			InputStream is = null;

			do {
				HttpURLConnection urlConnection = openConnection(url);

				if (DEBUG) {
					Log.i(TAG, "Sending " + method + " request to: " + url);
				}

				// Form posts and DELETE turn off automatic redirect following so the loop below
				// sees 301/302 itself; other requests keep the connection's default setting.
				if (request.getRequestType() == HttpRequest.RequestType.DELETE || request instanceof POSTParamsPortalRequest) {
					urlConnection.setRequestProperty( PROPERTY_FIELD_CONTENT_TYPE, PROPERTY_VALUE_APPLICATION_FORM );
					urlConnection.setInstanceFollowRedirects(false);
				}

				urlConnection.setRequestMethod(method);
				sendJson(urlConnection, message);

				responseCode = urlConnection.getResponseCode();
				if (DEBUG) {
					Log.i(TAG, "Response status code: " + responseCode);
				}
				if (responseCode / 100 == 2) {
					redirect = false;
					is = urlConnection.getInputStream();
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					redirect = true;

					url = new URL(urlConnection.getHeaderField("Location"));
					urlConnection.disconnect();
					// The redirected request becomes a GET with no body, since message is cleared
					// as well.
					method = HttpRequest.RequestType.GET.name();
					message = null;
					if (DEBUG) {
						Log.i(TAG, "Redirecting to GET: " + url);
					}
					redirectionsCount++;
				} else {
					redirect = false;
					is = urlConnection.getErrorStream();
				}

			} while (redirect && redirectionsCount <= MAX_REDIRECTIONS);

            // The loop stops once redirectionsCount reaches 6, which is the first request plus six
            // redirects, seven requests in all; if the last one still answers 301/302, is stays
            // null and buildResponse receives that status with a null stream.
            response = request.buildResponse(responseCode, is);

        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, "Error performing " + method , e);
            }
            // No exception leaves doSend: I/O errors are wrapped, communication errors are passed
            // as they are, anything else is wrapped, and each is turned into a response by the
            // request.
            response = request.buildResponseFromException(new CommunicationIOException(e));
        } catch (CommunicationException e) {
            if (DEBUG) {
                Log.e(TAG, "Error performing"  + method, e);
            }
            response = request.buildResponseFromException(e);

        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "Error performing"  + method, e);
            }
            response = request.buildResponseFromException(new CommunicationException(e));
        }

        return (T) response;
    }

	private HttpURLConnection openConnection(URL url) throws IOException {
		final CommConfig.HttpAuthUser httpAuthUser = CommConfig.getInstance().getHttpAuthUser();
		if (httpAuthUser != null){
			// Replaces the process-wide default Authenticator on every connection while an auth
			// user is configured; with none set, any earlier default stays.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(httpAuthUser.username, httpAuthUser.password.toCharArray());
				}
			});
		}

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set; reading the response has no timeout here.
		urlConnection.setConnectTimeout(5000 /* milliseconds */);

		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		// On API level 10 and lower, output is enabled for every request, not only for those with
		// a body.
		if (Build.VERSION.SDK_INT <= 10) {
			urlConnection.setDoOutput(true);
		}

		String language = Locale.getDefault().getLanguage();

		urlConnection.setRequestProperty(PROPERTY_FIELD_ACCEPT_LANGUAGE, language);
		urlConnection.setRequestProperty(PROPERTY_FIELD_CONTENT_LANGUAGE, language);
		return urlConnection;
	}

	private void sendJson(HttpURLConnection urlConnection, String json) throws IOException {
        // A null body, as after a redirect, means nothing is written.
        if (json == null) {
            return;
        }

        if( urlConnection.getRequestMethod().equals( HttpRequest.RequestType.DELETE.name() )) {
            urlConnection.connect();
            return;
        }

		byte[] contentArray;

		if (json == null) {
			contentArray = new byte[0];
		} else {
			contentArray = json.getBytes(UTF_8);
		}

		// The length is the UTF-8 byte count, not the character count: "zł" gives 3.
		urlConnection.setRequestProperty(PROPERTY_FIELD_CONTENT_LENGTH, String.valueOf(contentArray.length));

		byte[] buffer = new byte[1024];

		// HttpURLConnection only writes a body with doOutput set
		urlConnection.setDoOutput(true);
		OutputStream os = urlConnection.getOutputStream();

		InputStream is = new ByteArrayInputStream(contentArray);
		int readBytes;

		while ((readBytes = is.read(buffer)) > 0) {
			os.write(buffer, 0, readBytes);
		}

		os.flush();
		os.close();
	}

	/**
	 * No active network gives null, which counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
