// Stands in for a renamed library helper (utils.ListFormatter) that turns a list into one text:
// its elements in order, as List.toString writes them.
package utils;

import java.util.List;

public final class ListFormatter {
    public static String format(List list) {
        return String.valueOf(list);
    }
}
