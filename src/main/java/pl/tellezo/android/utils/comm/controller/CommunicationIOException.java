/*
 * Failure type that CommunicationUtils maps to the generic could-not-communicate warning; its
 * constructors only pass message and cause to CommunicationException.
 */
package pl.tellezo.android.utils.comm.controller;

public class CommunicationIOException extends CommunicationException {

	private static final long serialVersionUID = 6308583223990896518L;

	public CommunicationIOException() {
	}

	public CommunicationIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CommunicationIOException(String detailMessage) {
		super(detailMessage);
	}

	public CommunicationIOException(Throwable throwable) {
		super(throwable);
	}

}
