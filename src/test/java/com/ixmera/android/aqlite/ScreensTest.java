package com.ixmera.android.aqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.aliyun.iot.aep.sdk.CloudStandIn;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ixmera.android.aqlite.activity.WebViewActivity;
import com.ixmera.android.aqlite.bean.db.DeviceBean;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.dao.DeviceDao;
import com.ixmera.android.aqlite.dao.HisDataDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.AquariumDevice;

/** J20, J48 and J53 to J56: the native screens. */
public class ScreensTest extends BridgeTest {

    /**
     * Walks the tree depth first and adds each LineChart that isShown reports as visible, so
     * charts on hidden tabs or pages are not counted.
     */
    private static void charts(View view, List<LineChart> found) {
        if (view instanceof LineChart && view.isShown()) {
            found.add((LineChart) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                charts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The points drawn on the foreground screen's shown charts. */
    private int points() {
        List<LineChart> found = new ArrayList<>();
        charts(bridge.foreground().getWindow().getDecorView(), found);
        int points = 0;
        // Adds up the entries of every data set of every chart found; for example, charts holding
        // sets of 24 and 7 entries give 31. A chart without data adds nothing, so 0 means nothing
        // is drawn yet.
        for (LineChart chart : found) {
            if (chart.getData() != null) {
                for (ILineDataSet set : chart.getData().getDataSets()) {
                    points += set.getValues().size();
                }
            }
        }
        return points;
    }

    /** The points drawn once the charts have loaded. */
    private int loadedPoints() {
        // until polls until some chart holds data, then the count is read once more for the
        // caller.
        until(() -> points() > 0);
        return points();
    }

    /** The charts that the day tab's current page holds; none before the page is laid out. */
    private int chartItems() {
        ViewPager2 pager = bridge.foreground().findViewById(R.id.vp_pager);
        // ViewPager2 keeps its pages in a RecyclerView that is its first child, so the current
        // page's holder is looked up there by the pager's current item.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        // A page that is not laid out yet has no holder and counts as 0, which lets until keep
        // polling.
        return page == null ? 0 : ((RecyclerView) page.itemView.findViewById(R.id.rv_chart)).getAdapter().getItemCount();
    }

    @Test
    public void historyScreenButtonsReachTheCaller() {
        // The history screen's right-hand button reports back to whichever module opened it:
        // MainMenuHistory when opened from the main menu, DeviceHistory when opened through
        // DeviceModule.
        ownDevice("A0000000020");
        bridge.call("MainMenuModule.rnEnterPage");
        bridge.call("MainMenuModule.rnGotoHistory");
        assertEquals("\"com.ixmera.android.aqlite.activity.HistoryActivity\"", last("screen"));
        bridge.tap("iv_right2");
        assertEquals("{\"page\":\"HistoryData\"}", last("event MainMenuHistory"));
        bridge.call("DeviceModule.rnGotoHistory");
        bridge.tap("iv_right2");
        assertEquals("{\"page\":\"HistoryData\"}", last("event DeviceHistory"));
        bridge.call("DeviceModule.rnGotoHistory");
        // Leaving through the back button must send DeviceRefresh with an empty body.
        bridge.tap("iv_back");
        assertEquals("{}", last("event DeviceRefresh"));
    }

    @Test
    public void dayWeekAndMonthTabsChartTheStoredHistory() {
        AquariumDevice.add("A0000000053").fillHistory(3);
        ownDevice("A0000000053");
        bridge.call("DeviceModule.rnMyDevice", "cb");
        until(() -> HisDataDao.getInstance().getQueryAll(HisDataBean.class).size() >= 19);
        bridge.call("DeviceModule.rnStopGetDeviceCur", "cb");
        assertTrue(HisDataDao.getInstance().getQueryAll(HisDataBean.class).size() >= 19);
        bridge.call("DeviceModule.rnGotoHistory");
        // Each tab is read through loadedPoints because its charts fill only after the tab switch.
        assertTrue(loadedPoints() > 0);
        bridge.tap("rb_week");
        assertTrue(loadedPoints() > 0);
        bridge.tap("rb_month");
        assertTrue(loadedPoints() > 0);
    }

    @Test
    public void aChartWithoutItsHistoryFetchesItThroughTheService() {
        AquariumDevice.add("A0000000056").fillHistory(3);
        CloudStandIn.get().bindDevice("A0000000056", "owner56@example.com");
        signIn("owner56@example.com");
        DeviceBean row = new DeviceBean();
        row.setDeviceId("A0000000056");
        row.setIotId("iot-A0000000056");
        DeviceDao.getInstance().insert(row);
        bridge.call("DeviceModule.rnSetCurDeviceID", "A0000000056", "cb");
        bridge.call("DeviceModule.rnGotoHistory");
        // Right after the screen opens nothing is drawn; points must appear later, once the
        // history has been fetched.
        assertEquals(0, points());
        assertTrue(loadedPoints() > 0);
    }

    @Test
    public void chartSettingsKeepOneSensorAndReachTheCharts() {
        AquariumDevice.add("A0000000054").fillHistory(3);
        ownDevice("A0000000054");
        bridge.call("DeviceModule.rnGotoHistory");
        // Waits for more than one chart on the day page, so that cutting them down to one can be
        // seen.
        until(() -> chartItems() > 1);
        int before = chartItems();
        bridge.tap("iv_right1");
        ViewGroup rows = bridge.foreground().findViewById(R.id.rv_chart_set);
        // Clicks each settings row in turn, with pump letting each click take effect. The last
        // click is refused with the toast, so one sensor stays shown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            bridge.pump(50);
        }
        assertEquals("\"Show at least one chart\"", last("toast"));
        bridge.tap("iv_back");
        // Back on the history screen, the day page must shrink to the single remaining chart.
        until(() -> chartItems() == 1);
        assertEquals(1, chartItems());
        assertTrue(before > 1);
    }

    @Test
    public void webPageOpensItsUrl() {
        // The screen is built directly with a url extra. The WebView's shadow records the last url
        // loaded, and that must be the same url.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/help.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertNotNull(web);
        assertEquals("http://127.0.0.1/help.html", shadowOf(web).getLastLoadedUrl());
    }
}
