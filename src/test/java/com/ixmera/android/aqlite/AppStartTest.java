/*
 * Checks the app's start and the ToastModule methods through the Bridge that BridgeTest sets up.
 * Each test calls a module method by name, then reads the recorded output through last: a callback
 * line holds its arguments as a JSON array, and a toast or exception line holds a JSON string. The
 * start should show the privacy prompt, run LocalService and set up the ORM, and button1 records
 * the agreement.
 */
package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.example.Bridge;
import com.ixmera.android.aqlite.service.LocalService;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J1 to J6 and J47: the start and ToastModule. */
public class AppStartTest extends BridgeTest {

    @Test
    public void startAsksForThePrivacyAgreementOnceAndRunsTheService() {
        assertSame(bridge.foreground(), MainActivity.getContext());
        assertNotNull(bridge.service(LocalService.class));
        assertNotNull(InitSDKAndModule.liteOrm);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(ConfigShareUtil.getIsAgreedPolicy(MainApplication.getContext()));
        // button1 on the prompt stores the agreement that ConfigShareUtil reads back.
        bridge.tap("button1");
        assertTrue(ConfigShareUtil.getIsAgreedPolicy(MainApplication.getContext()));

        // A second start with the agreement already stored adds no dialog, so the latest dialog is
        // still the first prompt.
        new Bridge(null);
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void appInfoAnswersTheCallbacks() {
        bridge.call("ToastModule.rnGetLanguage", "cb");
        assertEquals("[\"en-US\"]", last("callback ToastModule.rnGetLanguage"));
        bridge.call("ToastModule.rnGetVersion", "cb");
        assertEquals("[\"1.0\"]", last("callback ToastModule.rnGetVersion"));
        // rnGetUserID answers whatever account was last given to MainApplication.setUserId.
        MainApplication.setUserId("someone@example.com");
        bridge.call("ToastModule.rnGetUserID", "cb");
        assertEquals("[\"someone@example.com\"]", last("callback ToastModule.rnGetUserID"));
    }

    @Test
    public void toastShowsTheMessageAndLogLogsIt() {
        bridge.call("ToastModule.rnCallNative", "water change due", "cb");
        assertEquals("\"water change due\"", last("toast"));
        // rnCallNative only toasts its text and never calls its callback, so last finds no line.
        assertNull(last("callback ToastModule.rnCallNative"));
        bridge.call("ToastModule.rnLog", "from js");
        // rnLog writes its text with an RN prefix under the MyNativeModule tag.
        assertTrue(ShadowLog.getLogsForTag("MyNativeModule").stream().anyMatch(l -> l.msg.equals("RN from js")));
    }

    @Test
    public void loadingDialogShowsItsTitleAndIsDismissed() {
        bridge.tap("button1");
        bridge.call("ToastModule.rnShowDialog", "Binding");
        DialogFragment loading = (DialogFragment) MainActivity.getContext().getFragmentManager().findFragmentByTag("loading");
        assertTrue(loading.getDialog().isShowing());
        // The title is the second child of the fragment's root view.
        assertEquals("Binding", ((TextView) ((ViewGroup) loading.getView()).getChildAt(1)).getText().toString());
        // The loading dialog starts out not cancelable and becomes cancelable only through
        // rnSetDialogCancelable.
        assertFalse(loading.isCancelable());
        bridge.call("ToastModule.rnSetDialogCancelable");
        assertTrue(loading.isCancelable());
        bridge.call("ToastModule.rnDismissDialog");
        assertNull(loading.getDialog());
    }

    @Test
    public void pushDeinitIsLogged() {
        // rnInitPush is checked only through the deinit success line it logs.
        bridge.call("ToastModule.rnInitPush");
        assertTrue(ShadowLog.getLogsForTag("MyNativeModule").stream()
                .anyMatch(l -> l.msg.equals("PushManager.getInstance().deinit  onSuccess")));
    }

    @Test
    public void isBindThingIsTrueOnlyForAStoredRowWithAnIotId() {
        // With no stored row for the id the answer is false; once a row with that id and an iotId
        // is inserted, it is true.
        bridge.call("ToastModule.rnIsBindThing", "A0000000061", "cb");
        assertEquals("[false]", last("callback ToastModule.rnIsBindThing"));
        DeviceBean device = new DeviceBean();
        device.setDeviceId("A0000000061");
        device.setIotId("iot-61");
        DeviceDao.getInstance().insert(device);
        bridge.call("ToastModule.rnIsBindThing", "A0000000061", "cb");
        assertEquals("[true]", last("callback ToastModule.rnIsBindThing"));
    }

    @Test
    public void testCrashThrows() {
        bridge.call("DeviceModule.rnTestCrash");
        // The thrown exception's toString is recorded as a JSON string under the method's
        // exception line.
        assertEquals("\"java.lang.RuntimeException: CrashReport test crash\"", last("exception DeviceModule.rnTestCrash"));
    }
}
