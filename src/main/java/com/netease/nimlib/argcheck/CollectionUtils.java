/*
 * Small helpers for collections.
 */
package com.netease.nimlib.argcheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * A function from one element; predicates give Boolean.
     */
    public interface Transformer<F, T> {
        T transform(F from);
    }

    /**
     * A new modifiable list of the one element.
     */
    public static <T> List<T> listOf(T element) {
        List<T> list = new ArrayList<>(1);
        list.add(element);
        return list;
    }

    /**
     * Each element transformed; with skipNull, null results are left out. Null in gives an empty list.
     */
    public static <F, T> ArrayList<T> map(Collection<F> from, boolean skipNull, Transformer<? super F, ? extends T> f) {
        ArrayList<T> result = new ArrayList<>(size(from));
        if (from != null) {
            for (F each : from) {
                T t = f.transform(each);
                if (t != null || !skipNull) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    public static <F, T> ArrayList<T> map(Collection<F> from, Transformer<? super F, ? extends T> f) {
        return map(from, false, f);
    }

    public static <F, T> ArrayList<T> transform(Collection<F> from, Transformer<? super F, ? extends T> f) {
        return map(from, false, f);
    }

    /**
     * Elements grouped by key, in the order keys are first met; with skipNull, null keys are left out.
     */
    public static <K, T> Map<K, ArrayList<T>> groupBy(Collection<T> from, boolean skipNull, Transformer<? super T, ? extends K> key) {
        Map<K, ArrayList<T>> result = new LinkedHashMap<>();
        if (from != null) {
            for (T each : from) {
                K k = key.transform(each);
                if (k == null && skipNull) {
                    continue;
                }
                ArrayList<T> group = result.get(k);
                if (group == null) {
                    group = new ArrayList<>();
                    result.put(k, group);
                }
                group.add(each);
            }
        }
        return result;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        if (list != null) {
            Collections.sort(list, comparator);
        }
    }

    /**
     * Removes the elements the predicate holds for; true when any was removed.
     */
    public static <T> boolean removeIf(Collection<T> collection, Transformer<? super T, Boolean> predicate) {
        boolean removed = false;
        if (collection != null) {
            for (Iterator<T> it = collection.iterator(); it.hasNext(); ) {
                if (Boolean.TRUE.equals(predicate.transform(it.next()))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    public static <T> T find(Collection<T> collection, Transformer<? super T, Boolean> predicate) {
        if (collection != null) {
            for (T each : collection) {
                if (Boolean.TRUE.equals(predicate.transform(each))) {
                    return each;
                }
            }
        }
        return null;
    }

    public static <T> int indexOf(List<T> list, Transformer<? super T, Boolean> predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (Boolean.TRUE.equals(predicate.transform(list.get(i)))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True when the predicate holds for some element.
     */
    public static <T> boolean anyMatch(Collection<T> collection, Transformer<? super T, Boolean> predicate) {
        return indexOf(collection == null ? null : new ArrayList<>(collection), predicate) >= 0;
    }

    /**
     * Applies the function to each element, for what it does.
     */
    public static <T> void forEach(Collection<T> collection, Transformer<? super T, ?> f) {
        if (collection != null) {
            for (T each : collection) {
                f.transform(each);
            }
        }
    }

    public static <T> List<T> filter(Collection<T> collection, Transformer<? super T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        if (collection != null) {
            for (T each : collection) {
                if (Boolean.TRUE.equals(predicate.transform(each))) {
                    result.add(each);
                }
            }
        }
        return result;
    }

    /**
     * Both lists' elements in the comparator's order (a's first among equals), the first limit of
     * them; limit 0 keeps all.
     */
    public static <T> List<T> merge(Collection<? extends T> a, Collection<? extends T> b, int limit, Comparator<? super T> comparator) {
        List<T> result = new ArrayList<>(size(a) + size(b));
        if (a != null) {
            result.addAll(a);
        }
        if (b != null) {
            result.addAll(b);
        }
        Collections.sort(result, comparator);
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Each element transformed and the results joined with the separator; "" for none.
     */
    public static <T> String joinWith(Collection<T> collection, String separator, Transformer<? super T, String> f) {
        StringBuilder builder = new StringBuilder();
        if (collection != null) {
            boolean first = true;
            for (T item : collection) {
                if (!first) {
                    builder.append(separator);
                }
                first = false;
                builder.append(f.transform(item));
            }
        }
        return builder.toString();
    }

    /**
     * For logs: the size and the elements.
     */
    public static String format(Collection<?> collection) {
        return collection == null ? "null" : collection.size() + " " + collection;
    }
}
