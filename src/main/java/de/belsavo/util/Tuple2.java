/*
 * Holds two values of possibly different types in public final fields, built only through the of
 * factory; toString renders them as (first, second).
 */
package de.belsavo.util;

/**
 * An immutable pair of two values.
 */
public final class Tuple2<A, B> {

    public final A first;
    public final B second;

    private Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<A, B>(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
