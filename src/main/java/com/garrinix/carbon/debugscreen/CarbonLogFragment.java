/*
 * Log tab: a list of log entries that starts from a copy of MemCacheLogFilter's cached list. While
 * the view exists, the list stays live because its adapter sits at the end of CLog's node chain.
 * The fragment is registered on the default EventBus from onCreate to onDestroy, and on a
 * ClearLogEvent it empties both the cache and the adapter.
 */
package com.garrinix.carbon.debugscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import com.garrinix.carbon.debugscreen.log.CLog;
import com.garrinix.carbon.debugscreen.log.LogNode;
import com.garrinix.carbon.debugscreen.log.MemCacheLogFilter;
import com.garrinix.carbon.event.ClearLogEvent;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public final class CarbonLogFragment extends Fragment {
    private CarbonLogAdapter adapter;

    public static CarbonLogFragment newInstance() {
        return new CarbonLogFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView logListView = new ListView(getContext());
        logListView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        return logListView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //noinspection unchecked
        adapter = new CarbonLogAdapter(getContext(),
                (ArrayList<CarbonLog>) MemCacheLogFilter.getLogList().clone());
        ((ListView) view).setAdapter(adapter);
        // Each view creation attaches its adapter at the end of the chain; onDestroyView detaches
        // it.
        setNextRecursively(CLog.getLogNode(), adapter);
    }

    @Override
    public final void onDestroyView() {
        // The adapter leaves the chain with its view, so a closed or rotated panel stops logging.
        for (LogNode curLogNode = CLog.getLogNode(); curLogNode != null; curLogNode = curLogNode.getNext()) {
            // Unlinks by pointing the adapter's predecessor at the adapter's own successor, so any
            // nodes after it stay in the chain.
            if (curLogNode.getNext() == adapter) {
                curLogNode.setNext(adapter.getNext());
                break;
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setNextRecursively(LogNode root, LogNode next) {
        LogNode curLogNode = root;
        // Walks to the tail; root must not be null.
        while (curLogNode.getNext() != null) {
            curLogNode = curLogNode.getNext();
        }
        curLogNode.setNext(next);
    }

    /**
     * EventBus finds this method by its onEvent name; in the default mode it runs on the thread
     * that posted the event.
     */
    public final void onEvent(ClearLogEvent event) {
        MemCacheLogFilter.flush();
        adapter.clear();
    }
}
