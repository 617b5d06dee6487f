/*
 * Round-trips dates and positions through JsonNodeConverter with default options. read parses the
 * text with Jackson's ObjectMapper and converts the tree to the given type, and write builds a
 * tree from a value. The position test feeds the written position node back into a PeerProfile, so
 * both directions must agree on key names.
 */
package com.dramezo.api.dto.json;

import static org.junit.Assert.assertEquals;

import com.dramezo.api.dto.LocationUpdateRequest;
import com.dramezo.api.dto.Position;
import com.dramezo.api.event.broker.PeerProfile;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Date;

import org.junit.Test;

/**
 * Position is never sent or received alone, so it goes out inside LocationUpdateRequest
 * (updateLocationV2) and comes back inside the PeerProfile broker event.
 */
public class DateAndPositionJsonTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static Object read(String json, Class<?> type) throws Exception {
        return JsonNodeConverter.fromJsonNode(MAPPER.readTree(json), type, new Deserializer.DeserializeOptions());
    }

    private static JsonNode write(Object value) throws Exception {
        return JsonNodeConverter.toJsonNode(value, JsonNodeFactory.instance, new Serializer.SerializeOptions());
    }

    @Test
    public void dateTravelsAsEpochMilliseconds() throws Exception {
        // Written as a bare JSON number, not a string, so 1500000000123 ms keeps its millisecond
        // part.
        assertEquals("1500000000123", write(new Date(1500000000123L)).toString());
        assertEquals(new Date(1500000000123L), read("1500000000123", Date.class));
    }

    @Test
    public void positionTravelsAsLatitudeAndLongitude() throws Exception {
        JsonNode sent = write(new LocationUpdateRequest(new Position(37.5, -122.25), null));
        // The second constructor argument is null, and only the position node is checked.
        assertEquals("{\"latitude\":37.5,\"longitude\":-122.25}", sent.get("position").toString());

        PeerProfile peer = (PeerProfile) read("{\"position\":" + sent.get("position") + "}", PeerProfile.class);
        assertEquals(37.5, peer.getPosition().getLatitude(), 0);
        assertEquals(-122.25, peer.getPosition().getLongitude(), 0);
    }

    @Test(expected = InvalidFormatException.class)
    public void strictReadRejectsIntegerDegrees() throws Exception {
        // Only the latitude lacks a fraction, so the failure comes from that integer value rather
        // than from the object's shape.
        read("{\"position\":{\"latitude\":37,\"longitude\":127.0}}", PeerProfile.class);
    }
}
