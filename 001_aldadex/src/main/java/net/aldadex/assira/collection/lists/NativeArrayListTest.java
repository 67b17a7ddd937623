package net.aldadex.assira.collection.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class NativeArrayListTest {

    @Test
    public void testWrap_primitive() {
        int[] array = new int[]{1, 3, 5, 7};

        IntList list = NativeArrayList.wrap(array);
        NewAssert.assertEquals(Arrays.asList(1, 3, 5, 7), list);
    }

    @Test
    public void testWrap_primitive_size() {
        int[] array = new int[]{1, 3, 5, 7, 9};

        IntList list = NativeArrayList.wrap(array, 0, 4);
        NewAssert.assertEquals(Arrays.asList(1, 3, 5, 7), list);

        NewAssert.assertThrows(ArrayIndexOutOfBoundsException.class, () -> NativeArrayList.wrap(array, 0, 9));
    }

    @Test
    public void testWrap_Null() {
        NewAssert.assertEquals(1, NativeArrayList.wrap((int[]) null).hashCode());
        NewAssert.assertEquals(0, NativeArrayList.wrap((int[]) null).size());
        NewAssert.assertEquals(true, NativeArrayList.wrap((int[]) null).isEmpty());
    }

    @Test
    public void testWrap_object() {
        String[] array = new String[]{"1", "2", "3"};

        List<String> list = NativeArrayList.$wrap(array);
        list.set(1, "!");

        NewAssert.assertEquals("!", array[1]);
        NewAssert.assertEquals("1", list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new String[]{".", "1", "!", "3", "."}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new String[]{"", "", ".", "1", "!", "3", "."}, 3, 3), list);
    }

    @Test
    public void testWrap_boolean() {
        boolean[] array = new boolean[]{false, false, true, false};
        List<Boolean> list = NativeArrayList.$wrap(array);
        list.set(1, true);

        NewAssert.assertEquals(true, array[1]);
        NewAssert.assertEquals(false, list.get(0));
        NewAssert.assertEquals(true, list.get(1));
        NewAssert.assertEquals(true, list.get(2));
        NewAssert.assertEquals(false, list.get(3));
        NewAssert.assertEquals(4, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new boolean[]{false, false, true, true, false, true}, 1, 4), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new boolean[]{true, true, false, false, true, true, false, true}, 3, 4), list);
    }

    @Test
    public void testWrap_char() {
        char[] array = new char[]{};
        List<Character> list = NativeArrayList.$wrap(array);
        list.set(1, '\u0007');

        NewAssert.assertEquals(7, array[1]);
        NewAssert.assertEquals(1, (int) list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new char[]{}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new char[]{}, 3, 3), list);
    }

    @Test
    public void testWrap_double() {
        double[] array = new double[]{1, 2, 3};
        List<Double> list = NativeArrayList.$wrap(array);
        list.set(1, 7d);

        NewAssert.assertEquals(7, array[1], 0.1);
        NewAssert.assertEquals(1, (double) list.get(0), 0.1);
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new double[]{0, 1, 7, 3, 4}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new double[]{0, 0, 0, 1, 7, 3, 4}, 3, 3), list);
    }

    @Test
    public void testWrap_float() {
        float[] array = new float[]{1, 2, 3};
        List<Float> list = NativeArrayList.$wrap(array);
        list.set(1, 7f);

        NewAssert.assertEquals(7, array[1], 0.1f);
        NewAssert.assertEquals(1, (float) list.get(0), 0.1f);
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new float[]{0, 1, 7, 3, 4}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new float[]{0, 0, 0, 1, 7, 3, 4}, 3, 3), list);
    }

    @Test
    public void testWrap_long() {
        long[] array = new long[]{1, 2, 3};
        List<Long> list = NativeArrayList.$wrap(array);
        list.set(1, 7L);

        NewAssert.assertEquals(7, array[1]);
        NewAssert.assertEquals(1, (long) list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new long[]{}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new long[]{}, 3, 3), list);
    }

    @Test
    public void testWrap_int() {
        int[] array = new int[]{1, 2, 3};
        List<Integer> list = NativeArrayList.wrap(array);
        list.set(1, 7);

        NewAssert.assertEquals(7, array[1]);
        NewAssert.assertEquals(1, (int) list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.$wrap(new int[]{}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.$wrap(new int[]{}, 3, 3), list);
    }

    @Test
    public void testWrap_short() {
        short[] array = new short[]{1, 2, 3};
        List<Short> list = NativeArrayList.$wrap(array);
        list.set(1, (short) 7);

        NewAssert.assertEquals(7, array[1]);
        NewAssert.assertEquals(1, (short) list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.wrap(array)));

        NewAssert.assertEquals(NativeArrayList.wrap(new short[]{}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.wrap(new short[]{}, 3, 3), list);
    }

    @Test
    public void testWrap_byte() {
        byte[] array = new byte[]{1, 2, 3};
        List<Byte> list = NativeArrayList.$wrap(array);
        list.set(1, (byte) 7);

        NewAssert.assertEquals(7, array[1]);
        NewAssert.assertEquals(1, (byte) list.get(0));
        NewAssert.assertEquals(3, list.size());
        NewAssert.assertEquals(Arrays.hashCode(array), list.hashCode());

        NewAssert.assertEquals(list, NativeArrayList.wrap(array));
        NewAssert.assertEquals(list, new ArrayList<>(NativeArrayList.$wrap(array)));

        NewAssert.assertEquals(NativeArrayList.$wrap(new byte[]{}, 1, 3), list);
        NewAssert.assertEquals(NativeArrayList.$wrap(new byte[]{}, 3, 3), list);
    }

}
