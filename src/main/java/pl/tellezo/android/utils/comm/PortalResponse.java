/*
 * Maps the portal's JSON status flag, error code and error message onto the generic HTTP response
 * accessors.
 */
package pl.tellezo.android.utils.comm;

import com.google.gson.annotations.SerializedName;

import pl.tellezo.android.utils.comm.controller.ApiException;

public class PortalResponse extends HttpResponse {
		
	@SerializedName("status")
	protected boolean status;
	
	@SerializedName("error_code")
	protected int actionErrors;
	
	@SerializedName("error_message")
	protected String errorMessage;

	
	public boolean isStatusCorrect(){
		return status;
	}

	@Override
	public int getActionErrors() {
		return actionErrors;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Treats the session as expired on HTTP 403, or when the stored exception is an ApiException
	 * with code NOT_LOGGED_USER. A null exception fails the instanceof check, so only 403 counts
	 * then.
	 */
	@Override
	public boolean isSessionExpired() {
		boolean sessionExpired = false;
		if(getCommunicationException() instanceof ApiException){
			ApiException e = (ApiException) getCommunicationException();
			sessionExpired = (e.getCode() == ApiException.Error.NOT_LOGGED_USER);
		}
		
		return (getHttpStatus() == 403 || sessionExpired);
	}
	
	
}
