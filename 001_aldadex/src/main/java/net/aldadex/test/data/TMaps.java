package net.aldadex.test.data;

/**
 * The shared test maps. Variant 0 of each index is the plain item; variant 1 has a key that is not
 * equal to the plain key of that index but has the same hash code, as the _HC contracts need, and
 * a value of its own. Values never repeat across indexes and variants.
 */
public final class TMaps {

    /**
     * Integer keys i with String values "v" + i. Variant 1 of i is the key ~i (that is -i - 1),
     * which this map's hash folds back onto i; its value is "v" + i + "'".
     */
    public static final TMap<Integer, String> MAP_IS = new TMap<Integer, String>() {
        @Override
        protected Integer key(int index, int n) {
            return n == 0 ? index : ~index;
        }

        @Override
        protected String value(int index, int n) {
            return n == 0 ? "v" + index : "v" + index + "'";
        }

        @Override
        protected int cmp(Integer a, Integer b) {
            return Integer.compare(a, b);
        }

        @Override
        protected int hash(Integer key) {
            // A negative key shifts to -1 and the xor flips all its bits, so ~i hashes to i: -4 is
            // ~3 and gives 3. Keys of 0 and above hash to themselves.
            return key ^ (key >> 31);
        }
    };

    /**
     * Point keys (i:i:10i) with values 10i. Variant 1 of i is the point (i:i+1:10i-31), whose
     * TPoint hash code is the same; its value is 10i + 1.
     */
    public static final TMap<TPoint, Integer> MAP_PI = new TMap<TPoint, Integer>() {
        @Override
        protected TPoint key(int index, int n) {
            // Raising y by 1 adds 31 to the TPoint hash, and z - 31 takes it back: for i 2,
            // (2:2:20) and (2:3:-11) both hash to 2004.
            return n == 0 ? new TPoint(index, index, index * 10) : new TPoint(index, index + 1, index * 10 - 31);
        }

        @Override
        protected Integer value(int index, int n) {
            // n is only 0 or 1 here, so 10i + n never repeats.
            return index * 10 + n;
        }

        @Override
        protected int cmp(TPoint a, TPoint b) {
            int ret = Integer.compare(a.x, b.x);
            if (ret == 0) {
                ret = Integer.compare(a.y, b.y);
            }
            return ret != 0 ? ret : Integer.compare(a.z, b.z);
        }

        @Override
        protected int hash(TPoint key) {
            return key.hashCode();
        }
    };

    /**
     * String keys "Aa" + i with Integer values 10i, typed as Object for maps of any content.
     * Variant 1 of i is "BB" + i ("Aa" and "BB" have the same String hash code); its value is
     * 10i + 1.
     */
    public static final TMap<Object, Object> MAP_SI = new TMap<Object, Object>() {
        @Override
        protected Object key(int index, int n) {
            // Both prefixes have the same length and hash code, so appending the same digits keeps
            // the two hash codes equal.
            return (n == 0 ? "Aa" : "BB") + index;
        }

        @Override
        protected Object value(int index, int n) {
            return index * 10 + n;
        }

        @Override
        protected int cmp(Object a, Object b) {
            // Both keys are cast to String, so a key of any other class throws ClassCastException.
            return ((String) a).compareTo((String) b);
        }

        @Override
        protected int hash(Object key) {
            return key.hashCode();
        }
    };

    private TMaps() {
    }
}
