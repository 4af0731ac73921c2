/*
 * Shows a list of other ads in a RecyclerView. Each setData call makes the view visible and
 * installs a new adapter and a new linear layout manager for the given list.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.response.AdContent;

import java.util.List;

import app.ui.list.AdListAdapter;

public class AdMoreAppView extends FrameLayout {
    public RecyclerView recyclerView;
    /**
     * Read only by setData. The default, false, lays items out horizontally and true lays them out
     * vertically; a change takes effect on the next setData call.
     */
    public boolean isVertical;

    public AdMoreAppView(Context context) {
        this(context, null);
    }

    public AdMoreAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdMoreAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The list view must be assigned before this call, as no constructor sets it.
     */
    public void setData(List<AdContent> ads) {
        this.setVisibility(VISIBLE);
        AdListAdapter adapter = new AdListAdapter(this.getContext(), ads);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(isVertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
