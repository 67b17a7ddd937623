package net.aldadex.assira.generic;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import lombok.experimental.UtilityClass;

import net.aldadex.assira.collection.arrays.NativeArray;
import net.aldadex.assira.collection.lists.NativeArrayList;
import net.aldadex.assira.text.Charsets;

/**
 * The {@link HashUtils} is used for hashing data
 */
@UtilityClass
public class HashUtils {

    /**
     * MumurHash 3 mixer function for int values, it allows to scatter hash
     * values and for example decrease collisions
     * @param x int to process
     * @return mixed int
     */
    public int murmurHash3(int x) {
        // Each shift-xor followed by a multiply spreads high bits downward; the multiplications
        // wrap modulo 2^32, as intended for a hash.
        x ^= x >>> 16;
        x *= 0x85ebca6b;
        x ^= x >>> 13;
        x *= 0xc2b2ae35;
        x ^= x >>> 16;
        return x;
    }
    
    /**
     * MumurHash 3 mixer function for long values, it allows to scatter hash
     * values and for example decrease collisions
     * @param x long to process
     * @return mixed long
     */
    public long murmurHash3(long x) {
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;            
        x ^= x >>> 33;            
        x *= 0xc4ceb9fe1a85ec53L;            
        x ^= x >>> 33;
        return x;
    }
    
    public int hash(Object value) {
        if(null == value) {
            return 0;
        }
            
        if(value.getClass().isArray()) {
            // Arrays are hashed by content rather than by identity.
            return NativeArray.wrap(value).hashCode();
        }

        return value.hashCode();        
    }
    
    /**
     *
     * @param initial the hash of 0 value, 0 is a value which already produce 0,
     * 1 gives a value defensable from 0 values
     * @param multiplier the value which is multiplied with hash before appending
     * another
     * @param values values used to create hash value
     * @return sum of hash values of each value, where each is multiplied
     */
    public int hashValues(int initial, int multiplier, Object... values) {
        return hashIterable(initial, multiplier, Arrays.asList(values));
    }
    
    /**
     * @param values values used to create hash value
     * @return xor of mixed hash values of each value
     */
    public int murmurHashValues(Object... values) {
        int hash = 0;
        for(Object v : values) {
            // XOR makes the result independent of the order of the values, so (a, b) and (b, a)
            // hash the same, and two equal values cancel to 0.
            hash ^= murmurHash3(hash(v));
        }
        return hash;
    }

    /**
     *
     * @param value1 first object
     * @param value2 second object
     * @return combined hash values
     */
    public int hashPair(Object value1, Object value2) {
        int a = value1 == null ? 0 : value1.hashCode();
        int b = value2 == null ? 0 : value2.hashCode();
        // Symmetric in its arguments, and equal arguments give 0. Arrays use identity hashCode
        // here, unlike hash().
        return murmurHash3(a) ^ murmurHash3(b);
    }

    /**
     *
     * @param initial the hash of 0 value, 0 is a value which already produce 0,
     * 1 gives a value defensable from 0 values
     * @param multiplier the value which is multiplied with hash before appending
     * another
     * @param values values used to create hash value
     * @return sum of hash values of each value, where each is multiplied
     */
    public int hashIterable(int initial, int multiplier, Iterable<?> values) {
        int hash = initial;

        for (Object value : values) {
            // Every element, including null, multiplies the hash first, so position counts: with
            // initial 1 and multiplier 31, [null, x] gives 31 + h(x) while [x] gives 31 + h(x) as
            // well, but [x, null] gives 31*(31 + h(x)).
            hash *= multiplier;

            if (null == value) {
                continue;
            }

            if (value.getClass().isArray()) {
                hash += NativeArrayList.wrap(value).hashCode();
            } else {
                hash += value.hashCode();
            }
        }

        return hash;
    }
    
    /**
     *
     * @param values values to be hashed
     * @return xor of mixed hash values of each value
     */
    public int murmurHashIterable(Iterable<?> values) {
        int hash = 0;
        for(Object v : values) {
            hash ^= murmurHash3(hash(v));
        }
        return hash;
    }
    
    public String digest(String value) {
        return digest(value, "SHA-512");
    }

    public String digest(String value, String method) {

        // Null and empty input both return null rather than the hash of an empty string.
        if (null == value || value.isEmpty()) {
            return null;
        }

        try {
            MessageDigest mdt = MessageDigest.getInstance(method);
            byte[] digest = mdt.digest(value.getBytes(Charsets.UTF8));

            // Signum 1 reads the bytes as a positive number. toString(16) drops leading zeros, so
            // the hex length can vary between inputs.
            BigInteger number = new BigInteger(1, digest);

            return number.toString(16);

        } catch (NoSuchAlgorithmException cause) {
            // An unknown algorithm name comes out as an unchecked exception.
            throw new UnsupportedOperationException(cause);
        }
    }
}
