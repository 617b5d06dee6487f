/*
 * Turns the error member of a JSON-RPC response into a Throwable for jsonrpc4j's client to throw.
 * If error.data is an object with a textual exceptionTypeName and an object throwable, that
 * exception type is rebuilt from the throwable JSON. The first attempt goes through JsonUtil; if
 * it fails, a plain Jackson mapper tries again, and any failure of that second attempt is returned
 * instead. An error without an object data becomes a JsonRpcClientException built from its code
 * and message.
 */
package com.torsano.util.jsonrpc;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.googlecode.jsonrpc4j.JsonRpcClientException;
import com.torsano.util.Logger;

import java.io.IOException;

public class JsonRpcErrorResolver implements com.googlecode.jsonrpc4j.ExceptionResolver {
    private static final String logTag = JsonRpcErrorResolver.class.getSimpleName();

    /**
     * Shared instance; the class holds no per-call state, so one object can serve every client.
     */
    public static final JsonRpcErrorResolver INSTANCE = new JsonRpcErrorResolver();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Throwable resolveException(ObjectNode errorResponse) {
        Throwable baseThrowable = null;
        ObjectNode error = ObjectNode.class.cast(errorResponse.get("error"));

        // An error whose data is an object but lacks either expected field matches none of the
        // branches below, so null is returned.
        if (error.has("data") && !error.get("data").isNull() && error.get("data").isObject()) {
            final ObjectNode data = ObjectNode.class.cast(error.get("data"));

            if (data.has("exceptionTypeName") && data.get("exceptionTypeName") != null && !data.get("exceptionTypeName").isNull() && data.get("exceptionTypeName").isTextual()) {
                if (data.has("throwable") && data.get("throwable") != null && !data.get("throwable").isNull() && data.get("throwable").isObject()) {
                    final String exceptionTypeName = data.get("exceptionTypeName").asText();

                    try {
                        // findClass resolves the type name sent by the server, and the throwable
                        // node is written back to text because JsonUtil.fromJson takes a string.
                        baseThrowable = JsonUtil.fromJson(data.get("throwable").toString(), TypeFactory.defaultInstance().findClass(exceptionTypeName).asSubclass(Throwable.class));
                    } catch (IOException | ClassNotFoundException e) {
                        Logger.logDebug(logTag, "mapping failed on own deserializer");
                        e.printStackTrace();

                        try {
                            final ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            // constructFromCanonical also accepts generic type names, and the raw
                            // class is checked against Throwable before anything is read into it.
                            final JavaType throwableType = TypeFactory.defaultInstance().constructFromCanonical(exceptionTypeName);
                            if (!Throwable.class.isAssignableFrom(throwableType.getRawClass())) {
                                throw new IllegalArgumentException("Not a Throwable type: " + exceptionTypeName);
                            }
                            baseThrowable = mapper.readValue(mapper.treeAsTokens(data.get("throwable")), throwableType);
                        } catch (Exception ex) {
                            // The exception from the failed fallback is returned itself, so the
                            // caller still gets a Throwable to throw.
                            baseThrowable = ex;
                        }
                    }
                }
            }
        } else {
            baseThrowable = this.buildClientException(error);
        }

        return baseThrowable;
    }

    @SuppressWarnings("rawtypes")
    private JsonRpcClientException buildClientException(final ObjectNode error) {
        final int code = error.get("code").asInt();
        final String message = error.get("message").asText();

        return new JsonRpcClientException(code, message, error.get("data"));
    }
}
