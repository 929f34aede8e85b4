/*
 * Failure type for a missing network connection, which CommunicationUtils shows as the
 * not-connected-to-internet warning.
 */
package pl.tellezo.android.utils.comm.controller;

public class NotConnectedToNetworkException extends CommunicationException {

	private static final long serialVersionUID = 5270947916778638807L;

	public NotConnectedToNetworkException() {
	}

	public NotConnectedToNetworkException(String detailMessage) {
		super(detailMessage);
	}

}
