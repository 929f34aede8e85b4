/*
 * A portal request whose JSON body carries an array of message objects under the "data" key,
 * paired with a response holding data of another message type.
 */
package pl.tellezo.android.utils.comm;

import com.google.gson.annotations.SerializedName;

public abstract class DataPortalRequest<D1 extends JsonMessageObject, D2 extends JsonMessageObject, D3 extends DataPortalResponse<D2>> extends PortalRequest<D3> {
	
	@SerializedName("data")
	private D1[] data;
	
	/**
	 * The varargs array is stored as given; Gson serializes it when PortalRequest builds a POST
	 * body.
	 */
	public DataPortalRequest(D1... data) {
		super();
		this.data = data;
	}
	
	public D1[] getData() {
		return data;
	}
}
