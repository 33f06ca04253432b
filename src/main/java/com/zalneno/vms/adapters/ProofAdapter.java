/*
 * Shows the name of each ProofTypeBean in a list_item_proof row. It reads directly from the list
 * passed to the constructor, with no filtering, so rows follow that list's order and size.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.ProofTypeBean;

import java.util.List;

public class ProofAdapter extends BaseAdapter {

    /**
     * Holder kept as the row tag; getView still repeats the TextView lookup on each bind before
     * setting the name.
     */
    private static class HViewHolder {
        private TextView txtType;
    }

    private Context mContext;
    private List<ProofTypeBean> proofTypeList;
    private String mType;
    private LayoutInflater mLayoutInflater;

    public ProofAdapter(Context context, List<ProofTypeBean> proofTypeList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.proofTypeList = proofTypeList;
    }

    @Override
    public int getCount() {
        return proofTypeList.size();
    }

    @Override
    public ProofTypeBean getItem(int i) {
        return proofTypeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position in proofTypeList.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder hViewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_proof, null);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) view.getTag();
        }

        hViewHolder.txtType = (TextView) view.findViewById(R.id.list_item_proof_textView_name);
        hViewHolder.txtType.setText(proofTypeList.get(i).getName());
        return view;
    }
}
