package com.zaltatro.framework.base;

/**
 * A failed request. The type is shown to the user as an error code: the HTTP status for an
 * answer outside 2xx, {@link #TYPE_NETWORK} when no answer could be read.
 */
public class AppException extends Exception {

	/** No connection, a timeout or a broken transfer. */
	public static final int TYPE_NETWORK = 1;

	/**
	 * HTTP statuses have three digits, so they never equal TYPE_NETWORK.
	 */
	private final int type;

	public AppException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
