package com.ixmera.android.aqlite.bean;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * One run of chart points and its kind (how ChartPresenter colours it).
 */
public class LineDayDataBean {
    private int type;
    private List<Entry> list;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Entry> getList() {
        return list;
    }

    public void setList(List<Entry> list) {
        this.list = list;
    }
}
