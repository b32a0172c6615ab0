// Stand-in for LiteOrm's QueryBuilder (LiteOrm is not served by any registry here): the table, a
// WHERE clause with parameters, the order and the limit of a query.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    final Class<T> table;
    WhereBuilder where;
    String order;
    String limit;

    public QueryBuilder(Class<T> table) {
        this.table = table;
        this.where = new WhereBuilder(table);
    }

    public Class<T> table() {
        return table;
    }

    public WhereBuilder where() {
        return where;
    }

    public String order() {
        return order;
    }

    public String limit() {
        return limit;
    }

    public QueryBuilder<T> where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        where.term(column, "=", value);
        return this;
    }

    public QueryBuilder<T> whereGreaterThan(String column, Object value) {
        where.term(column, ">", value);
        return this;
    }

    public QueryBuilder<T> whereLessThan(String column, Object value) {
        where.term(column, "<", value);
        return this;
    }

    public QueryBuilder<T> whereAppendAnd() {
        where.and();
        return this;
    }

    public QueryBuilder<T> orderBy(String column) {
        order = column;
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        order = (order == null ? "" : order + ", ") + column + " DESC";
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        limit = start + "," + length;
        return this;
    }
}
