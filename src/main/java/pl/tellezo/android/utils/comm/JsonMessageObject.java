/*
 * Marker base for objects exchanged as JSON message payloads; it declares no members.
 */
package pl.tellezo.android.utils.comm;

public abstract class JsonMessageObject {

}
