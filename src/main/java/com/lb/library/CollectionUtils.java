/*
 * In-place filtering and mapping of lists through small callback interfaces.
 */
package com.lb.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Small list helpers.
 */
public class CollectionUtils {

    public interface Condition<T> {
        boolean matches(T t);
    }

    public interface Mapper<T, R> {
        R map(T t);
    }

    /**
     * Removes, in place, every element that matches the condition (the ratio lists drop the
     * entries their names exclude).
     */
    public static <T> void filter(List<T> list, Condition<T> condition) {
        if (list == null) {
            return;
        }
        // Uses an explicit iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException; the list must support Iterator.remove.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (condition.matches(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * A new, modifiable list holding the mapped elements in the same order.
     */
    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        // A null list gives an empty list, never null; the capacity is sized to the input.
        List<R> result = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (T t : list) {
                result.add(mapper.map(t));
            }
        }
        return result;
    }
}
