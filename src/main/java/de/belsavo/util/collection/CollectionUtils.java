package de.belsavo.util.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return a new, mutable list of the elements of source that are instances of type, in their original order
     */
    public static <T> List<T> filterList(Collection<?> source, Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (source == null) {
            return result;
        }
        for (Object element : source) {
            if (type.isInstance(element)) {
                result.add(type.cast(element));
            }
        }
        return result;
    }
}
