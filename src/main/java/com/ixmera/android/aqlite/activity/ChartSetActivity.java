/*
 * Lets the user pick which sensor charts appear, as a list of toggles backed by one stored integer
 * of flags. initData reads the flags from ConfigShareUtil and builds one SensorChartBean per entry
 * of sensorTypes, in that order. onItemClick flips an entry but refuses to leave none visible.
 * onDestroy packs the entries back into flags and, only when they changed, saves them and posts a
 * ChartShowChangeEvent on the broadcast bus.
 */
package com.ixmera.android.aqlite.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.adapter.ChartSetAdapter;
import com.ixmera.android.aqlite.bean.SensorChartBean;
import com.ixmera.android.aqlite.ble.bus.BroadcastBus1;
import com.ixmera.android.aqlite.ble.bus.ChartShowChangeEvent;
import com.ixmera.android.aqlite.util.share.ConfigShareUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartSetActivity extends AppCompatActivity implements ChartSetAdapter.OnItemClickListener {
    private static final String TAG = ChartSetActivity.class.getSimpleName();
    ImageView ivBack;
    TextView tvTitle;

    RecyclerView rvChartSet;
    RecyclerViewHeader rvhHeader;
    private List<SensorChartBean> objects;
    private ChartSetAdapter mChartSetAdapter;
    private BroadcastBus1 broadcastBus;
    // Display order of the sensor types; each value is also its bit index in the stored flags
    private int[] sensorTypes = {0, 4, 5, 1, 2, 3};
    /**
     * Flags as read at start, kept so onDestroy can tell whether anything changed.
     */
    int show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_set);
        broadcastBus = new BroadcastBus1(this);

        ivBack = (ImageView)findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting_chart));

        rvhHeader = (RecyclerViewHeader)findViewById(R.id.rvh_header);

        objects = new ArrayList<>();
        rvChartSet = (RecyclerView)findViewById(R.id.rv_chart_set);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChartSet.setLayoutManager(layoutManager);
        mChartSetAdapter = new ChartSetAdapter(this, objects);
        mChartSetAdapter.setOnItemClickListener(this);
        rvChartSet.setAdapter(mChartSetAdapter);

        rvhHeader.attachTo(rvChartSet);
        initData();
    }

    private void initData() {
        show = ConfigShareUtil.getSensorChartShow(ChartSetActivity.this);

        // showArray[k] is the stored flags divided by 2 k times, so its lowest bit is bit k of the
        // flags; a set bit means that chart is hidden. Example: show = 6 (binary 110) hides types
        // 1 and 2 and shows types 0, 3, 4 and 5.
        int[] showArray = new int[sensorTypes.length];
        int flag = show;
        for (int i = 0; i < sensorTypes.length; i++) {
            showArray[i] = flag;
            flag /= 2;
        }

        for(int i = 0; i < sensorTypes.length; i++){
            // Indexing by the sensor type rather than the list position reads the bit that belongs
            // to that type.
            objects.add(new SensorChartBean(sensorTypes[i], (showArray[sensorTypes[i]] & 1) == 0));
        }

        mChartSetAdapter.notifyDataSetChanged();
        Log.i(TAG, "notifyDataSetChanged");
    }

    @Override
    public void onItemClick(int position) {
        objects.get(position).setShow(!objects.get(position).isShow());
        boolean hasSelect = false;
        for(int i = 0; i < objects.size(); i++){
            if(objects.get(i).isShow()){
                hasSelect = true;
                break;
            }
        }
        // Undoes the toggle when it would hide the last visible chart, so at least one stays
        // shown; no redraw is needed because the list is back to its old state.
        if(hasSelect == false){
            objects.get(position).setShow(!objects.get(position).isShow());
            Toast.makeText(this, getString(R.string.show_least_one_chart), Toast.LENGTH_LONG).show();
        }else{
            mChartSetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {

        int newShow = 0;
        // Walks bit positions from 5 down to 0, finds the list entry of that sensor type and
        // shifts in 1 when it is hidden, so bit i ends up as the hidden flag of type i. Example:
        // only types 1 and 2 hidden gives binary 000110 = 6.
        for(int i = sensorTypes.length - 1; i >= 0; i--){
            for(int j = 0; j < sensorTypes.length; j++){
                if(sensorTypes[j] == i){
                    newShow *= 2;
                    newShow += objects.get(j).isShow() ? 0 : 1;
                    break;
                }
            }
        }

        // When the flags are unchanged, nothing is saved and no ChartShowChangeEvent is posted.
        if(show != newShow) {
            ConfigShareUtil.setSensorChartShow(this, newShow);
            broadcastBus.post(new ChartShowChangeEvent());
        }

        super.onDestroy();
    }
}
