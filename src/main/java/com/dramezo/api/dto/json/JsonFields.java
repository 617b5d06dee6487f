/*
 * Converts between Jackson tree nodes and Java values. The serialize helpers turn arrays, lists
 * and maps into array or object nodes, and the read and parse helpers pull typed values out of an
 * object field or a bare node. Two DeserializeOptions flags steer the readers: strictFormat makes
 * a JSON type mismatch throw InvalidFormatException, and allowNull lets the primitive readers turn
 * a missing or null value into 0 or false. Nested values go through the DESERIALIZER constants or
 * a Deserializer the caller supplies, so nested objects recurse under the same rules.
 */
package com.dramezo.api.dto.json;

import com.dramezo.api.dto.json.Deserializer.DeserializeOptions;
import com.dramezo.api.dto.json.Serializer.SerializeOptions;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.ValueNode;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonFields {

    /**
     * The six constants below share one pattern. deserialize forwards to a typed parse, and a
     * missing or JSON null node gives null. strictFormat rejects a node of the wrong JSON type. In
     * lenient mode Jackson coerces a scalar, while an object or array gives null because
     * isValueNode is false.
     */
    public final static Deserializer<Boolean> BOOLEAN_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public Boolean parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            Boolean ret = null;

            if (node != null && !node.isNull()) {
                // Under strictFormat only a JSON true or false passes. In lenient mode, text
                // "true" gives true and a number goes through asBoolean, where any nonzero value
                // gives true.
                if (context.strictFormat && !node.isBoolean()) {
                    throw new InvalidFormatException(
                            "cannot construct Boolean with " + node.getNodeType(), node.asText(), Boolean.class);
                }
                if (node.isValueNode()) {
                    ret = Boolean.valueOf(node.asBoolean());
                }
            }

            return ret;
        }
    };

    public final static Deserializer<Integer> INTEGER_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public Integer parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            Integer ret = null;

            if (node != null && !node.isNull()) {
                // Strict mode needs an integral number within int range, so 7 passes while 7.0 or
                // 3000000000 throws. In lenient mode asInt coerces text such as "42" to 42 and
                // gives 0 for text that does not parse.
                if (context.strictFormat && (!node.isIntegralNumber() || !node.canConvertToInt())) {
                    throw new InvalidFormatException(
                            "cannot construct Integer with " + node.getNodeType(), node.asText(), Integer.class);
                }
                if (node.isValueNode()) {
                    ret = Integer.valueOf(node.asInt());
                }
            }

            return ret;
        }
    };

    public final static Deserializer<Long> LONG_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public Long parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            Long ret = null;

            if (node != null && !node.isNull()) {
                // Same check against the long range: 3000000000 passes here even though the
                // Integer reader rejects it.
                if (context.strictFormat && (!node.isIntegralNumber() || !node.canConvertToLong())) {
                    throw new InvalidFormatException(
                            "cannot construct Long with " + node.getNodeType(), node.asText(), Long.class);
                }
                if (node.isValueNode()) {
                    ret = Long.valueOf(node.asLong());
                }
            }

            return ret;
        }
    };

    public final static Deserializer<Double> DOUBLE_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public Double parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            Double ret = null;

            if (node != null && !node.isNull()) {
                // Strict mode accepts only floating-point JSON numbers, so an integral literal
                // such as 5 throws here while 5.0 passes; in lenient mode 5 becomes 5.0.
                if (context.strictFormat && !node.isFloatingPointNumber()) {
                    throw new InvalidFormatException(
                            "cannot construct Double with " + node.getNodeType(), node.asText(), Double.class);
                }
                if (node.isValueNode()) {
                    ret = Double.valueOf(node.asDouble());
                }
            }

            return ret;
        }
    };

    public final static Deserializer<String> STRING_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public String parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            String ret = null;

            if (node != null && !node.isNull()) {
                // Strict mode rejects numbers and booleans. In lenient mode asText renders them,
                // so 12 becomes "12" and true becomes "true".
                if (context.strictFormat && !node.isTextual()) {
                    throw new InvalidFormatException(
                            "cannot construct String with " + node.getNodeType(), node.asText(), String.class);
                }
                if (node.isValueNode()) {
                    ret = node.asText();
                }
            }

            return ret;
        }
    };

    public final static Deserializer<Date> DATE_DESERIALIZER = new Deserializer() {
        @Override
        public Object deserialize(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            return parse(node, context);
        }

        public Date parse(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
            Date ret = null;

            if (node != null && !node.isNull()) {
                // Dates are carried as epoch milliseconds, so strict mode requires an integral
                // number that fits a long; 1500 becomes a Date 1.5 seconds after the epoch.
                if (context.strictFormat && (!node.isIntegralNumber() || !node.canConvertToLong())) {
                    throw new InvalidFormatException(
                            "cannot construct Date with " + node.getNodeType(), node.asText(), Date.class);
                }
                if (node.isValueNode()) {
                    ret = new Date(node.asLong());
                }
            }

            return ret;
        }
    };

    public static <T> JsonNode serialize(T object, JsonNodeFactory factory, Serializer<T> serializer, SerializeOptions context)
            throws JsonProcessingException {
        // Delegates straight to the given serializer with no null check here, so what a null
        // object turns into is left to that serializer.
        return serializer.serialize(object, factory, context);
    }

    /**
     * Each array serializer in this group maps a null array to a JSON null node and otherwise adds
     * one element per slot, keeping the order; an empty array gives []. None of them reads the
     * context argument.
     */
    public static JsonNode serializeBooleans(boolean[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (boolean element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeInts(int[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (int element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeLongs(long[] value, JsonNodeFactory factory, SerializeOptions context) {
        // Early-return form of the same rule: null gives a JSON null node, anything else an array
        // of the longs in order.
        if (value == null) {
            return factory.nullNode();
        }
        ArrayNode node = factory.arrayNode();
        for (long element : value) {
            node.add(element);
        }

        return node;
    }

    public static JsonNode serializeDoubles(double[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;

        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (double element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeBooleanObjects(Boolean[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (Boolean element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeIntegerObjects(Integer[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (Integer element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeLongObjects(Long[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (Long element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeDoubleObjects(Double[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (Double element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeStrings(String[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;

        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (String element : value) {
                arrayNode.add(element);
            }
        }

        return node;
    }

    public static JsonNode serializeDates(Date[] value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            // A null slot is written as JSON null, and any other Date as its epoch milliseconds,
            // the form DATE_DESERIALIZER reads back.
            for (Date element : value) {
                if (element == null) {
                    arrayNode.addNull();
                } else {
                    arrayNode.add(element.getTime());
                }
            }
        }

        return node;
    }

    public static JsonNode serializeStringList(List<String> value, JsonNodeFactory factory, SerializeOptions context) {
        JsonNode node;
        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            for (String element : value) {
                arrayNode.add(element);
            }
            node = arrayNode;
        }

        return node;
    }

    /**
     * Each element is passed to the caller's serializer and the resulting node is appended, so
     * list order is kept and nested objects follow that serializer's own rules.
     */
    public static <T> JsonNode serializeList(List<T> value, JsonNodeFactory factory, Serializer<T> serializer, SerializeOptions context)
            throws JsonProcessingException {
        JsonNode node;

        if (value == null) {
            node = factory.nullNode();
        } else {
            ArrayNode arrayNode = factory.arrayNode();
            node = arrayNode;
            for (T element : value) {
                arrayNode.add(serializer.serialize(element, factory, context));
            }
        }

        return node;
    }

    /**
     * Writes each entry as a scalar field under its key. Only Boolean, Integer, Long, Double,
     * String and Date values are accepted, with a Date stored as epoch milliseconds. A value of
     * any other class stops the whole call with InvalidFormatException, leaving no partial node to
     * the caller.
     */
    public static JsonNode serializeMap(Map<String, ?> map, JsonNodeFactory factory, SerializeOptions context) throws JsonProcessingException {
        JsonNode node;
        if (map == null) {
            node = factory.nullNode();
        } else {
            ObjectNode objectNode = factory.objectNode();
            node = objectNode;
            // Output field order follows the map's entrySet iteration, so a HashMap gives no fixed
            // order.
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object element = entry.getValue();
                if (element instanceof Boolean) {
                    objectNode.put(key, ((Boolean) element).booleanValue());
                } else if (element instanceof Integer) {
                    objectNode.put(key, ((Integer) element).intValue());
                } else if (element instanceof Long) {
                    objectNode.put(key, ((Long) element).longValue());
                } else if (element instanceof Double) {
                    objectNode.put(key, ((Double) element).doubleValue());
                } else if (element instanceof String) {
                    objectNode.put(key, ((String) element));
                } else if (element instanceof Date) {
                    objectNode.put(key, ((Date) element).getTime());
                } else {
                    String elementClassName = element.getClass().getSimpleName();
                    throw new InvalidFormatException("cannot serialize map with value of type " + elementClassName, null, null);
                }
            }
        }

        return node;
    }

    /**
     * A missing key makes node.get return null, which parseBoolean treats the same as a JSON null.
     */
    public static boolean readBoolean(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return parseBoolean(fieldNode, context);
    }

    /**
     * A missing or null value becomes false only when allowNull is set and throws otherwise.
     * Unlike BOOLEAN_DESERIALIZER, a present object or array is not turned into null; in lenient
     * mode it goes to asBoolean, which gives false for a container.
     */
    public static boolean parseBoolean(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        boolean ret;

        if (node == null || node.isNull()) {
            if (context.allowNull) {
                ret = false;
            } else {
                throw new InvalidFormatException("cannot construct primitive with null", null, Boolean.TYPE);
            }
        } else {
            if (context.strictFormat && !node.isBoolean()) {
                throw new InvalidFormatException(
                        "cannot construct boolean with " + node.getNodeType(), node.asText(), Boolean.TYPE);
            }
            ret = node.asBoolean();
        }

        return ret;
    }

    /**
     * This array reader and the int, long and double readers below share one shape. Null gives
     * null, and a node that is not an array throws under strictFormat and gives null otherwise.
     * Each element goes through the primitive parser, so a null element becomes false or 0 under
     * allowNull and throws without it.
     */
    public static boolean[] parseBooleanArray(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        boolean[] ret = null;
        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct array with " + node.getNodeType(), node.asText(), boolean[].class);
                }
            } else {
                ret = new boolean[node.size()];
                for (int i = 0; i < node.size(); i++) {
                    ret[i] = parseBoolean(node.get(i), context);
                }
            }
        }

        return ret;
    }

    /**
     * Boxed variant: a missing or null field gives null instead of false or an exception, whatever
     * allowNull says.
     */
    public static Boolean readBoxedBoolean(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return BOOLEAN_DESERIALIZER.deserialize(fieldNode, context);
    }

    /**
     * Primitive int field reader, with the missing-key rule of parseInt below.
     */
    public static int readInt(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return parseInt(fieldNode, context);
    }

    /**
     * Same null rule as parseBoolean, giving 0. Strict mode requires an integral value that fits
     * an int. In lenient mode asInt coerces, so 7.9 becomes 7.
     */
    public static int parseInt(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        int ret;

        if (node == null || node.isNull()) {
            if (context.allowNull) {
                ret = 0;
            } else {
                throw new InvalidFormatException("cannot construct primitive with null", null, Boolean.TYPE);
            }
        } else {
            if (context.strictFormat && (!node.isIntegralNumber() || !node.canConvertToInt())) {
                throw new InvalidFormatException(
                        "cannot construct int with " + node.getNodeType(), node.asText(), Integer.TYPE);
            }
            ret = node.asInt();
        }

        return ret;
    }

    public static int[] parseIntArray(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        int[] ret = null;
        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct array with " + node.getNodeType(), node.asText(), int[].class);
                }
            } else {
                ret = new int[node.size()];
                for (int i = 0; i < node.size(); i++) {
                    ret[i] = parseInt(node.get(i), context);
                }
            }
        }

        return ret;
    }

    /**
     * Boxed variant: a missing or null field gives null and never 0.
     */
    public static Integer readBoxedInteger(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode field = node.get(fieldName);
        return INTEGER_DESERIALIZER.deserialize(field, context);
    }

    /**
     * Primitive long field reader with the same missing-key handling.
     */
    public static long readLong(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return parseLong(fieldNode, context);
    }

    /**
     * Null handling matches parseInt, with 0L as the default. Strict mode accepts any integral
     * value that fits a long.
     */
    public static long parseLong(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        long ret;

        if (node == null || node.isNull()) {
            if (context.allowNull) {
                ret = 0L;
            } else {
                throw new InvalidFormatException("cannot construct primitive with null", null, Boolean.TYPE);
            }
        } else {
            if (context.strictFormat && (!node.isIntegralNumber() || !node.canConvertToLong())) {
                throw new InvalidFormatException(
                        "cannot construct long with " + node.getNodeType(), node.asText(), Long.TYPE);
            }
            ret = node.asLong();
        }

        return ret;
    }

    public static long[] parseLongArray(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        long[] ret = null;
        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct array with " + node.getNodeType(), node.asText(), long[].class);
                }
            } else {
                ret = new long[node.size()];
                for (int i = 0; i < node.size(); i++) {
                    ret[i] = parseLong(node.get(i), context);
                }
            }
        }

        return ret;
    }

    /**
     * Boxed long: a missing or null field gives null, which lets DTO fields such as quantity stay
     * unset.
     */
    public static Long readBoxedLong(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return LONG_DESERIALIZER.deserialize(fieldNode, context);
    }

    /**
     * Primitive double field reader, with a missing key treated as JSON null.
     */
    public static double readDouble(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode fieldNode = node.get(fieldName);
        return parseDouble(fieldNode, context);
    }

    /**
     * Defaults to 0.0 under allowNull. Like DOUBLE_DESERIALIZER, strict mode rejects integral
     * literals such as 3 and only lets a floating-point number through.
     */
    public static double parseDouble(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        double ret;

        if (node == null || node.isNull()) {
            if (context.allowNull) {
                ret = 0d;
            } else {
                throw new InvalidFormatException("cannot construct primitive with null", null, Boolean.TYPE);
            }
        } else {
            if (context.strictFormat && !node.isFloatingPointNumber()) {
                throw new InvalidFormatException(
                        "cannot construct double with " + node.getNodeType(), node.asText(), Double.TYPE);
            }
            ret = node.asDouble();
        }

        return ret;
    }

    public static double[] parseDoubleArray(JsonNode node, DeserializeOptions context) throws JsonProcessingException {
        double[] ret = null;
        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct array with " + node.getNodeType(), node.asText(), double[].class);
                }
            } else {
                ret = new double[node.size()];
                for (int i = 0; i < node.size(); i++) {
                    ret[i] = parseDouble(node.get(i), context);
                }
            }
        }

        return ret;
    }

    /**
     * A missing or null field gives null. Under strictFormat a number or boolean here throws.
     */
    public static String readString(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode field = node.get(fieldName);
        return STRING_DESERIALIZER.deserialize(field, context);
    }

    /**
     * Reads an epoch-millisecond number as a Date; a missing or null field gives null.
     */
    public static Date readDate(ObjectNode node, String fieldName, DeserializeOptions context) throws JsonProcessingException {
        JsonNode field = node.get(fieldName);
        return DATE_DESERIALIZER.deserialize(field, context);
    }

    public static <T> T readObject(ObjectNode node, String fieldName, Class<T> type, Deserializer<T> elementDeserializer, DeserializeOptions context)
            throws JsonProcessingException {
        // The field node, or null for a missing key, goes to the given deserializer, so the nested
        // deserializer's own null and strict rules decide the result.
        JsonNode field = node.get(fieldName);
        return elementDeserializer.deserialize(field, context);
    }

    public static <E> E[] readArray(ObjectNode node, String fieldName, Class<E[]> type, Deserializer<E> elementDeserializer, DeserializeOptions context)
            throws JsonProcessingException {
        JsonNode field = node.get(fieldName);
        return parseArray(field, type, elementDeserializer, context);
    }

    /**
     * Each element is deserialized on its own and its result is stored even when that is null, so
     * the output length always equals the JSON array's size. An empty array gives a zero-length
     * array, not null.
     */
    public static <E> E[] parseArray(JsonNode node, Class<E[]> type, Deserializer<E> elementDeserializer, DeserializeOptions context)
            throws JsonProcessingException {
        E[] ret = null;

        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct array with " + node.getNodeType(), node.asText(), type);
                }
            } else {
                // Array.newInstance creates an array of the component type of type, so type must
                // be an array class such as InventoryItem[].class; for a three-element node this
                // gives a length-3 array.
                ret = type.cast(Array.newInstance(type.getComponentType(), node.size()));
                for (int i = 0; i < node.size(); i++) {
                    ret[i] = elementDeserializer.deserialize(node.get(i), context);
                }
            }
        }

        return ret;
    }

    public static <E> List<E> readList(ObjectNode node, String fieldName, Class<E> type, Deserializer<E> elementDeserializer, DeserializeOptions context)
            throws JsonProcessingException {
        JsonNode field = node.get(fieldName);
        return parseList(field, type, elementDeserializer, context);
    }

    /**
     * Returns a fresh ArrayList in the JSON order. An empty array gives an empty list, while null
     * or, in lenient mode, a node that is not an array gives null.
     */
    public static <E> List<E> parseList(JsonNode node, Class<E> type, Deserializer<E> elementDeserializer, DeserializeOptions context)
            throws JsonProcessingException {
        List<E> ret = null;

        if (node != null && !node.isNull()) {
            if (!node.isArray()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct list with " + node.getNodeType(), node.asText(), type);
                }
            } else {
                ret = new ArrayList<E>();
                for (int i = 0; i < node.size(); i++) {
                    ret.add(elementDeserializer.deserialize(node.get(i), context));
                }
            }
        }

        return ret;
    }

    /**
     * The field must be a JSON object. Each member value is deserialized into a HashMap, so key
     * order is not kept; an empty object gives an empty map, and a missing field gives null.
     */
    public static <E> Map<String, E> readObjectMap(ObjectNode node, String fieldName, Class<E> type, Deserializer<E> elementDeserializer,
            DeserializeOptions context) throws JsonProcessingException {
        Map<String, E> ret = null;

        JsonNode fieldNode = node.get(fieldName);
        if (fieldNode != null && !fieldNode.isNull()) {
            if (!fieldNode.isObject()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct map with " + fieldNode.getNodeType(), fieldNode.asText(), type);
                }
            } else {
                ret = new HashMap<String, E>();
                Iterator<String> iterator = fieldNode.fieldNames();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ret.put(key, elementDeserializer.deserialize(fieldNode.get(key), context));
                }
            }
        }

        return ret;
    }

    public static <T> Map<String, T> readStringMap(ObjectNode node, String fieldName, Class<T> type, DeserializeOptions context)
            throws JsonProcessingException {
        Map<String, T> ret = null;

        // This check runs before the field is read, so any other value type throws
        // IllegalArgumentException even when the key is absent.
        if (!isSameClass(type, Object.class) && !isSameClass(type, String.class)) {
            throw new IllegalArgumentException("map value type must be either Object or String");
        }

        JsonNode fieldNode = node.get(fieldName);
        if (fieldNode != null && !fieldNode.isNull()) {
            if (!fieldNode.isObject()) {
                if (context.strictFormat) {
                    throw new InvalidFormatException("cannot construct map with " + fieldNode.getNodeType(), fieldNode.asText(), type);
                }
            } else {
                ret = new HashMap<String, T>();
                Iterator<String> iterator = fieldNode.fieldNames();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JsonNode valueNode = fieldNode.get(key);
                    // A nested object or array value throws under strictFormat; in lenient mode
                    // that key is left out of the result.
                    if (!valueNode.isValueNode()) {
                        if (context.strictFormat) {
                            throw new InvalidFormatException("cannot construct map value with " + valueNode.getNodeType(), valueNode.asText(), type);
                        } else {
                            continue;
                        }
                    }

                    ValueNode value = (ValueNode) valueNode;

                    // For String values every scalar is rendered by asText, so 7 becomes "7" and
                    // true becomes "true". For Object the value keeps a Java type chosen by
                    // toJavaValue.
                    if (isSameClass(type, String.class)) {
                        ret.put(key, (T) value.asText());
                    } else {
                        ret.put(key, (T) toJavaValue(value));
                    }
                }
            }
        }

        return ret;
    }

    private static boolean isSameClass(Class<?> t1, Class<?> t2) {
        // Two classes match when their canonical names are equal, so a subclass never matches its
        // parent.
        return t1.getCanonicalName().equals(t2.getCanonicalName());
    }

    // Picks the narrowest Java type that holds the scalar value.
    private static Object toJavaValue(ValueNode value) {
        Object ret;

        // A JSON boolean becomes a Boolean.
        if (value.isBoolean()) {
            ret = value.booleanValue();
        } else if (value.isIntegralNumber()) {
            // Range decides the type: 7 gives Integer, 3000000000 gives Long, and
            // 10000000000000000000, too big for a long, gives BigInteger.
            if (value.canConvertToInt()) {
                ret = value.intValue();
            } else if (value.canConvertToLong()) {
                ret = value.longValue();
            } else {
                ret = value.bigIntegerValue();
            }
        } else if (value.isFloatingPointNumber()) {
            // Any floating-point literal, such as 1.5, becomes a Double.
            ret = value.doubleValue();
        } else {
            // Text becomes its String value. Any other scalar, such as a JSON null member, falls
            // to asText, which Jackson renders as "null".
            if (value.isTextual()) {
                ret = value.textValue();
            } else {
                ret = value.asText();
            }
        }

        return ret;
    }
}
