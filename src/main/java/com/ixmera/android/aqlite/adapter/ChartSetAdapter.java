/*
 * Lists sensors, each with a name and a switch whose checked state comes from the bean's isShow. A
 * row tap passes its adapter position to the registered OnItemClickListener. The adapter only
 * reads isShow and never writes it, so the listener's owner must change the bean and refresh the
 * adapter for the switch to move.
 */
package com.ixmera.android.aqlite.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmera.android.aqlite.R;
import com.ixmera.android.aqlite.bean.SensorChartBean;

import java.util.List;

public class ChartSetAdapter extends RecyclerView.Adapter<ChartSetAdapter.SwitchViewHolder> {

    private static final String TAG = ChartSetAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<SensorChartBean> objects;
    private OnItemClickListener onItemClickListener;
    private Activity mContext;

    public ChartSetAdapter(Activity context, List<SensorChartBean> mList) {
        Log.i(TAG, "ChartSetAdapter");
        mContext = context;
        this.objects = mList;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder ");
        mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.item_chart_set, parent, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, final int position) {
        Log.i(TAG, "onBindViewHolder position = " + position);
        SensorChartBean sensorChartBean = objects.get(position);
        String sensor = "";

        // Maps sensor type to a name. Here air temperature has its own type 4. Unknown types leave
        // the text empty.
        switch (sensorChartBean.getSensorType()) {
            case 0:
                sensor = mContext.getString(R.string.temperature1);
                break;
            case 1:
                sensor = "pH";
                break;
            case 2:
                sensor = "TDS";
                break;
            case 3:
                sensor = "ORP";
                break;
            case 4:
                sensor = mContext.getString(R.string.air_temperature);
                break;
            case 5:
                sensor = mContext.getString(R.string.relative_humidity);
                break;
            default:
                break;
        }
        holder.tvSensor.setText(sensor);

        // Set on every bind, so a recycled row never keeps the previous item's switch state.
        holder.mSwitch.setChecked(sensorChartBean.isShow());
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount objects.size = " + objects.size());
        return objects.size();
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {
        TextView tvSensor;
        Switch mSwitch;

        public SwitchViewHolder(View v) {
            super(v);
            tvSensor = (TextView) v.findViewById(R.id.tv_sensor);
            mSwitch = (Switch) v.findViewById(R.id.switch_sensor);
            // The listener field is read at click time, so setOnItemClickListener works even after
            // holders exist. A null listener ignores the tap, and getAdapterPosition is passed on
            // unchecked.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
