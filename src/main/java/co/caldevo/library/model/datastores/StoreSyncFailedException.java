package co.caldevo.library.model.datastores;

/**
 * Thrown when synchronization of one or more DataItemStore did not succeed.
 */
public class StoreSyncFailedException extends Exception {

	private static final long serialVersionUID = -2023746957120295373L;

	public StoreSyncFailedException() {
		super();
	}

	public StoreSyncFailedException(String detailMessage) {
		super(detailMessage);
	}

	public StoreSyncFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public StoreSyncFailedException(Throwable throwable) {
		super(throwable);
	}
}
