/*
 * Backs a selectable list of people to meet; each row shows a name with its designation, and its
 * radio button is checked when that text matches a preset selection string. A Filter narrows the
 * rows with a case-insensitive substring match on name or designation. The first filter run stores
 * the full list in mOriginalList, and every later run searches that stored list. publishResults
 * then swaps the displayed list. getItemId maps a row of the narrowed list back to its index in
 * the full list.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.ToMeetBean;

import java.util.ArrayList;
import java.util.List;

public class ToMeetAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows currently shown; replaced by each filter result that has at least one match.
     */
    private List<ToMeetBean> mToMeetBeanList;
    /**
     * Null until the first filter run; once set it is never reassigned, so it stays the complete
     * search source.
     */
    private List<ToMeetBean> mOriginalList;
    private LayoutInflater mLayoutInflater;
    /**
     * Preselected entry in the form "name (designation)", compared case-insensitively against each
     * row.
     */
    private String mType;
    private Context mContext;

    public ToMeetAdapter(Context context, List<ToMeetBean> toMeetBeanList, String type) {
        mToMeetBeanList = toMeetBeanList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mType = type;
    }

    @Override
    public int getCount() {
        return mToMeetBeanList.size();
    }

    @Override
    public ToMeetBean getItem(int position) {
        return mToMeetBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Once a filter has run, the id is the row's index in the full list, e.g. if only the
        // third original entry matched, position 0 yields id 2; indexOf uses equals, so equal
        // beans map to the first match.
        if (mOriginalList != null) {
            return mOriginalList.indexOf(this.mToMeetBeanList.get(position));
        }
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_visitor_type, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }
        // The views are looked up on every bind, so the holder only carries the references and
        // does not save lookups.
        viewHolder.txtType = (TextView) view.findViewById(R.id.list_item_visitor_type_textView_type);
        viewHolder.radioButton = (RadioButton) view.findViewById(R.id.list_item_visitor_type_radioButton);

        viewHolder.txtType.setText(mToMeetBeanList.get(i).getName() + " (" + mToMeetBeanList.get(i).getDesignation() + ")");
        if (!mType.isEmpty()) {
            // The match trims name and designation, so name " Ann " with designation "HR" still
            // matches the selection "ann (hr)".
            if (mType.equalsIgnoreCase(mToMeetBeanList.get(i).getName().trim() + " (" + mToMeetBeanList.get(i).getDesignation().trim() + ")")) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }
        }
        return view;
    }


    /*************************
     * Holder class
     ************************/
    private static class HViewHolder {
        private TextView txtType;
        private RadioButton radioButton;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                final Filter.FilterResults oReturn = new Filter.FilterResults();
                final List<ToMeetBean> results = new ArrayList<ToMeetBean>();
                // Captured before any result replaces mToMeetBeanList, so it holds the complete
                // list as given to the constructor.
                if (mOriginalList == null) {
                    mOriginalList = mToMeetBeanList;
                }
                // A null constraint leaves the results empty with a count of zero.
                if (charSequence != null) {

                    if (mOriginalList != null && mOriginalList.size() > 0) {
                        for (final ToMeetBean g : mOriginalList) {
                            // Case-insensitive substring test on either field, e.g. "man" matches
                            // name "Manoj" or designation "Manager".
                            if (g.getName().toLowerCase().contains(charSequence.toString().toLowerCase()) || g.getDesignation().toLowerCase().contains(charSequence.toString().toLowerCase())) {

                                results.add(g);
                            }
                        }
                        oReturn.count = results.size();
                        oReturn.values = results;
                    } else {
                        oReturn.count = mToMeetBeanList.size();
                        oReturn.values = mToMeetBeanList;
                    }
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {

                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    // The matches become the displayed list, while mOriginalList keeps the full
                    // set for the next search.
                    mToMeetBeanList = (List<ToMeetBean>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
