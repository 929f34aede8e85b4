/*
 * Common state of a parsed HTTP response, the status code and any communication exception, from
 * which the correctness checks are derived.
 */
package pl.tellezo.android.utils.comm;

import pl.tellezo.android.utils.comm.controller.CommunicationException;

public abstract class HttpResponse {
	
	/**
	 * -1 marks a status never set; -1 / 100 is 0, so isServerError reports true until
	 * setHttpStatus runs.
	 */
	private int httpStatus = -1;
	private CommunicationException communicationException = null;
		
	public int getHttpStatus() {
		return httpStatus;
	}
	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
	public CommunicationException getCommunicationException() {
		return communicationException;
	}
	public void setCommunicationException(CommunicationException communicationException) {
		this.communicationException = communicationException;
	}
	
	public boolean isCorrect(){
		return !isServerError() && !isCommunicationError();
	}
	public boolean isServerError(){
		// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 302 or 404
		// count as errors like 500.
		return httpStatus / 100 != 2;
	}
	public boolean isCommunicationError(){
		return communicationException != null;
	}
	
	/**
	 * Returns true only when we can be sure that session is expired 
	 */
	public boolean isSessionExpired(){
		return false;
	}
	
	abstract public int getActionErrors();
	abstract public String getErrorMessage();
}
