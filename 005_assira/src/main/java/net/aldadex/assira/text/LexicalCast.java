/*
 * Converts a value to a requested type by trying the rules in rawcast in a fixed order: identity,
 * text parsing, number conversion, date and time conversion, and finally a target constructor that
 * accepts the value. The first rule that matches decides the result, so the order of the blocks
 * matters. A value no rule handles raises LexicalCastException.
 */
package net.aldadex.assira.text;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.reflection.IClass;

@UtilityClass
public class LexicalCast {

    public <T> T cast(Object value, Class<T> clazz) throws LexicalCastException {
        return cast(value, IClass.typeinfo(clazz));
    }

    @SuppressWarnings("unchecked")
    public <T> T cast(Object value, IClass<T> type) throws LexicalCastException {
        return (T) rawcast(value, type);
    }

    private Object rawcast(Object value, IClass<?> type) {

        // null converts to null whatever the target.
        if (value == null) {
            return null;
        }

        final Class<?> raw = type.raw();

        // A value already of the exact target class is returned as it is, but only for non-generic
        // classes; a generic target such as ArrayList continues through the rules.
        if (raw.equals(value.getClass()) && raw.getTypeParameters().length == 0) {
            return value;
        }

        // ----- string to *
        if (value instanceof Boolean && raw.equals(String.class)) {
            return ((Boolean) value).toString();
        }

        if (value instanceof String) {
            if (raw.equals(long.class) || raw.equals(Long.class)) {
                // Parse failures here surface as NumberFormatException from valueOf, not as
                // LexicalCastException.
                return Long.valueOf((String) value);
            }

            if (raw.equals(int.class) || raw.equals(Integer.class)) {
                return Integer.valueOf((String) value);
            }

            if (raw.equals(short.class) || raw.equals(Short.class)) {
                return Short.valueOf((String) value);
            }

            if (raw.equals(byte.class) || raw.equals(Byte.class)) {
                // The text is parsed as an int and then narrowed, so "200" gives -56.
                return Integer.valueOf((String) value).byteValue();
            }

            if (raw.equals(float.class) || raw.equals(Float.class)) {
                return Float.valueOf((String) value);
            }

            if (raw.equals(double.class) || raw.equals(Double.class)) {
                return Double.valueOf((String) value);
            }

            if (raw.equals(boolean.class) || raw.equals(Boolean.class)) {
                // The match ignores case, so "TRUE" and "False" both convert; any other text
                // throws.
                if ("true".equalsIgnoreCase((String) value)) {
                    return true;
                }

                if ("false".equalsIgnoreCase((String) value)) {
                    return false;
                }

                throw new LexicalCastException(value + " cannot be converted to boolean");
            }
        }

        // ----- number to *
        if (value instanceof Number) {
            if (raw.equals(long.class) || raw.equals(Long.class)) {
                // Number-to-number conversions follow Number's methods: 3.9 to int gives 3, and
                // 300 to byte gives 44.
                return ((Number) value).longValue();
            }

            if (raw.equals(int.class) || raw.equals(Integer.class)) {
                return ((Number) value).intValue();
            }

            if (raw.equals(short.class) || raw.equals(Short.class)) {
                return ((Number) value).shortValue();
            }

            if (raw.equals(byte.class) || raw.equals(Byte.class)) {
                return ((Number) value).byteValue();
            }

            if (raw.equals(float.class) || raw.equals(Float.class)) {
                return ((Number) value).floatValue();
            }

            if (raw.equals(double.class) || raw.equals(Double.class)) {
                return ((Number) value).doubleValue();
            }

            if (raw.equals(String.class)) {
                return value.toString();
            }

            // isAssignableFrom also matches supertypes of Date. A number cast to Object therefore
            // becomes a Date built from it as epoch milliseconds.
            if (raw.isAssignableFrom(Date.class)) {
                return new Date(((Number) value).longValue());
            }
        }

        // ----- date-time to date
        if (value instanceof LocalDateTime) {
            final LocalDateTime dt = (LocalDateTime) value;

            // A LocalDateTime carries no offset, so it is placed in the system default zone. This
            // block must come before the TemporalAccessor one, where Instant.from would throw
            // DateTimeException for it.
            if (raw.equals(Date.class)) {
                return Date.from(dt.atZone(ZoneOffset.systemDefault()).toInstant());
            }

            if (raw.equals(java.sql.Date.class)) {
                return new java.sql.Date(dt.atZone(ZoneOffset.systemDefault()).toInstant().toEpochMilli());
            }
        }

        if (value instanceof TemporalAccessor) {
            if (raw.equals(Date.class)) {
                // Instant.from needs a value that fixes an instant, such as Instant, ZonedDateTime
                // or OffsetDateTime; a LocalDate throws DateTimeException.
                return Date.from(Instant.from((TemporalAccessor) value));
            }

            if (raw.equals(java.sql.Date.class)) {
                return new java.sql.Date(Instant.from((TemporalAccessor) value).toEpochMilli());
            }
        }

        if (value instanceof Date) {
            // This check runs before the Long branch, so a Date cast to Object becomes an Instant,
            // while a Date cast to Long or Number gives epoch milliseconds.
            if (raw.isAssignableFrom(Instant.class)) {
                return ((Date) value).toInstant();
            }

            if (raw.equals(long.class) || raw.equals(Long.class) || raw.isAssignableFrom((Long.class))) {
                return ((Date) value).getTime();
            }
        }

        // As a last resort, uses a target constructor that the IClass lookup reports as accepting
        // the value.
        if (!type.constructors().accepts(value).isEmpty()) {
            return type.construct(value);
        }

        throw new LexicalCastException(value + " cannot be converted to " + type);
    }

    /**
     * The class is private, so code outside can catch it only as ClassCastException.
     */
    private static final class LexicalCastException extends ClassCastException {

        private static final long serialVersionUID = 1L;

        public LexicalCastException(String message) {
            super(message);
        }
    }

}
