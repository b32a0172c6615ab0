// Stand-in for LiteOrm's @Column (LiteOrm is not served by any registry here): a stored field and
// its column name. A column named "_id" is the row's key, given by SQLite when it is 0.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
