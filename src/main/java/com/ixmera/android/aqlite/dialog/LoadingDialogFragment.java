/*
 * A dialog with a progress spinner above one line of title text, built in code without a layout
 * file. The title is kept in a field so that it survives the view being destroyed and rebuilt.
 */
package com.ixmera.android.aqlite.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner and a title, which may change while it shows.
 */
public class LoadingDialogFragment extends DialogFragment {
    private String title = "";
    private TextView titleView;

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    /**
     * Before onCreateView or after onDestroyView, titleView is null, so only the field changes and
     * the next onCreateView shows the new text.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(getActivity()));
        titleView = new TextView(getActivity());
        titleView.setText(title);
        layout.addView(titleView);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops setTitle from writing into a destroyed view.
        titleView = null;
    }
}
