package de.belsavo.util.functional;

import java.util.NoSuchElementException;

/**
 * A value that is either a left value or a right value.
 */
public final class Either<L, R> {

    private final boolean isRight;
    private final L left;
    private final R right;

    private Either(boolean isRight, L left, R right) {
        this.isRight = isRight;
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<L, R>(false, value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<L, R>(true, null, value);
    }

    public boolean isRight() {
        return isRight;
    }

    /** @throws NoSuchElementException if this is a left value */
    public R right() {
        if (!isRight) {
            throw new NoSuchElementException("Either is left");
        }
        return right;
    }

    /** @throws NoSuchElementException if this is a right value */
    public L left() {
        if (isRight) {
            throw new NoSuchElementException("Either is right");
        }
        return left;
    }
}
