/*
 * Recreates a LoginNotSupportedCountryException from a Jackson tree. Null or JSON null gives null.
 * A non-object node throws InvalidFormatException in strict mode and otherwise gives null. Any
 * JSON object yields a new exception instance.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.exception.LoginNotSupportedCountryException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class LoginNotSupportedCountryExceptionDeserializer implements Deserializer {
    public static final LoginNotSupportedCountryExceptionDeserializer INSTANCE = new LoginNotSupportedCountryExceptionDeserializer();

    @Override
    public Object deserialize(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        // Forwards to the typed reader.
        return readLoginNotSupportedCountryException(json, context);
    }

    public LoginNotSupportedCountryException readLoginNotSupportedCountryException(JsonNode json, DeserializeOptions context) throws JsonProcessingException {
        LoginNotSupportedCountryException obj = null;
        if (json == null || json.isNull()) {
            // Do nothing.
        } else if (!json.isObject()) {
            if (context.strictFormat) {
                throw new InvalidFormatException("cannot construct LoginNotSupportedCountryException object with " + json.getNodeType(), json.asText(), LoginNotSupportedCountryException.class);
            }
        } else {
            ObjectNode objectNode = (ObjectNode) json;
            // No keys are read from the object, so {} and an object with extra fields produce the
            // same exception; the exception is returned, not thrown.
            obj = new LoginNotSupportedCountryException();
        }
        return obj;
    }

}
