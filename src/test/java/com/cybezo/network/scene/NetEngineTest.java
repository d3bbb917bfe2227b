/*
 * Tests the request path through NetEngine with Recorder acting as both the Config and the
 * RequestConvert, so nothing leaves the process. Recorder stores the URL, JSON body, form fields
 * and headers it is handed. It then throws its preset failure or returns its preset answer, and
 * its Gson-based JSONConvert parses that answer into the result type. The checks cover how
 * NetParams builds the URL, how POST params and form fields are sent, and how a thrown server
 * error reaches the caller.
 */
package com.cybezo.network.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cybezo.network.Header;
import com.cybezo.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;

/**
 * NetParams through NetEngine, the Targets and NetRequest, with a RequestConvert that records what
 * it is asked to send and answers a set body.
 */
@RunWith(RobolectricTestRunner.class)
public class NetEngineTest {
    /**
     * JUnit creates a new test instance for each test, so the answer and failure set in one test
     * do not carry into the next.
     */
    private final Recorder recorder = new Recorder();

    static class Recorder extends Config implements RequestConvert {
        String url;
        String json;
        Set<NetParams.FormBody> form;
        Set<Header> headers;
        /**
         * The default "{}" lets requests whose test sets no answer still parse into an empty
         * JsonObject.
         */
        String answer = "{}";
        /**
         * When this is set, every convert call throws it, after the request has been recorded.
         */
        NetworkException failure;

        @Override
        public String getBaseUrl() {
            return "http://127.0.0.1:9";
        }

        @Override
        public JSONConvert getJsonConvert() {
            return new JSONConvert() {
                @Override
                public <T> T parse(String text, Class<T> clazz) {
                    return new Gson().fromJson(text, clazz);
                }
            };
        }

        @Override
        public RequestConvert getRequestConvert() {
            // Returning itself means the engine sends every request through this recorder's
            // convert.
            return this;
        }

        @Override
        public String convert(String requestUrl, Set<Header> headers) throws NetworkException {
            // The header-only overload forwards with a null body and null form, so GET requests
            // are recorded in the same fields.
            return convert(requestUrl, null, null, headers);
        }

        @Override
        public String convert(String requestUrl, String jsonBody, Set<NetParams.FormBody> form, Set<Header> headers) throws NetworkException {
            // The request is recorded before the failure check, so a failing call still leaves its
            // URL and body readable.
            this.url = requestUrl;
            this.json = jsonBody;
            this.form = form;
            this.headers = headers;
            if (failure != null) {
                throw failure;
            }
            return answer;
        }
    }

    @Before
    public void setUp() {
        // The recorder is installed as the engine's global config before each test.
        NetEngine.setConfig(recorder);
    }

    @Test
    public void getSendsHostVersionPathIdAndQueryAndParsesTheAnswer() throws Exception {
        recorder.answer = "{\"id\":42,\"name\":\"notes.txt\"}";
        JsonObject item = NetEngine.request(NetParams.newBuilder().setApi("http://127.0.0.1:8080").setVersion(2)
                .setBaseUrl("/file/info").setId(42).get().addParam("scenario", "trash")
                .setResultType(JsonObject.class).build()).execute();

        assertEquals("http://127.0.0.1:8080/v2/file/info/42?scenario=trash", recorder.url);
        assertEquals("notes.txt", item.get("name").getAsString());
    }

    @Test
    public void postSendsParamsAsJsonAndNothingWhenEmpty() throws Exception {
        NetEngine.request(NetParams.newBuilder().setBaseUrl("/file/presign_upload").post()
                .param("folder_id", 7).setResultType(JsonObject.class).build()).execute();
        // With no setApi or setVersion, the host comes from Recorder's getBaseUrl and the version
        // segment defaults to /v1.
        assertEquals("http://127.0.0.1:9/v1/file/presign_upload", recorder.url);
        // The single param folder_id=7 is serialised as the JSON object {"folder_id":7}.
        assertEquals("{\"folder_id\":7}", recorder.json);

        File voice = new File("voice.amr");
        NetEngine.request(NetParams.newBuilder().setConfig(recorder).noVersion().setBaseUrl("sso/api/logout")
                .post().addFormField("voice_data", voice).setResultType(JsonObject.class).build()).execute();
        assertEquals("http://127.0.0.1:9/sso/api/logout", recorder.url);
        // A request carrying only a form field sends no JSON body, and the File object itself
        // reaches the form set.
        assertNull(recorder.json);
        assertEquals(voice, recorder.form.iterator().next().value);
    }

    @Test
    public void theServersErrorReachesTheCaller() {
        // The exception is built from a server JSON error body. The asserts show its error string
        // becomes action_permission_denied and its status_code becomes 403.
        recorder.failure = new NetworkException("{\"status_code\":403,\"error\":\"action_permission_denied\",\"message\":\"no\"}");
        try {
            NetEngine.request(NetParams.newBuilder().setBaseUrl("/item/delete").post()
                    .setResultType(JsonObject.class).build()).execute();
            // This line is reached only if execute returns instead of throwing.
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.action_permission_denied, e.getExceptionType());
            assertEquals(403, e.getStatusCode());
        }
    }
}
