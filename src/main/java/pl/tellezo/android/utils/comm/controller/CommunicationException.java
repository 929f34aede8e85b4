package pl.tellezo.android.utils.comm.controller;

/**
 * Base of the errors that a communication with the server ends with.
 */
public class CommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String detailMessage) {
		super(detailMessage);
	}

	public CommunicationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CommunicationException(Throwable throwable) {
		super(throwable);
	}
}
