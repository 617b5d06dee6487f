/*
 * Sends JSON-RPC 2.0 calls over HTTP with OkHttp instead of the transport of the jsonrpc4j base
 * class. invokeRpc builds a POST with common and per-call headers and has writeRequest serialize
 * the call into a byte buffer. It then runs the request and passes the body stream to
 * readResponse, which returns the converted result or throws what the error resolver produces.
 * writeRequest and readResponse both hand the JSON tree to the request listener stored here, and
 * arguments and results are converted through JsonNodeConverter. Timeout, TLS and hostname setters
 * replace the OkHttp client with a rebuilt copy, so they affect only calls made afterwards.
 */
package com.torsano.util.jsonrpc;

import com.dramezo.api.dto.json.Deserializer;
import com.dramezo.api.dto.json.JsonNodeConverter;
import com.dramezo.api.dto.json.Serializer;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.googlecode.jsonrpc4j.JsonRpcClientException;
import com.googlecode.jsonrpc4j.DefaultExceptionResolver;
import com.googlecode.jsonrpc4j.ExceptionResolver;
import com.googlecode.jsonrpc4j.JsonRpcClient;
import com.torsano.ApiManager;
import com.torsano.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonRpcHttpClient extends com.googlecode.jsonrpc4j.JsonRpcHttpClient {
    private static final String logTag = JsonRpcHttpClient.class.getSimpleName();
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Defaults for every new instance: 60 000 ms to connect and 120 000 ms to read a response.
     */
    private static int connectTimeoutMs = 60 * 1000;
    private static int readTimeoutMs = 120 * 1000;

    private static boolean logHeaders = false;
    private static boolean shouldLogHeaders() {
        return logHeaders;
    }

    /**
     * Kept in this class because readResponse below reads this field rather than the base class's
     * resolver; it starts as jsonrpc4j's default resolver.
     */
    private ExceptionResolver errorResolver = DefaultExceptionResolver.INSTANCE;
    private JsonRpcClient.RequestListener interceptor;
    private OkHttpClient httpClient;
    private ObjectMapper mapper;

    public JsonRpcHttpClient(ObjectMapper mapper, URL url, Map<String, String> headers) {
        super(mapper, url, headers);

        this.mapper = mapper;

        // Cookies are stored in and sent from the cookie manager supplied by ApiManager, so every
        // instance shares one cookie store.
        this.httpClient = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(ApiManager.getCookieManager()))
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /* Sets the error resolver */
    @Override
    public void setExceptionResolver(ExceptionResolver errorResolver) {
        this.errorResolver = errorResolver;
    }

    /* Sets the request listener */
    @Override
    public void setRequestListener(JsonRpcClient.RequestListener requestListener) {
        // The base class and this class each keep the listener, because writeRequest and
        // readResponse here read their own copy.
        super.setRequestListener(requestListener);
        this.interceptor = requestListener;
    }

    /* Sets the connect timeout */
    @Override
    public void setConnectionTimeoutMillis(int timeoutMs) {
        // newBuilder carries over every other setting, so successive setters add up instead of
        // resetting one another.
        this.httpClient = this.httpClient.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
    }

    /* Sets the read timeout */
    @Override
    public void setReadTimeoutMillis(int timeoutMs) {
        this.httpClient = this.httpClient.newBuilder().readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
    }

    @Override
    public void setSslContext(SSLContext context) {
        this.httpClient = this.httpClient.newBuilder().sslSocketFactory(context.getSocketFactory()).build();
    }

    /**
     * OkHttp needs the trust manager that goes with the socket factory; it cannot read it back out
     * of the factory on every platform (not on JDK 9+, nor on newer Android versions).
     */
    public void setSslContext(SSLContext context, javax.net.ssl.X509TrustManager trustManager) {
        this.httpClient = this.httpClient.newBuilder().sslSocketFactory(context.getSocketFactory(), trustManager).build();
    }

    @Override
    public void setHostNameVerifier(HostnameVerifier verifier) {
        this.httpClient = this.httpClient.newBuilder().hostnameVerifier(verifier).build();
    }

    /**
     * Invokes the RPC using {@link okhttp3.OkHttpClient}.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public Object invokeRpc(final String methodName, final Object argument, final Type returnType, final Map<String, String> extraHeaders, final String id)
            throws Throwable {

        final Request.Builder requestBuilder = new Request.Builder()
                .url(this.getServiceUrl())
                .header("Content-Type", "application/json-rpc");

        /* set common headers */
        for (final Map.Entry<String, String> entry : getHeaders().entrySet()) {
            requestBuilder.header(entry.getKey(), entry.getValue());
        }

        /* set extra headers */
        for (final Map.Entry<String, String> entry : extraHeaders.entrySet()) {
            // Extra headers are applied after the common ones, and header() replaces by name, so a
            // per-call value wins: a common X-A: 1 with an extra X-A: 2 sends only X-A: 2.
            requestBuilder.header(entry.getKey(), entry.getValue());
        }

        final Object ret;

        // The whole request is serialized into memory first so the body can be sent as one byte
        // array; closing a ByteArrayOutputStream keeps its contents, so toByteArray still works
        // after the finally.
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            /* write the json to the stream */
            writeRequest(methodName, argument, output, id);
        } finally {
            output.close();
        }

        final RequestBody requestBody = RequestBody.create(jsonMediaType, output.toByteArray());

        final Request request = requestBuilder.post(requestBody).build();
        // execute() blocks the calling thread until the response headers arrive or a timeout
        // fires; connection failures leave as IOException through the throws clause.
        final Response response = httpClient.newCall(request).execute();
        final ResponseBody body = response.body();

        if (body == null) {
            throw new IllegalStateException("body is empty");
        }

        if (shouldLogHeaders()) {
            Logger.logDebug("JSONRPC-RES-HEADER", response.headers().toString());
        }

        // The stream is closed whether readResponse returns or throws.
        try (InputStream input = body.byteStream()) {
            ret = readResponse(returnType, input);
        }

        return ret;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    public Object readResponse(Type returnType, InputStream input) throws Throwable {
        /* read the response from the input stream */
        JsonNode tree = mapper.readTree(input);

        /* is this a valid json-rpc response? */
        if (!tree.isObject()) {
            // Any top level that is not an object, such as a batch array or a bare value, is
            // rejected with code 0, and the tree is attached as data.
            throw new JsonRpcClientException(0, "Invalid JSON-RPC response", tree);
        }

        /* traverse the tree and process response */
        ObjectNode response = ObjectNode.class.cast(tree);
        if (interceptor != null) {
            // The listener sees the parsed response before its error or result is examined.
            interceptor.onBeforeResponseProcessed(this, response);
        }

        /* process an error if one occurred */
        if (!response.has("error") || response.get("error") == null || response.get("error").isNull()) {
            /* normal response */
            if (!response.has("result") || response.get("result").isNull() || response.get("result") == null) {
                /* void response or null response */
                return null;
            } else if (returnType == null) {
                Logger.logWarning(logTag, "Server returned result but returnType is null");
                return null;
            } else {
                // These options tell JsonNodeConverter to be strict about the format of the result
                // while still letting null values through.
                Deserializer.DeserializeOptions options = new Deserializer.DeserializeOptions();
                options.strictFormat = true;
                options.allowNull = true;

                return JsonNodeConverter.fromJsonNode(response.get("result"), returnType, options);
            }
        } else {
            /* error response */
            if (errorResolver != null) {
                // The resolver returns the exception instead of throwing it, so this method throws
                // whatever comes back; if no resolver is set, jsonrpc4j's default is used.
                throw errorResolver.resolveException(response);
            } else {
                throw DefaultExceptionResolver.INSTANCE.resolveException(response);
            }
        }
    }

    /* Writes the json-rpc request */
    public void writeRequest(String methodName, Object argument, OutputStream output, String id)
            throws IOException {
        /* create the root object that will be converted */
        ObjectNode json = mapper.createObjectNode();
        Serializer.SerializeOptions options = new Serializer.SerializeOptions();

        /* setup the json request */
        if (id != null) {
            // When id is null, the request is sent with no id member, which JSON-RPC 2.0 treats as
            // a notification.
            json.put("id", id);
        }

        json.put("jsonrpc", "2.0");
        json.put("method", methodName);

        /* insert the argument node */
        JsonNodeFactory factory = mapper.getNodeFactory();
        JsonNode params = null;
        // Arrays and collections become positional params, each element converted on its own: new
        // Object[]{1, "a"} gives [1,"a"]. An empty array, collection or map leaves params out
        // entirely.
        if (argument != null && argument.getClass().isArray()) {
            Object[] array = Object[].class.cast(argument);
            if (array.length > 0) {
                ArrayNode pNode = factory.arrayNode();
                for (Object arg : array) {
                    pNode.add(JsonNodeConverter.toJsonNode(arg, factory, options));
                }
                params = pNode;
            }
        } else if (argument != null && Collection.class.isInstance(argument)) {
            Collection<?> col = (Collection<?>) Collection.class.cast(argument);
            if (!col.isEmpty()) {
                ArrayNode pNode = factory.arrayNode();
                for (Object arg : col) {
                    pNode.add(JsonNodeConverter.toJsonNode(arg, factory, options));
                }
                params = pNode;
            }
        } else if (argument != null && Map.class.isInstance(argument)) {
            Map<?, ?> map = (Map<?, ?>) Map.class.cast(argument);
            if (!map.isEmpty()) {
                // Maps, unlike the other cases, go through Jackson's valueToTree, so named params
                // follow the mapper's own rules rather than JsonNodeConverter's.
                params = mapper.valueToTree(argument);
            }
        } else if (argument != null) {
            // Any other single object becomes params as one node, not wrapped in an array.
            params = JsonNodeConverter.toJsonNode(argument, factory, options);
        }

        if (params != null) {
            /* Adds an optional argument node to your rpc call. Argument can be an array, collection, map, or pojo */
            json.put("params", params);
        }

        if (interceptor != null) {
            // The listener receives the finished tree before it is written, so any change it makes
            // is sent.
            interceptor.onBeforeRequestSent(this, json);
        }

        /* write the request */
        JsonGenerator gen = mapper.getFactory().createGenerator(output, JsonEncoding.UTF8);
        // The encoding is fixed to UTF-8, matching the charset of jsonMediaType that invokeRpc
        // attaches to the body.
        mapper.writeValue(gen, json);

        /* push the data to the underlying stream */
        output.flush();
    }
}
