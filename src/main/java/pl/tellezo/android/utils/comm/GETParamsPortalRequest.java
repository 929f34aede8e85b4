/*
 * Builds a GET URL by appending one query parameter for each field of the concrete request class
 * that carries GETParamField. The result is cached after the first build.
 */
package pl.tellezo.android.utils.comm;

import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import pl.tellezo.android.utils.comm.annotation.GETParamField;

public abstract class GETParamsPortalRequest<D extends PortalResponse> extends PortalRequest<D> {

	private static final String TAG = GETParamsPortalRequest.class.getSimpleName();

	/**
	 * Built once on first access, so changes to annotated fields after the first getUrl call never
	 * reach the URL.
	 */
	private String urlInstance;

	@Override
	public String getUrl() {
		if(urlInstance==null) {
			String url = super.getUrl();
			urlInstance = buildUrl(url);
		}
		return urlInstance;
	}

	private String buildUrl(String url) {
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		// getDeclaredFields returns only the runtime class's own fields, so annotated fields
		// declared in a superclass are not sent.
		final Field[] requestFields = getClass().getDeclaredFields(); 
		for (int i=0; i<requestFields.length; i++){
			try {
				final Field field = requestFields[i];
				field.setAccessible(true);

				GETParamField annos = field.getAnnotation(GETParamField.class);
				if(annos!=null) {					
					String paramName = annos.value();
					Object value = field.get(this);
					String paramVal = value == null ? null : String.valueOf(value);

					Class<?> fieldClass = field.getType();
					// For an enum, String.valueOf gives the constant's name, which getField then
					// resolves. If that constant has a SerializedName, its value is sent instead;
					// for example, a constant ASC marked "asc" is sent as "asc".
					if(fieldClass.isEnum() && paramVal != null){
						final Field enumField = fieldClass.getField(paramVal);
						final SerializedName enumAnnos = enumField.getAnnotation(SerializedName.class);
						if(enumAnnos != null) {
							paramVal = enumAnnos.value();
						}
					}

					if(DEBUG) {
						Log.i(TAG, paramName + " = " + paramVal);
					}
					// Null values leave the parameter out, but an empty string is still appended
					// as an empty parameter.
					if(paramVal != null) {
						builder.appendQueryParameter(paramName, paramVal);
					}
				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

		return builder.build().toString();
	}
}
