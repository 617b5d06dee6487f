/*
 * Binds an array of report items to list rows, one per position, putting each item's label, value
 * and icon on a row inflated from the abuse-item layout. Rows handed back by the list are reused
 * instead of inflated again.
 */
package com.torsano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.android.R;

public class AbuseItemAdapter extends ArrayAdapter<BaseCallFragment.ReportItem> {
    /**
     * Kept separately from the superclass copy and indexed directly in getView, so it must hold at
     * least as many entries as the adapter reports.
     */
    public BaseCallFragment.ReportItem[] items = null;
    private Context context = null;

    public AbuseItemAdapter(Context context, int resource, int textViewResourceId, BaseCallFragment.ReportItem[] passedReportItems) {
        super(context, resource, textViewResourceId, passedReportItems);

        this.context = context;

        this.items = passedReportItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only inflate when the list has no recycled row to reuse.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_abuse_item, parent, false);
        }

        // A null entry leaves the row as it was, so a recycled row keeps the text and icon of
        // whatever it showed before.
        BaseCallFragment.ReportItem reportItem = items[position];

        if (reportItem != null) {
            TextView title = (TextView) v.findViewById(R.id.title);
            // Each view is null-checked, so the layout may leave out any of them.
            if (title != null) {
                title.setText(reportItem.label);
            }

            TextView desc = (TextView) v.findViewById(R.id.desc);
            if (desc != null) {
                desc.setText(reportItem.value);
            }

            ImageView reportItemIcon = (ImageView)v.findViewById(R.id.abuse_icon);

            if (reportItemIcon != null) {
                // The item's index is passed as a drawable resource id, so it must name a real
                // resource.
                reportItemIcon.setImageResource(reportItem.index);
            }
        }

        return v;
    }
}
