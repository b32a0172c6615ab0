/*
 * Lists the Bluetooth adapter and link states and offers static predicates over them. Each
 * predicate compares by identity, so a null state makes every one of them return false.
 */
package com.ixmera.android.aqlite.ble.core.base;

public class
BleConnection
{
    public enum
    State
    {
        ON,OFF,DISCONNECTED,CONNECTED,CONNECTTING
    }

    public static
    boolean isConnectingOrConnected(State state){
        return (state==State.CONNECTED)||(state==State.CONNECTTING);
    }

    public static
    boolean isConnected(State state){
        return state==State.CONNECTED;
    }

    public static
    boolean isDisconnected(State state){
        return state==BleConnection.State.DISCONNECTED;
    }

    public static
    boolean isOn(State state){
        return state==BleConnection.State.ON;
    }

    public static
    boolean isOff(State state){
        return state==BleConnection.State.OFF;
    }


}
