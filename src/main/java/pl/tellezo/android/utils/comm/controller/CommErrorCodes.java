/*
 * Numeric error codes held as byte constants, so every value fits the byte range of -128 to 127.
 * The values run from 1 to 36 except 2 and 27, and INTERNAL_SERVER_ERROR at -1 is the only
 * negative one.
 */
package pl.tellezo.android.utils.comm.controller;

/**
 * Being an interface, its fields are implicitly public static final, so the repeated modifiers
 * change nothing and an implementing class can use the names unqualified.
 */
public interface CommErrorCodes {
	public static final byte INTERNAL_SERVER_ERROR = -1;

	public static final byte NOT_LOGGED_USER = 1;
	public static final byte VALIDATION_ERROR = 3;
	public static final byte MAIL_NOT_SEND = 4;
	public static final byte WRONG_EMAIL_OR_PASSWORD = 5;
	public static final byte REGISTERED_USER_HAS_TO_LOGIN = 6;
	public static final byte NO_ROLE = 7;
	public static final byte NO_PERMISSION = 8;
	public static final byte NOT_POST_METHOD = 9;
	public static final byte NO_PAGED_LIST_DATA = 10;
	public static final byte ENTITY_NOT_FOUND = 11;
	public static final byte NO_JSON_DATA = 12;
	public static final byte GENERAL_SETTING_NOT_FOUND = 13;
	public static final byte IDS_NOT_EQUALS = 14;
	public static final byte NOT_PUT_METHOD = 15;
	public static final byte NOT_GET_METHOD = 16;
	public final static byte ID_NOT_FOUND = 17;
	public final static byte WRONG_JSON = 18;
	public final static byte UNSUPPORTED_METHOD = 19;
	public final static byte CAN_NOT_CHANGE_STATUS = 20;
	public final static byte FUTURE_DATE = 21;
	public final static byte PAST_DATE = 22;
	public final static byte EMAIL_NOT_FOUND = 23;

	public final static byte PASSWORD_NOT_FOUND = 24;
	public final static byte CAN_NOT_DELETE_ENTITY = 25;
	public final static byte NO_EJB_PERMISSION = 26;

	public final static byte ENTITY_DELETED = 28;

	public final static byte CAN_NOT_DELETE_CURRENT_USER = 29;

	public final static byte ENTITY_EXIST = 30;
	public final static byte EMAIL_EXIST = 31;

	public final static byte USER_INACTIVE = 32;
	public final static byte PAYU_ERROR = 33;
	public final static byte NOT_DELETE_METHOD = 34;
	public final static byte NO_PARAMETER = 35;
	public final static byte VOICE_PARSING_EXCEPTION = 36;
}
