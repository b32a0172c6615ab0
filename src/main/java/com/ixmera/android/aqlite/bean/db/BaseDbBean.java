package com.ixmera.android.aqlite.bean.db;

import com.litesuits.orm.db.annotation.Column;

/**
 * Base of the stored beans that keep a row key: 0 until the row is first saved.
 */
public class BaseDbBean {
    @Column("_id")
    protected long id;
}
