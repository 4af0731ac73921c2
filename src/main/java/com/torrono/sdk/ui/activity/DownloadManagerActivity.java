/*
 * Lists the stored downloads in a vertical RecyclerView and closes itself once there are none.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.R;

import internal.ads.core.base.store.DownloadStore;
import internal.ads.core.download.DownloadFilter;
import app.ui.list.DownloadAdapter;
import internal.ads.core.ui.base.BaseActivity;

public class DownloadManagerActivity extends BaseActivity {

    public DownloadAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flat_activity_download);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Reward Manager");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new DownloadAdapter(this);
        recyclerView = findViewById(R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no items; onResume fills it.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so coming back from another screen shows the current entries.
        // If the filtered list is empty, the activity finishes instead of showing a blank list.
        adapter.items = DownloadFilter.filter(DownloadStore.Holder.instance.getDownloads());
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
