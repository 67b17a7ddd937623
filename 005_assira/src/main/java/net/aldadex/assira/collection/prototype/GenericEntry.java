/*
 * Describes one key-value pair of a GenericMap whose value type comes from its GenericKey. Simple
 * holds the key and a mutable value, checks replacement values against the key's type, and counts
 * as equal to any GenericEntry with an equal key and an equal or both-null value.
 */
package net.aldadex.assira.collection.prototype;

import java.util.Objects;

import net.aldadex.assira.reflection.IClass;

public interface GenericEntry<K> {

    IClass<?> getType();

    GenericKey<K, ?> getKey();

    Object getValue();

    void setValue(Object value);

    public class Simple<K> implements GenericEntry<K> {
        /**
         * Fixed for the entry's life; getType, the setValue check, equals and hashCode all go
         * through it.
         */
        private final GenericKey<K, ?> key;
        private Object value;

        public Simple(GenericKey<K, ?> key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public IClass<?> getType() {
            return key.type();
        }

        @Override
        public GenericKey<K, ?> getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            // The wrong type is rejected before the field changes, so a failed assignment keeps
            // the old value.
            if (!key.type().isInstance(value)) {
                throw new ClassCastException(
                        "Assignment is not allowed because " + value + " is not an instance of " + key.type());
            }
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GenericEntry)) {
                return false;
            }

            GenericEntry<?> simple = (GenericEntry) o;
            return key.equals(simple.getKey()) && Objects.equals(value, simple.getValue());
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value);
        }
    }
}
