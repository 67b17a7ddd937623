/*
 * Declares a closeable handle whose get() supplies a value and may throw IOException, along with
 * an opened() query. Both factories return an IOUtils.SharedHandle, and one of them also takes a
 * CheckedConsumer named close.
 */
package net.aldadex.assira.io;

import java.io.Closeable;
import java.io.IOException;

import net.aldadex.assira.functional.checked.CheckedConsumer;
import net.aldadex.assira.functional.checked.CheckedSupplier;

public interface IOHandle<T> extends Closeable, CheckedSupplier<T, IOException> {

    static <T> IOHandle<T> shared(
            CheckedConsumer<T, IOException> close,
            CheckedSupplier<T, IOException> open) {

        return new IOUtils.SharedHandle<>(close, open);
    }

    static <T> IOHandle<T> shared(
            CheckedSupplier<T, IOException> open) {

        return new IOUtils.SharedHandle<>(open);
    }

    @Override
    void close() throws IOException;

    @Override
    T get() throws IOException;

    boolean opened();
}
