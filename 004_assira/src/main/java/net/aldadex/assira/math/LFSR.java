/*
 * Random generator whose bits come from a 32-cell shift register with feedback taps 1, 2, 22 and
 * 32; overriding next makes every Random method draw from it. setSeed loads the low 32 bits of the
 * seed into the register and already runs during construction, because Random's constructor calls
 * it.
 */
package net.aldadex.assira.math;

import java.util.Random;

public final class LFSR extends Random {

    private static final long serialVersionUID = 2L;

    private static final int M = 32;
    private static final int TAPS[] = {1, 2, 22, 32};

    private boolean vector[];

    public LFSR() {
        this((int) System.nanoTime());
    }

    public LFSR(int seed) {
        super(seed);
    }

    @Override
    public void setSeed(long seed) {
        synchronized (this) {
            vector = new boolean[M + 1];
            for (int i = 0; i < M; i++) {
                vector[i] = (seed & (1 << i)) != 0;
            }
            super.setSeed(0L);
        }
    }

    @Override
    public int next(int bits) {
        synchronized (this) {
            int result = 0;
            for (int bit = 0; bit < bits; bit++) {
                result |= (vector[bit] ? 1 : 0) << bit;
            }
            if (result < 0) {
                result++;
            }

            vector[M] = false;
            // Feedback is the XOR of cells 31, 30, 10 and 0, stored in the spare cell M; the copy
            // then shifts every cell down one, moving it into cell 31.
            for (int t = 0; t < TAPS.length; t++) {
                vector[M] ^= vector[M - TAPS[t]];
            }

            System.arraycopy(vector, 1, vector, 0, M);

            return result;
        }
    }
}
