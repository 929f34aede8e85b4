/*
 * Holds settings for the communication layer in one lazily created instance shared through
 * getInstance. The debug flag, URL prefix and ApiExceptionHandler must be set before their getters
 * are called, or those getters throw a RuntimeException. The Gson builder, auto-login handler and
 * HTTP auth user have no such check and stay null until set.
 */
package pl.tellezo.android.utils.comm.controller;

import com.google.gson.GsonBuilder;

import pl.tellezo.android.utils.comm.HttpRequest;
import pl.tellezo.android.utils.comm.HttpResponse;

public class CommConfig {
	private static CommConfig instance = null;

	/**
	 * Boxed so that null can mark a value never set, which isDebug checks.
	 */
	private Boolean debug;
	private String urlPrefix;
	private ApiExceptionHandler apiExceptionHandler;
    private HttpAuthUser httpAuthUser;
    private AutoLoginHandler autoLoginHandler;

	private GsonBuilder gsonBuilder;

    private boolean escapeResponseHtml = true;

	/**
	 * The two type parameters tie the login request type to its response type.
	 */
	public static interface AutoLoginHandler<T1 extends HttpRequest, T2 extends HttpResponse>{
		public T1 getLoginRequest();
		public void handleLoginResponse(T2 loginResponse);
	}

	public static class HttpAuthUser{
		public String username;
		public String password;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CommConfig getInstance() {
		if (instance == null)
			instance = new CommConfig();
		return instance;
	}
	
	public GsonBuilder getGsonBuilder() {
		return gsonBuilder;
	}
	public void setGsonBuilder(GsonBuilder gsonBuilder) {
		this.gsonBuilder = gsonBuilder;
	}

	public Boolean isDebug() {
		if (debug == null)
			throw new RuntimeException("Fill CommConfig data!");
		return debug;
	}

	public String getUrlPrefix() {
		if (urlPrefix == null)
			throw new RuntimeException("Fill CommConfig data!");
		return urlPrefix;
	}
	public ApiExceptionHandler getApiExceptionHandler() {
		if (apiExceptionHandler == null)
			throw new RuntimeException("Fill CommConfig data!");
		return apiExceptionHandler;
	}

	public AutoLoginHandler getAutoLoginHandler() {
		return autoLoginHandler;
	}

	public void setAutoLoginHandler(AutoLoginHandler autoLoginHandler) {
		this.autoLoginHandler = autoLoginHandler;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public void setApiExceptionHandler(ApiExceptionHandler apiExceptionHandler) {
		this.apiExceptionHandler = apiExceptionHandler;
	}

    /**
     * Replaces any earlier credentials with a new HttpAuthUser rather than changing the old
     * object, so a reference obtained earlier keeps the old values.
     */
    public void setHttpAuth(String username, String password){
        HttpAuthUser httpAuthUser = new HttpAuthUser();
        httpAuthUser.username = username;
        httpAuthUser.password = password;
        this.httpAuthUser = httpAuthUser;
    }

    public HttpAuthUser getHttpAuthUser() {
        return httpAuthUser;
    }

    /**
     * True by default.
     */
    public boolean isEscapeResponseHtml() {
        return escapeResponseHtml;
    }

    /**
     * True by default.
     */
    public void setEscapeResponseHtml(boolean escapeResponseHtml) {
        this.escapeResponseHtml = escapeResponseHtml;
    }
}
