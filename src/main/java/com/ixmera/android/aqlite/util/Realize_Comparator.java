/*
 * Orders strings with String.compareTo, lexicographically by UTF-16 code unit, so "10" sorts
 * before "9"; a null lhs throws.
 */
package com.ixmera.android.aqlite.util;

import java.util.Comparator;

public class Realize_Comparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
