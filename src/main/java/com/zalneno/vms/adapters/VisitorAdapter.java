/*
 * Binds a list of visitors to rows, one row per entry, with no filtering; getItemId returns the
 * position. Each bind looks up the row's text views and fills them from the entry at that
 * position. The appointment number, the person to meet and the purpose get text labels. The value
 * shown in brackets after the person to meet depends on whether a meet number is present.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.VisitorsBean;

import java.util.List;

public class VisitorAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept as the reference passed in; count and rows read it directly, so changes made through
     * the caller's reference show only after notifyDataSetChanged.
     */
    private List<VisitorsBean> mVisitorsBeanList;
    private LayoutInflater mLayoutInflater;

    public VisitorAdapter(Context context, List<VisitorsBean> visitorsBeanList) {
        mContext = context;
        mVisitorsBeanList = visitorsBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mVisitorsBeanList.size();
    }

    @Override
    public VisitorsBean getItem(int position) {
        return mVisitorsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_visitors, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        // Views are looked up on every bind; the holder only carries the references.
        viewHolder.txtVisitorName = (TextView) view.findViewById(R.id.list_item_textView_visitor_name);
        viewHolder.txtAppointmentId = (TextView) view.findViewById(R.id.list_item_visitor_appointment_id);
        viewHolder.txtVisitorNumber = (TextView) view.findViewById(R.id.list_item_textView_visitor_number);
        viewHolder.txtToMeet = (TextView) view.findViewById(R.id.list_item_textView_meet);
        viewHolder.txtMeetNumber = (TextView) view.findViewById(R.id.list_item_textView_meet_number);
        viewHolder.txtTime = (TextView) view.findViewById(R.id.list_item_textView_visitor_time);
        viewHolder.txtPurpos = (TextView) view.findViewById(R.id.list_item_textView_purpose);

        viewHolder.txtVisitorName.setText(mVisitorsBeanList.get(i).getVisitorName());
        viewHolder.txtAppointmentId.setText("Appt No: " + mVisitorsBeanList.get(i).getAppointmentId());
        viewHolder.txtVisitorNumber.setText(mVisitorsBeanList.get(i).getVisitorNumber());
        // A meet number that is blank after trimming falls back to the designation, e.g. toMeet
        // "A" and designation "B" show as "To Meet: A( B )"; otherwise the meet number takes the
        // designation's place.
        if (mVisitorsBeanList.get(i).getMeetNumber().trim().isEmpty()) {
            viewHolder.txtToMeet.setText("To Meet: " + mVisitorsBeanList.get(i).getToMeet() + "( " + mVisitorsBeanList.get(i).getDesignation() + " )");
        } else {
            viewHolder.txtToMeet.setText("To Meet: " + mVisitorsBeanList.get(i).getToMeet() + "( " + mVisitorsBeanList.get(i).getMeetNumber() + " )");
        }

        // The meet number also has its own view, which is left blank when the number is empty.
        viewHolder.txtMeetNumber.setText(mVisitorsBeanList.get(i).getMeetNumber());
        viewHolder.txtTime.setText(mVisitorsBeanList.get(i).getTime());
        viewHolder.txtPurpos.setText("Purpose: " + mVisitorsBeanList.get(i).getPurpose());

        return view;
    }

    /*************************
     * Holder class
     ************************/
    private static class HViewHolder {
        /**
         * References to the row's views, refreshed on every bind.
         */
        private TextView txtVisitorName, txtAppointmentId, txtVisitorNumber, txtToMeet, txtMeetNumber, txtTime, txtPurpos;

    }
}
