/*
 * Serializes the annotated fields of the concrete request class into a form-encoded body. Each
 * value is taken by reflection, enum constants are mapped through SerializedName, and each name
 * and value is URL-encoded as UTF-8, with pairs joined by ampersands.
 */
package pl.tellezo.android.utils.comm;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import pl.tellezo.android.utils.comm.annotation.POSTParamField;
import pl.tellezo.android.utils.comm.controller.CommunicationException;

public abstract class POSTParamsPortalRequest<D extends PortalResponse> extends PortalRequest<D> {
	
	private static final String TAG = POSTParamsPortalRequest.class.getSimpleName();
	
	@Override
	public String buildRequest() throws CommunicationException {
		final StringBuilder result = new StringBuilder();		
		
		// Only fields declared directly on the runtime class are seen. The JVM does not guarantee
		// any order for them, so parameter order in the body may vary.
		final Field[] requestFields = getClass().getDeclaredFields(); 
		for (int i=0; i<requestFields.length; i++){		
			try {
				final Field field = requestFields[i];
				field.setAccessible(true);				
				
				POSTParamField annos = field.getAnnotation(POSTParamField.class);
				if(annos!=null) {					
					String paramName = annos.value();
					Object value = field.get(this);
					String paramVal = value == null ? null : String.valueOf(value);
					
					Class<?> fieldClass = field.getType();
					// An enum constant's name is replaced by its SerializedName value when
					// present; otherwise the name itself is sent.
					if(fieldClass.isEnum() && paramVal != null){
						final Field enumField = fieldClass.getField(paramVal);
						final SerializedName enumAnnos = enumField.getAnnotation(SerializedName.class);
						if(enumAnnos != null) {
							paramVal = enumAnnos.value();
						}
					}
					
					try {
						// Both null and empty values are dropped entirely, so the body never
						// contains a bare "name=" pair.
						if(paramVal != null && !paramVal.equals("")) {
							// The separator goes only before the second and later pairs; for
							// example, fields a=1 and b=2 give "a=1&b=2".
							if(result.length()>0)
								result.append("&");
							result.append(URLEncoder.encode(paramName, "UTF-8"));
							result.append("=");
							result.append(URLEncoder.encode(paramVal, "UTF-8"));
							if(DEBUG) {
								Log.i(TAG, paramName + " = " + paramVal);
							}
						} else if (DEBUG){
							Log.i(TAG, paramName + " - was not set! ");
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						throw new CommunicationException(e);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		if(DEBUG)
			Log.i(TAG, "Content: " + result.toString());
		return result.toString();
	}
}
