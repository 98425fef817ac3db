/*
 * Delegates to utilcodex ObjectUtils.isEmpty, where null counts as empty.
 */
package app.util2;

import com.blankj.utilcode.util.ObjectUtils;

/**
 * Null-or-empty test for strings, collections, maps and arrays.
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
