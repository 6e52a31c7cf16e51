/*
 * Download manager screen that lists the active download tasks, with an empty-state panel whose
 * button leads back to the main activity. createView inflates the layout. onActivityCreated then
 * takes a snapshot of the active tasks from the DownloadManager singleton and wires up the list,
 * adapter and title. Download callbacks either redraw one row through the adapter or reload the
 * whole snapshot and the empty panel.
 */
package com.uc.sticker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.uc.sticker.R;
import com.uc.sticker.adapter.DownloadListAdapter;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.ui.activity.MainActivity;

import java.util.List;

/**
 * @category 下载管理
 */
public class DownloadManagerFragment extends BaseStickerFragment implements View.OnClickListener {

    private ListView listView;

    private DownloadListAdapter adapter;

    private LinearLayout emptyLayout;

    private Button emptyButton;

    /**
     * 当前下载列表
     */
    private android.support.v4.util.ArrayMap<String, DownloadTask> downloadMap = new android.support.v4.util.ArrayMap<String, DownloadTask>();

    public static DownloadManagerFragment newInstance() {
        return new DownloadManagerFragment();
    }

    /**
     * Runs only with getActivity() non-null; contentView must already be inflated by createView.
     * The empty state uses downloadMap loaded just before in onActivityCreated().
     */
    private void setupList() {
        if (getActivity() != null) {
            listView = (ListView) contentView.findViewById(R.id.download_listview);
            emptyLayout = (LinearLayout) contentView.findViewById(R.id.download_no_data);
            emptyButton = (Button) contentView.findViewById(R.id.download_no_data_click);
            emptyButton.setOnClickListener(this);
            // The empty state is decided before the adapter exists, from the map rather than from
            // the adapter's rows.
            updateEmptyState();
            // The adapter receives only the activity and is given no reference to downloadMap.
            adapter = new DownloadListAdapter(getActivity());
            listView.setAdapter(adapter);
            titleHead.setTitleText(getResources().getString(R.string.downloaded_tittle));
            titleHead.setVisibilityByRight(View.INVISIBLE);
        }
    }

    /**
     * Shows the panel when the map is null or empty and hides it otherwise; emptyLayout must
     * already have been found by setupList.
     */
    private void updateEmptyState() {
        if (downloadMap != null && downloadMap.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the snapshot with a fresh one and updates the panel. It then asks the adapter to
     * load its own tasks and redraw. Before setupList has created the adapter, only the map and
     * the panel change.
     */
    private void reloadDownloads() {
        // 重新加载正在下载列表
        downloadMap = DownloadManager.getInstance().getActiveTasks();
        updateEmptyState();
        if (adapter != null) {
            adapter.loadTasks();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty: the list is filled from the download manager, not through the base loading flow.
     */
    @Override
    protected void loadData() {
    };

    @Override
    protected void createView(LayoutInflater inflater) {
        // The title is enabled and the load flag turned off before delegating to the base
        // createView; contentView is then replaced with the download layout.
        setHasTitle(true);
        setLoadEnabled(false);
        super.createView(inflater);
        contentView = inflater.inflate(R.layout.download_manager_layout, null);
    }

    @Override
    public void onTaskProgress(DownloadTask task, int downloadedSize) {
        // Every download callback returns early while getActivity() is null, before touching the
        // adapter or views.
        if (getActivity() == null) {
            return;
        }
        super.onTaskProgress(task, downloadedSize);
        if (adapter != null) {
            adapter.refreshDownloadingTask(task);
        }
    }

    @Override
    public void onBatchUpdated(List<DownloadTask> tasks, int state) {
        if (getActivity() == null) {
            return;
        }
        super.onBatchUpdated(tasks, state);
        // Only batch state 9 triggers a full reload; other batch states are ignored here.
        if (state == 9) {
            reloadDownloads();
        }
    }

    @Override
    public void onTaskStateChanged(DownloadTask task, int state) {
        if (getActivity() == null) {
            return;
        }
        super.onTaskStateChanged(task, state);
        if (adapter != null) {
            // Running or error states only redraw that task's row; any other state rebuilds the
            // snapshot and the whole list. Nothing happens until setupList has created the
            // adapter.
            if (task.isRunningStatus(state) || task.isErrorStatusCode(state)) {
                adapter.refreshDownloadingTask(task);
            } else {
                reloadDownloads();
            }
        }
    }

    @Override
    public void onTaskChanged(DownloadTask task, int state) {
        if (getActivity() == null) {
            return;
        }
        super.onTaskChanged(task, state);
        // Only state 3 rebuilds the list; other task-change states go to super and are otherwise
        // ignored.
        if (state == 3) {
            // 重新加载列表
            reloadDownloads();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTaskDeleted(DownloadTask task, int state) {
        if (getActivity() == null) {
            return;
        }
        super.onTaskDeleted(task, state);
        // Only deletions reported with state 8 rebuild the list.
        if (state == 8) {
            reloadDownloads();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 获取一次正在下载队列
        downloadMap = DownloadManager.getInstance().getActiveTasks();
        setupList();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_no_data_click: {
                // Opens the main activity and finishes the host, so pressing back does not return
                // to this empty screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
            }
            default:
                break;
        }
    }
}
