/*
 * Wraps a value that may be absent. Callers build one with maybe, some or none and read it with
 * isSome, isNone, some or getOrElse, where some() throws on an empty option.
 */
package de.belsavo.util.functional;

import java.util.NoSuchElementException;

/**
 * An optional value: either some value or none.
 */
public final class Option<T> {

    /**
     * One shared empty instance serves every type parameter because it holds no value; none()
     * casts it to the requested type.
     */
    private static final Option<Object> NONE = new Option<Object>(false, null);

    private final boolean some;
    private final T value;

    private Option(boolean some, T value) {
        this.some = some;
        this.value = value;
    }

    /** @return none for null, else some(value) */
    public static <T> Option<T> maybe(T valueOrNull) {
        return valueOrNull == null ? Option.<T>none() : some(valueOrNull);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    /**
     * Unlike maybe, this keeps a null argument as a present value, so some(null).isSome() is true.
     */
    public static <T> Option<T> some(T value) {
        return new Option<T>(true, value);
    }

    public boolean isSome() {
        return some;
    }

    public boolean isNone() {
        return !some;
    }

    /**
     * @return the value
     * @throws NoSuchElementException if this is none
     */
    public T some() {
        if (!some) {
            throw new NoSuchElementException("Option is none");
        }
        return value;
    }

    public T getOrElse(T alternative) {
        return some ? value : alternative;
    }

    @Override
    public String toString() {
        return some ? "Some(" + value + ")" : "None";
    }
}
