/*
 * Empty class with no fields or methods; it declares the type only.
 */
package com.ixmera.android.aqlite.bean.Device;

public class ScanDeviceBean {
}
