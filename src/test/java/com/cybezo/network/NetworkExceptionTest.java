/*
 * Builds NetworkException from response bodies. A JSON body gives the status code, the error name
 * as a NetExcep constant, and the message. An unknown error name, or a body that is not JSON,
 * still gives exception_unknow.
 */
package com.cybezo.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkExceptionTest {
    @Test
    public void readsTheErrorBody() {
        NetworkException e = new NetworkException("{\"status_code\":401,\"error\":\"auth_token_expired\",\"message\":\"expired\"}");
        assertEquals(NetworkException.NetExcep.auth_token_expired, e.getExceptionType());
        assertEquals(401, e.getStatusCode());
        assertEquals("expired", e.getMessage());
    }

    @Test
    public void anUnknownErrorNameOrABodyThatIsNoJsonStillGivesAType() {
        assertEquals(NetworkException.NetExcep.exception_unknow,
                new NetworkException("{\"status_code\":418,\"error\":\"teapot\"}").getExceptionType());
        NetworkException text = new NetworkException("Bad Gateway");
        // Text that is not JSON becomes the message as it stands.
        assertEquals("Bad Gateway", text.getMessage());
        assertEquals(NetworkException.NetExcep.exception_unknow, text.getExceptionType());
    }
}
