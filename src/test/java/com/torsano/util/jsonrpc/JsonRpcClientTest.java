/*
 * Runs JsonRpcHttpClient against a JDK HttpServer on loopback. Its one handler records the posted
 * body and version header, then replies with whatever the test last put in answer. start() builds
 * the client the way the app does: a mapper that skips unknown fields, an error resolver chain and
 * a fixed version header. call() finds a service method by name and passes its generic return
 * type, so the result is decoded to the declared type, with "42" as the request id.
 */
package com.torsano.util.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dramezo.api.exception.NotFriendException;
import com.dramezo.api.service.AccountService;
import com.dramezo.api.service.FriendService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.jsonrpc4j.DefaultExceptionResolver;
import com.googlecode.jsonrpc4j.JsonRpcClientException;
import com.googlecode.jsonrpc4j.MultipleExceptionResolver;
import com.googlecode.jsonrpc4j.ReflectionUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The RPC client as ApiManager assembles and calls it, against a small local HTTP endpoint: the request
 * JSON it posts, a result read back in the declared return type, and error payloads mapped to exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRpcClientTest {

    private HttpServer server;
    /**
     * Written by the test and read on the server's handler thread; posted and apiVersion travel
     * the other way, hence volatile.
     */
    private volatile String answer;
    private volatile String posted;
    private volatile String apiVersion;
    private JsonRpcHttpClient client;

    @Before
    public void start() throws Exception {
        // Port 0 picks a free port, which is read back when the client URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> {
            // The \A delimiter makes the whole request body a single token.
            posted = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            apiVersion = exchange.getRequestHeaders().getFirst("X-Azar-API-Version");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is fixed before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        client = new JsonRpcHttpClient(mapper,
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/json"), new HashMap<>());
        // JsonRpcErrorResolver is asked first, and DefaultExceptionResolver only when the first
        // produces no exception.
        client.setExceptionResolver(new MultipleExceptionResolver(JsonRpcErrorResolver.INSTANCE, DefaultExceptionResolver.INSTANCE));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Azar-API-Version", "690");
        client.setHeaders(headers);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object call(Class<?> service, String name, Object... args) throws Throwable {
        Method method = null;
        // Overloads are not told apart: the last method with that name wins.
        for (Method m : service.getMethods()) if (m.getName().equals(name)) method = m;
        // parseArguments lays the arguments out for that method; the map holds no extra headers
        // and "42" is the id.
        return client.invokeRpc(name, ReflectionUtil.parseArguments(method, args), method.getGenericReturnType(),
                new HashMap<>(), "42");
    }

    @Test
    public void postsAJsonRpcRequestAndReadsTheResultInTheDeclaredType() throws Throwable {
        answer = "{\"jsonrpc\":\"2.0\",\"id\":\"42\",\"result\":true}";
        assertEquals(Boolean.TRUE, call(AccountService.class, "checkAzarIdAvailability2", "alice"));
        JsonNode request = new ObjectMapper().readTree(posted);
        assertEquals("2.0", request.get("jsonrpc").asText());
        assertEquals("42", request.get("id").asText());
        assertEquals("checkAzarIdAvailability2", request.get("method").asText());
        // Arguments are posted by position as a JSON array.
        assertEquals("[\"alice\"]", request.get("params").toString());
        // The header set in start() reaches the server on every call.
        assertEquals("690", apiVersion);

        // A null result is a void or null answer.
        answer = "{\"jsonrpc\":\"2.0\",\"id\":\"42\",\"result\":null}";
        assertEquals(null, call(FriendService.class, "deleteFriend", "f1"));
    }

    @Test
    public void errorPayloadsAreThrownAsTheirExceptionTypes() throws Throwable {
        // data names the exception class and holds its fields under throwable, so the client
        // throws NotFriendException with reason "gone".
        answer = "{\"jsonrpc\":\"2.0\",\"id\":\"42\",\"error\":{\"code\":304,\"message\":\"gone\",\"data\":"
                + "{\"exceptionTypeName\":\"com.dramezo.api.exception.NotFriendException\",\"throwable\":{\"reason\":\"gone\"}}}}";
        try {
            call(FriendService.class, "deleteFriend", "f1");
            fail("expected NotFriendException");
        } catch (NotFriendException e) {
            assertEquals("gone", e.getReason());
        }
        // Without data, the code and message come back as a JsonRpcClientException.
        answer = "{\"jsonrpc\":\"2.0\",\"id\":\"42\",\"error\":{\"code\":-32601,\"message\":\"Method not found\"}}";
        try {
            call(FriendService.class, "deleteFriend", "f1");
            fail("expected JsonRpcClientException");
        } catch (JsonRpcClientException e) {
            // The error's code and message come through as they were sent.
            assertEquals(-32601, e.getCode());
            assertEquals("Method not found", e.getMessage());
        }
    }
}
