/*
 * Lists PurposeBean purposes in list_item_visitor_type rows, each with a radio button, and checks
 * the row whose purpose matches the string given at construction. The adapter only shows that
 * state; it attaches no click handling to the buttons.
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
import com.zalneno.vms.models.PurposeBean;

import java.util.List;

public class PurposeAdapter extends BaseAdapter {

    private static class HViewHolder {
        private TextView txtType;
        private RadioButton radioButton;
    }

    private Context mContext;
    private List<PurposeBean> mPurposeBeanList;
    private String mType;
    private LayoutInflater mLayoutInflater;

    /**
     * mType names the purpose to preselect; an empty string makes getView leave every radio button
     * untouched.
     */
    public PurposeAdapter(Context context, List<PurposeBean> mPurposeBeanList, String mType) {
        this.mPurposeBeanList = mPurposeBeanList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mType = mType;
    }

    @Override
    public int getCount() {
        return mPurposeBeanList.size();
    }

    @Override
    public PurposeBean getItem(int i) {
        return mPurposeBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder hViewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_visitor_type, null);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) view.getTag();
        }

        hViewHolder.txtType = (TextView) view.findViewById(R.id.list_item_visitor_type_textView_type);
        hViewHolder.radioButton = (RadioButton) view.findViewById(R.id.list_item_visitor_type_radioButton);
        hViewHolder.txtType.setText(mPurposeBeanList.get(i).getPurpose());

        // When mType is empty, setChecked is never called, so a recycled row keeps whatever
        // checked state it had before.
        if (!mType.isEmpty()) {
            // Only the purpose side is trimmed, and case is ignored. So mType "Official" checks a
            // row whose purpose is " official ", but mType " Official" checks nothing.
            if (mType.equalsIgnoreCase(mPurposeBeanList.get(i).getPurpose().trim())) {
                hViewHolder.radioButton.setChecked(true);
            } else {
                hViewHolder.radioButton.setChecked(false);
            }
        }

        return view;
    }
}
