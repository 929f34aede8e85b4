/*
 * Base for an HTTP call: subclasses supply the URL, method, body and response parsing, while the
 * response type T is recovered at runtime from the concrete subclass's generic parameter. A failed
 * exchange can still produce a T: an empty response carrying the exception.
 */
package pl.tellezo.android.utils.comm;

import com.google.common.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;

import pl.tellezo.android.utils.comm.controller.CommunicationException;

public abstract class HttpRequest<T extends HttpResponse>{
	
	protected final static String EMPTY_JSON_OBJECT  = "{}";
	
	/**
	 * TypeToken built with getClass() resolves T against the runtime subclass, so the type is only
	 * concrete when that subclass fixes T.
	 */
	public Type getResponseType(){
		return new TypeToken<T>(getClass()){}.getType();
	}
	
	public TypeToken<T> getResponseTypeToken(){
		return new TypeToken<T>(getClass()){};
	}
	
	public T buildResponseFromException(CommunicationException e) {
		T response = createEmptyResponseObject();
		response.setCommunicationException(e);
		return response;
	}
	
	public enum RequestType {POST, GET, PUT, DELETE}
	
	public abstract String getUrl();
	public abstract RequestType getRequestType();
	
	public abstract String buildRequest() throws CommunicationException;
	public abstract T buildResponse(int statusCode, InputStream inputStream)  throws CommunicationException;
	
	public abstract T createEmptyResponseObject();

}
