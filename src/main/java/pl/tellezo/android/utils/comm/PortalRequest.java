/*
 * Implements HttpRequest for the portal API using Gson. The URL is a configured prefix plus the
 * subclass suffix, and POST requests serialize the request object itself as the body. Responses
 * are read from the stream, optionally HTML-unescaped, and parsed into the response type. Non-2xx
 * bodies that fail to parse fall back to an empty response, and any response failing
 * isStatusCorrect becomes an ApiException. All requests share one Gson instance, built lazily from
 * CommConfig's builder.
 */
package pl.tellezo.android.utils.comm;

import android.text.Html;
import android.util.Log;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tellezo.android.utils.comm.controller.ApiException;
import pl.tellezo.android.utils.comm.controller.CommConfig;
import pl.tellezo.android.utils.comm.controller.CommunicationException;
import pl.tellezo.android.utils.comm.controller.CommunicationIOException;

public abstract class PortalRequest<T extends PortalResponse> extends HttpRequest<T>{
	
	private static final String TAG = PortalRequest.class.getSimpleName();
	protected static final boolean DEBUG = CommConfig.getInstance().isDebug();
		
	protected final static String URL_PREFIX = CommConfig.getInstance().getUrlPrefix();
	
//	FIXME - This static instance may be not safe enough
	private static Gson gsonInstance = null;
	
	@Override
	public String getUrl() {
		// The two parts are joined as they are, so prefix "/api/" and suffix "users" give
		// "/api/users"; the separating slash must come from one of them.
		return URL_PREFIX + getUrlSuffix();
	}
	
	@Override
	public String buildRequest() throws CommunicationException {
		if(DEBUG) Log.i(TAG, "Request url:" + getUrl());

		String json = null;
		// Only POST gets a body; GET, PUT and DELETE return null here.
		if(getRequestType() != RequestType.POST){
			if(DEBUG)
				Log.i(TAG, "Build request isn't required");
		}else{
			// Gson serializes this request's own fields, so the fields a subclass declares form
			// the body.
			json = getGson().toJson(this);
			if(DEBUG)Log.i(TAG, "Created json body:\n" + prettyJson(json));
		}
		return json;
	}

	@Override
	public T buildResponse(int httpStatus, InputStream is) throws CommunicationException {
		try {
			String baseJson = CharStreams.toString(new InputStreamReader(is));
			String escapedJson = Html.fromHtml(baseJson).toString();

			String json = baseJson;
			// When the config asks for it, HTML entities such as &amp; are turned into plain
			// characters before parsing.
			if(CommConfig.getInstance().isEscapeResponseHtml()){
				json = escapedJson;
			}
			
			if(DEBUG) Log.i(TAG,"Building response from:\n" + prettyJson(json));
			
			final T response;
			// A 2xx body must parse, so a JsonSyntaxException reaches the caller; for other
			// statuses the status is kept even when the body is not valid JSON.
			if(httpStatus / 100 == 2) {
				response = readJson(json);
				response.setHttpStatus(httpStatus);
			} else {
				response = readJsonWithoutExteption(json);
				response.setHttpStatus(httpStatus);
			}
			// Runs after the status is set, so isStatusCorrect can take it into account; a failing
			// check throws an ApiException carrying the response's error message and action
			// errors.
			if(!response.isStatusCorrect()){
				throw new ApiException(response.getErrorMessage(), response.getActionErrors());
			}
			return response;
		} catch (IOException e) {
			throw new CommunicationIOException(e);
		}
	}
	
	private T readJson(String json) throws JsonSyntaxException{				
		return getGson().fromJson(json,  getResponseType());
	}
	
	private T readJsonWithoutExteption(String json) {
		final Type responseType = getResponseType();
		PortalResponse response;
		try{
			response = getGson().fromJson(json,  responseType);
		} catch (JsonSyntaxException jse){
			// Parsing "{}" yields a response with default field values, so an unreadable error
			// body still gives an object that can hold the status.
			response = getGson().fromJson(EMPTY_JSON_OBJECT,  responseType);
		}
		
		return (T)response;
	}
	
	private String prettyJson(String json){
		String pretty;
		try {
			// Indents by two spaces for logging; a body that is not a JSON object, an array for
			// instance, is logged raw after an "Unparsable" prefix.
			pretty = new JSONObject(json).toString(2);
		} catch (JSONException e) {
			pretty = "Unparsable:\n" + json;
		}
		return pretty;
	}
	
	protected Gson getGson(){
		// Double-checked locking builds the shared Gson once; a null builder from CommConfig falls
		// back to default settings.
		if(gsonInstance == null){
			synchronized(PortalRequest.class){
				if(gsonInstance == null){
					GsonBuilder builder = CommConfig.getInstance().getGsonBuilder();
					if(builder == null)
						builder = new GsonBuilder();
					gsonInstance = builder.create();
				}
			}
		}
		return gsonInstance;
	}
	
	@Override
	public T createEmptyResponseObject() {
		// Used by buildResponseFromException to get a blank response of the concrete type.
		return (T)getGson().fromJson(EMPTY_JSON_OBJECT, getResponseType());
	}
	

	/** Each sub class should return it's address to API server (without host name) */
	public abstract String getUrlSuffix();
	
	/** Should return the HTTP method of the request */
	@Override
	public abstract RequestType getRequestType();
	
	
}
