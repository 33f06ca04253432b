/*
 * Backs a single-choice list of visitor types; each row shows the type name, with its radio button
 * checked when the name matches the preselected type. Matching ignores case and trims spaces from
 * the row name. The list is used as given, and getItemId returns the position.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.VisitorTypeBean;

import java.util.List;

public class VisitorTypeAdapter extends BaseAdapter {
    private List<VisitorTypeBean> mVisitorTypeBeanList;
    private LayoutInflater mLayoutInflater;
    /**
     * Preselected type name, compared with each row's name; when it is empty, the check step is
     * skipped.
     */
    private String mType;
    private Context mContext;

    public VisitorTypeAdapter(Context context, List<VisitorTypeBean> visitorTypeBeanList, String type) {
        mVisitorTypeBeanList = visitorTypeBeanList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mType = type;
    }

    @Override
    public int getCount() {
        return mVisitorTypeBeanList.size();
    }

    @Override
    public VisitorTypeBean getItem(int position) {
        return mVisitorTypeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_visitor_type, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }
        // Views are looked up on every bind; the holder only carries the references.
        viewHolder.txtType = (TextView) view.findViewById(R.id.list_item_visitor_type_textView_type);
        viewHolder.radioButton = (RadioButton) view.findViewById(R.id.list_item_visitor_type_radioButton);

        viewHolder.txtType.setText(mVisitorTypeBeanList.get(i).getName());
        if (!mType.isEmpty()) {
            // Only the row name is trimmed, e.g. mType "guest" matches the name " Guest ".
            if (mType.equalsIgnoreCase(mVisitorTypeBeanList.get(i).getName().trim())) {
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
        /**
         * References to the row's label and radio button, refreshed on every bind.
         */
        private TextView txtType;
        private RadioButton radioButton;
    }
}
