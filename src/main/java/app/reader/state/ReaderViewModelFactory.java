/*
 * Dagger Factory singleton whose get builds a fresh ReaderViewModel on each call. create returns
 * the shared INSTANCE instead of making a new factory.
 */
package app.reader.state;

import dagger.internal.Factory;

public final class ReaderViewModelFactory implements Factory<ReaderViewModel> {
    public static final ReaderViewModelFactory INSTANCE = new ReaderViewModelFactory();

    @Override
    public ReaderViewModel get() {
        return new ReaderViewModel();
    }

    public static ReaderViewModelFactory create() {
        return INSTANCE;
    }
}
