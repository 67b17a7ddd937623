/*
 * Converts objects to and from JSON text with one shared Jackson ObjectMapper that writes indented
 * output. cast changes a value's type by writing it to JSON and reading that string back as the
 * target type, so the two types only need compatible JSON shapes. Failures are thrown as a private
 * subclass of ClassCastException, which is unchecked, so callers catch a ClassCastException that
 * carries the Jackson error as its cause.
 */
package net.aldadex.assira.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

import net.aldadex.assira.reflection.IClass;

public final class JSON {

    private static final TypeFactory TYPE_FACTORY;
    private static final ObjectMapper MAPPER;

    static {
        TYPE_FACTORY = TypeFactory.defaultInstance();
        MAPPER = new ObjectMapper();
        MAPPER.configure(SerializationFeature.INDENT_OUTPUT, true);
    }

    public static <T> T cast(Object value, Class<T> clazz) throws JSONCastException {
        return cast(value, IClass.typeinfo(clazz));
    }

    public static <T> T cast(Object value, IClass<T> type) throws JSONCastException {
        return fromJSON(toJSON(value), type);
    }

    public static String toJSON(Object value) throws ClassCastException {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException cause) {
            throw new JSONCastException(value.getClass() + " cannot be converted to JSON", cause);
        }
    }

    public static <T> T fromJSON(String value, Class<T> type) throws JSONCastException {
        return fromJSON(value, IClass.typeinfo(type));
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJSON(String value, IClass<T> type) throws JSONCastException {
        try {
            // The IClass's reflective type is turned into a Jackson JavaType, and the unchecked
            // cast relies on that type matching T.
            return (T) MAPPER.readValue(value, TYPE_FACTORY.constructType(type.reflective()));
        } catch (IOException cause) {
            throw new JSONCastException(type + " cannot be created from JSON", cause);
        }
    }

    private static final class JSONCastException extends ClassCastException {

        private static final long serialVersionUID = 1L;

        public JSONCastException(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }
    }
}
