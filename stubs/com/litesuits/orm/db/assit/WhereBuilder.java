// Stand-in for LiteOrm's WhereBuilder (LiteOrm is not served by any registry here): a WHERE clause
// of "column op ?" terms whose values go to SQLite as parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    final Class<?> table;
    final StringBuilder where = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> table) {
        this.table = table;
    }

    public static WhereBuilder create(Class<?> table) {
        return new WhereBuilder(table);
    }

    public Class<?> table() {
        return table;
    }

    public String clause() {
        return where.toString();
    }

    public List<Object> args() {
        return args;
    }

    WhereBuilder term(String column, String op, Object value) {
        where.append(column).append(op).append('?');
        args.add(value);
        return this;
    }

    public WhereBuilder and() {
        where.append(" AND ");
        return this;
    }

    public WhereBuilder andEquals(String column, Object value) {
        if (where.length() > 0) {
            and();
        }
        return term(column, "=", value);
    }

    public WhereBuilder greaterThan(String column, Object value) {
        return term(column, ">", value);
    }

    public WhereBuilder lessThan(String column, Object value) {
        return term(column, "<", value);
    }
}
