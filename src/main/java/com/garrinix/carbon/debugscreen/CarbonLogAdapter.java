/*
 * List adapter that shows log messages newest first and is also a node in the LogNode chain. Each
 * println puts its entry at the top of the list and refreshes it, then forwards the call unchanged
 * to the next node, if there is one.
 */
package com.garrinix.carbon.debugscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinix.carbon.R;
import com.garrinix.carbon.adapter.CarbonBaseTypeAdapter;
import com.garrinix.carbon.debugscreen.log.LogNode;

import java.util.ArrayList;

final class CarbonLogAdapter extends CarbonBaseTypeAdapter<CarbonLog> implements LogNode {
    private static final String TAG = CarbonLogAdapter.class.getSimpleName();

    private LogNode next;

    CarbonLogAdapter(Context context, ArrayList<CarbonLog> items) {
        super(context, items);
    }

    private void addItem(CarbonLog item) {
        //noinspection unchecked
        items.add(0, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each row is a bare TextView, which ViewHolder casts back.
            convertView = new TextView(parent.getContext());
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The padding is applied on every bind, to recycled rows as well as new ones.
        int padding = holder.textView.getResources()
                .getDimensionPixelSize(R.dimen.carbon_small_margin);
        holder.textView.setPadding(padding, padding, padding, padding);

        holder.textView.setText(getItem(position).getMessage());
        return convertView;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        addItem(CarbonLog.create(priority, msg));

        if (next != null) {
            // The tag and throwable are not stored here but are still passed on to the next node.
            next.println(priority, tag, msg, tr);
        }
    }

    @Override
    public LogNode setNext(LogNode logNode) {
        next = logNode;
        // Returns the node just set, so that calls can be chained.
        return next;
    }

    @Override
    public LogNode getNext() {
        return next;
    }

    private static class ViewHolder {
        private TextView textView;

        private ViewHolder(View view) {
            textView = (TextView) view;
        }
    }
}
