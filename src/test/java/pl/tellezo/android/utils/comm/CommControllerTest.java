/*
 * Runs portal requests through CommController against an HttpServer on a loopback port, then
 * checks the parsed responses and how CommunicationUtils presents failures. The static block
 * starts the server once for the class and points the shared CommConfig at it, so every request
 * goes there. The server picks its reply by path and echoes the query or body back into the JSON,
 * letting a test see exactly what the client sent. Requests declare parameters through annotated
 * fields, and FormActivity collects task results and carries the field that shows validation
 * errors.
 */
package pl.tellezo.android.utils.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import co.caldevo.library.SmartWatchTestCase;

import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.tellezo.android.utils.app.BaseActivity;
import pl.tellezo.android.utils.comm.annotation.GETParamField;
import pl.tellezo.android.utils.comm.annotation.POSTParamField;
import pl.tellezo.android.utils.comm.annotation.ServerValidationField;
import pl.tellezo.android.utils.comm.controller.ApiException;
import pl.tellezo.android.utils.comm.controller.ApiExceptionHandler;
import pl.tellezo.android.utils.comm.controller.CommConfig;
import pl.tellezo.android.utils.comm.controller.CommController;
import pl.tellezo.android.utils.comm.controller.CommunicationIOException;
import pl.tellezo.android.utils.comm.controller.CommunicationUtils;
import pl.tellezo.android.utils.comm.controller.NotConnectedToNetworkException;

