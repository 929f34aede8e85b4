/*
 * A portal response whose JSON supplies an "id" string and a single "data" object of type T, both
 * filled by Gson.
 */
package pl.tellezo.android.utils.comm;

import com.google.gson.annotations.SerializedName;

public class ObjectPortalResponse<T extends JsonMessageObject> extends PortalResponse{
	
	@SerializedName("id")
	private String id;
	
	@SerializedName("data")
	private T data;
	
	public String getId() {
		return id;
	}

	public T getData() {
		return data;
	}
}
