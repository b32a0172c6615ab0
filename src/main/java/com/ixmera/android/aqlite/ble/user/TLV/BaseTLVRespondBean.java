/*
 * Empty base type that each TLV response bean here extends.
 */
package com.ixmera.android.aqlite.ble.user.TLV;

public class BaseTLVRespondBean {

    public BaseTLVRespondBean() {

    }
}
