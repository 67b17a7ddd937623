package net.aldadex.assira.generic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import net.aldadex.assira.io.FileHelper;

/**
 * A helper class for serialization-related purposes.
 *
 */
public final class Serializer {

    private Serializer() {
    }

    /**
     * Creates a deep copy of a given object - using serialization mechanics. If
     * class serialization fails (class is non-serializable or any fields bound 
     * to given instance are non-serializable), an exception is thrown.
     *
     * @param <T> type of the argument
     * @param value source object to be copied
     * @return a copy of the given object
     * @throws IOException
     */
    public static <T> T copy(T value) throws IOException {
        // Round-trips through a byte array, so value and every object it reaches must be
        // Serializable. A null value throws NullPointerException.
        return read((Class<T>) value.getClass(), Serializer.write(value));
    }

    /**
     * Writes given object to a byte array using object serialization mechanism.
     * If class serialization fails (class is non-serializable or any fields bound 
     * to given instance are non-serializable), an exception is thrown.
     * 
     * @param value source object to be serialized
     * @return serialized data buffer
     * @throws IOException
     */
    public static byte[] write(Object value) throws IOException {
        final ByteArrayOutputStream orstream = new ByteArrayOutputStream();
        ObjectOutputStream ostream = null;

        try {
            ostream = new ObjectOutputStream(orstream);
            ostream.writeObject(value);
            // Taken inside the try, before the object stream is closed, so any data still buffered
            // in the ObjectOutputStream is not in the copy.
            return orstream.toByteArray();

        } finally {
            FileHelper.close(ostream);
        }
    }

    /**
     * Recovers source object from serialized (byte array) data. If data size is
     * too small, an exception is thrown.
     *
     * @param <T> type of the resulting object
     * @param clazz source class from serialized data will be recovered
     * @param data serialized data
     * @return recovered object (instance of a given class)
     * @throws IOException
     */
    public static <T> T read(Class<T> clazz, byte[] data) throws IOException {
        try {
            final ByteArrayInputStream irstream = new ByteArrayInputStream(data);
            final ObjectInputStream istream = new ObjectInputStream(irstream);

            // The stream is not closed; it only wraps an in-memory array. A result of another type
            // than clazz throws ClassCastException.
            return clazz.cast(istream.readObject());
        } catch (ClassNotFoundException cause) {
            // A missing class is rethrown as an AssertionError, since it is not an IOException.
            throw new AssertionError(cause);
        }
    }
    
    /**
     * Estimates serialized size per element by writing both halves of the list through one stream.
     * Later writes of an object already written cost only a back-reference, so shared data is
     * charged to the first half.
     */
    public static SizeInfo sizeof(List<?> list) throws IOException {
        final ByteArrayOutputStream orstream = new ByteArrayOutputStream();
        ObjectOutputStream ostream = null;
        // For 5 elements, h1 is 2 and the second loop writes indexes 2 to 4.
        final int h1 = list.size()/2;
        final int h2 = list.size();
        int s1 = 0;
        int s2 = 0;
        
        try {
            ostream = new ObjectOutputStream(orstream);
            
            for (int i = 0; i < h1; i++) {
                ostream.writeObject(list.get(i));
            }
                
            s1 = orstream.size();
            
            for (int i = h1; i < h2; i++) {
                ostream.writeObject(list.get(i));
            }
                
            s2 = orstream.size();
            

        } finally {
            FileHelper.close(ostream);
            FileHelper.close(orstream);
        }
        
        // Per-element cost from the second half, where shared class data is already written.
        // Example: s1 = 300, s2 = 420, h1 = 2, h2 = 5 gives self 40 and attached 300 - 80 = 220.
        // An empty list makes h2 - h1 zero and throws ArithmeticException.
        final int self = (s2-s1)/(h2-h1);
        // Bytes in the first half beyond h1 elements at the per-element cost: the one-time
        // overhead such as stream header and class descriptors.
        final int attached = s1 - h1*self;

        return new SizeInfo(s2, self, attached);
    }
    
    /**
     * Result of sizeof: sum is total bytes, self the estimated bytes per element, attached the
     * one-time overhead.
     */
    public static class SizeInfo {
        private final int sum;
        private final int self; 
        private final int attached;
        
        public SizeInfo(int sum, int self, int attached) {
            this.sum = sum;
            this.self = self;
            this.attached = attached;
        }
        

        
        public int sum() {
            return this.sum;
        }

        public int self() {
            return this.self;
        }
        public int attached() {
            return this.attached;
        }
        
        @Override
        public String toString() {
            return String.format("sizeof = { sum : %d, self : %d, attached : %d }", 
                sum, self, attached
            );
        }
    }
}
