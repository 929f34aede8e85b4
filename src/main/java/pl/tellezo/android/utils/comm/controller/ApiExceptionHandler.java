/*
 * Turns server validation errors into error marks on an activity's form views.
 * parseValidationError splits a "name:message;name:message" string into a map from names to
 * message lists. displayValidationErrors then matches each key to an activity field marked with
 * ServerValidationField and sets the joined messages as that view's error. Subclasses supply
 * handleApiExeption to turn an ApiException into text.
 */
package pl.tellezo.android.utils.comm.controller;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.tellezo.android.utils.comm.annotation.ServerValidationField;

public abstract class ApiExceptionHandler {

    /**
     * CommunicationUtils shows the returned text as a warning, and a null return shows nothing.
     */
    public abstract String handleApiExeption(ApiException e, Activity activity);

    /**
     * Messages for the same name keep their input order, e.g. "email:bad;email:taken;name:empty"
     * gives {email=[bad, taken], name=[empty]}. Each segment needs a colon, and any text after a
     * second colon is dropped.
     */
    public static HashMap<String, List<String>> parseValidationError(String message) {
        HashMap<String, List<String>> pairs = new HashMap<String, List<String>>();
        String[] errors = message.split(";");
        for (String s : errors) {
            String[] errorArr = s.split(":");
            List<String> list = new ArrayList<String>();
            if (pairs.containsKey(errorArr[0]))
                list = pairs.get(errorArr[0]);
            list.add(errorArr[1]);
            pairs.put(errorArr[0], list);
        }
        return pairs;
    }

    public static void displayValidationErrors(HashMap<String, List<String>> errors, Activity activity){
        if (errors == null)
            return;

        HashMap<String, TextView> formInputs = new HashMap<String, TextView>();
        // Only fields declared on the activity's own class are scanned, not inherited ones.
        Field[] activityFields = activity.getClass().getDeclaredFields();

        for (int i = 0; i < activityFields.length ; i++) {
            try {
                Field field = activityFields[i];
                field.setAccessible(true);

                ServerValidationField annos = field.getAnnotation(ServerValidationField.class);
                if (annos != null) {
                    String messageFieldName = annos.value();
                    if (TextView.class.isAssignableFrom(field.getType())) {
                        TextView tv = (TextView) activityFields[i].get(activity);
                        tv.setClickable(true);
                        tv.setFocusable(true);
                        tv.setFocusableInTouchMode(true);
                        // Clears an error left from an earlier call, so views with no entry in the
                        // new map end up without one.
                        tv.setError(null);
                        formInputs.put(messageFieldName, tv);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Keys with no matching annotated view are skipped, and each message list is joined with
        // newlines and coloured black over its full length.
        for (Map.Entry<String, List<String>> entry : errors.entrySet()) {
            TextView tv = formInputs.get(entry.getKey());
            if (tv != null){
                String msg = "";
                List<String> list = entry.getValue();
                for (String string : list) {
                    if (msg.length() > 0)
                        msg += "\n";
                    msg += string;
                }

                int ecolor = activity.getResources().getColor(android.R.color.black);
                ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
                ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);

                tv.setError(ssbuilder);
            }
        }
    }

}
