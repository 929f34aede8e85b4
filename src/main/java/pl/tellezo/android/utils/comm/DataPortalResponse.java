/*
 * Extends the portal response with an id and an array payload of message objects, read from the
 * "id" and "data" JSON keys.
 */
package pl.tellezo.android.utils.comm;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DataPortalResponse<T extends JsonMessageObject> extends PortalResponse{
	
	@SerializedName("id")
	private String id;
	
	@SerializedName("data")
	private T[] data;

	public String getId() {
		return id;
	}
	
	public T[] getData() {
		return data;
	}
	
	public List<T> getDataAsList(){
		// A missing array gives an immutable empty list rather than null. Otherwise the list is a
		// fixed-size view backed by the array.
		return data == null ? Collections.<T>emptyList() : Arrays.asList(data);
	}
}