/** Portal requests against a server on loopback, and the communication errors shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class CommControllerTest extends SmartWatchTestCase {

    /** The body of the last request the server received */
    private static String sLastBody;

    static {
        try {
            // Port 0 lets the system pick a free port, read back below for the URL prefix; backlog
            // 0 leaves the backlog at the system default.
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    // Kept in a static field because the /form and /data replies are built from
                    // it.
                    sLastBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                final String path = exchange.getRequestURI().getPath();
                final String query = exchange.getRequestURI().getRawQuery();
                String body;
                int status = 200;
                if (path.equals("/echo")) {
                    // The raw, still-encoded query is put into name, so a test can compare the
                    // exact encoding the client produced.
                    body = "{\"status\":true,\"id\":\"7\",\"data\":{\"name\":\"" + query + "\",\"count\":1}}";
                } else if (path.equals("/form")) {
                    body = "{\"status\":true,\"data\":{\"name\":\"" + sLastBody + "\",\"count\":2}}";
                } else if (path.equals("/data")) {
                    // The request body is a JSON object; dropping its opening brace and prefixing
                    // status true turns it into the reply, so the posted objects come back as the
                    // response data.
                    body = "{\"status\":true," + sLastBody.substring(1);
                } else if (path.equals("/expired")) {
                    // A 403 with status true; the test expects this status to reach the caller
                    // unchanged.
                    status = 403;
                    body = "{\"status\":true}";
                } else if (path.equals("/invalid")) {
                    // Status false with a code and a message of field:text pairs separated by
                    // semicolons, which parseValidationError splits per field.
                    body = "{\"status\":false,\"error_code\":3,\"error_message\":\"name:is required;name:is too short\"}";
                } else {
                    // Any other path, such as /broken, returns 500 with an error code and message.
                    status = 500;
                    body = "{\"status\":true,\"error_code\":9,\"error_message\":\"Down for maintenance\"}";
                }
                final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, not the character count, so the header still
                // matches the body when it holds non-ASCII text.
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            // This configuration is global and set once; every test in the class shares the prefix
            // and the handler.
            CommConfig.getInstance().setDebug(false);
            CommConfig.getInstance().setUrlPrefix("http://127.0.0.1:" + server.getAddress().getPort());
            CommConfig.getInstance().setApiExceptionHandler(new ApiExceptionHandler() {
                @Override
                public String handleApiExeption(ApiException e, Activity activity) {
                    // Validation errors go onto the activity's annotated views, and the returned
                    // text becomes the message of the warning dialog.
                    displayValidationErrors(parseValidationError(e.getMessage()), activity);
                    return "Please correct the form";
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gson maps the JSON keys onto these fields through their SerializedName names.
     */
    public static class Item extends JsonMessageObject {
        @SerializedName("name")
        String name;
        @SerializedName("count")
        int count;

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    public static class ItemResponse extends ObjectPortalResponse<Item> {
    }

    public static class ItemsResponse extends DataPortalResponse<Item> {
    }

    public enum Sort {
        /**
         * The enum is sent by its serialized name, so the query carries sort=newest.
         */
        @SerializedName("newest") NEWEST
    }

    public static class GetItem extends GETParamsPortalRequest<ItemResponse> {
        @GETParamField("name")
        String name = "watch face";
        @GETParamField("sort")
        Sort sort = Sort.NEWEST;
        /**
         * Left null, so it is left out of the query.
         */
        @GETParamField("filter")
        String filter;
        /**
         * Lets one request class reach different server paths.
         */
        private final String suffix;

        GetItem(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public String getUrlSuffix() {
            return suffix;
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.GET;
        }
    }

    public static class PostForm extends POSTParamsPortalRequest<ItemResponse> {
        /**
         * The value is sent form-encoded as a%26b; empty and note are left out because one is
         * empty and the other null, giving name=a%26b&count=2.
         */
        @POSTParamField("name")
        String name = "a&b";
        @POSTParamField("empty")
        String empty = "";
        @POSTParamField("count")
        int count = 2;
        @POSTParamField("note")
        String note;

        @Override
        public String getUrlSuffix() {
            return "/form";
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.POST;
        }
    }

    /**
     * Carries its items in the request body as JSON instead of as form parameters.
     */
    public static class PostItems extends DataPortalRequest<Item, Item, ItemsResponse> {
        PostItems(Item... items) {
            super(items);
        }

        @Override
        public String getUrlSuffix() {
            return "/data";
        }

        @Override
        public RequestType getRequestType() {
            return RequestType.POST;
        }
    }

    /** A form whose field shows the server's validation errors, and that runs portal requests as tasks. */
    public static class FormActivity extends BaseActivity implements CommTask.CommListener {
        /**
         * The annotation ties this view to the "name" entries of a validation error; their texts
         * become the view's error.
         */
        @ServerValidationField("name")
        TextView nameView;
        final List<HttpResponse> results = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Created in onCreate, so the annotated field is set before any error can be shown on
            // it.
            nameView = new TextView(this);
            setContentView(nameView);
        }

        @Override
        public void onTaskSuccess(HttpResponse response) {
            results.add(response);
        }

        @Override
        public void onTaskError(HttpResponse response) {
            results.add(response);
        }

        /**
         * Exposes executeTask; the task finishes through onTaskSuccess or onTaskError, which add
         * the response to results.
         */
        boolean run(ActivityTaskRunner task) {
            return executeTask(task);
        }
    }

    public static class ActivityTaskRunner extends CommTask<ItemResponse, GetItem, Item> {
        <A extends Activity & CommListener> ActivityTaskRunner(A activity, GetItem request) {
            super(activity, request);
        }
    }

    /**
     * Singleton tied to the application; send runs on the test thread and its result is used at
     * once.
     */
    private static CommController controller() {
        return CommController.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void getRequestSendsItsAnnotatedFieldsAndParsesTheAnswer() throws Exception {
        final FormActivity activity = Robolectric.setupActivity(FormActivity.class);
        activity.run(new ActivityTaskRunner(activity, new GetItem("/echo")));
        // The task finishes off the test thread, so the test polls until a callback adds the
        // response.
        waitUntil(() -> !activity.results.isEmpty());

        final ItemResponse response = (ItemResponse) activity.results.get(0);
        assertTrue(response.isCorrect());
        assertEquals("7", response.getId());
        // The space is encoded as %20, not +, the fields come in declaration order, and the null
        // filter is skipped.
        assertEquals("name=watch%20face&sort=newest", response.getData().name);
    }

    @Test
    public void postParamsSkipEmptyAndUnsetFields() {
        final ItemResponse response = controller().send(new PostForm());

        assertTrue(response.isCorrect());
        assertEquals("name=a%26b&count=2", response.getData().name);
    }

    @Test
    public void dataRequestPostsItsObjectsAsJson() {
        final ItemsResponse response = controller().send(new PostItems(new Item("one", 1), new Item("two", 2)));

        assertTrue(response.isCorrect());
        assertEquals(2, response.getDataAsList().size());
        assertEquals("two", response.getData()[1].name);
    }

    @Test
    public void errorsComeBackAsTheirExceptions() throws Exception {
        // An answer with status false becomes an ApiException carrying the server's error_code, 3.
        final ItemResponse invalid = controller().send(new GetItem("/invalid"));
        assertTrue(invalid.getCommunicationException() instanceof ApiException);
        assertEquals(3, ((ApiException) invalid.getCommunicationException()).getCode());

        final int closedPort;
        // Binding and then closing a socket gives a loopback port with nothing listening, so the
        // request below is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // getUrl is overridden so the request goes to that closed port instead of the configured
        // prefix.
        final ItemResponse refused = controller().send(new GetItem("/echo") {
            @Override
            public String getUrl() {
                return "http://127.0.0.1:" + closedPort + "/echo";
            }
        });
        assertTrue(refused.getCommunicationException() instanceof CommunicationIOException);

        // An expired session comes back as it is when no auto-login handler is set
        assertEquals(403, controller().send(new GetItem("/expired")).getHttpStatus());

        final ItemResponse serverError = controller().send(new GetItem("/broken"));
        // A 500 answer counts as a server error and not as a communication error.
        assertTrue(serverError.isServerError());
        assertFalse(serverError.isCommunicationError());

        // Removing the active network comes last because it changes connectivity for the rest of
        // this test; the request then fails with NotConnectedToNetworkException.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ItemResponse offline = controller().send(new GetItem("/echo"));
        assertTrue(offline.getCommunicationException() instanceof NotConnectedToNetworkException);
    }

    private static String warningFor(FormActivity activity, HttpResponse response) {
        // Shows the error for the response; idling lets the dialog appear before its message is
        // read.
        CommunicationUtils.onCommunicationError(activity, response);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void communicationErrorsAreShownToTheUser() throws Exception {
        final FormActivity activity = Robolectric.setupActivity(FormActivity.class);

        // The message is the server's error_message with its error_code appended.
        assertEquals("Down for maintenance (code 9)", warningFor(activity, controller().send(new GetItem("/broken"))));
        // The configured ApiExceptionHandler supplies this message and puts the validation texts,
        // joined by newlines, onto the name view.
        assertEquals("Please correct the form", warningFor(activity, controller().send(new GetItem("/invalid"))));
        assertEquals("is required\nis too short", activity.nameView.getError().toString());

        // A response built straight from an exception, with nothing sent, gets a fixed message for
        // its exception type.
        final ItemResponse refused = new GetItem("/echo").buildResponseFromException(new CommunicationIOException("refused"));
        assertEquals("Couldn't communicate with the server.", warningFor(activity, refused));
        final ItemResponse offline = new GetItem("/echo").buildResponseFromException(new NotConnectedToNetworkException());
        assertEquals("You are not connected to the Internet.", warningFor(activity, offline));
    }
}
