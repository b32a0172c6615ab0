// Stand-in for the push SDK's CallBack (not served by any registry here).
package org.android.agoo.common;

public abstract class CallBack {
    public abstract void onSuccess();

    public abstract void onFailure(String code, String message);
}
