/*
 * Shows today's visitors as rows of details with a print-pass action, and narrows the rows through
 * a Filter. mTodayVisitorBeanList keeps the full list and itemsFiltered holds the shown rows; both
 * start as the same list. Each filter run searches the full list, and publishResults replaces only
 * itemsFiltered. Tapping the print text on a row opens a confirmation dialog; on Yes, that
 * visitor's fields go to the owning activity's takePrint.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.activities.TodayVisitorsActivity;
import com.zalneno.vms.models.TodayVisitorBean;

import java.util.ArrayList;
import java.util.List;

public class TodayVisitorAdapter extends BaseAdapter implements Filterable{
    /**
     * Full list, never replaced after construction; every filter run searches it.
     */
    private List<TodayVisitorBean> mTodayVisitorBeanList;
    /**
     * Rows shown; getCount, getItem and getView all read it, so they follow the last published
     * filter result.
     */
    private List<TodayVisitorBean> itemsFiltered;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Activity that receives the takePrint call once a print is confirmed.
     */
    private TodayVisitorsActivity mActivity;


    public TodayVisitorAdapter(Context context, List<TodayVisitorBean> todayVisitorBeanList, TodayVisitorsActivity activity) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mTodayVisitorBeanList = todayVisitorBeanList;
        itemsFiltered = todayVisitorBeanList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return itemsFiltered.size();
    }

    @Override
    public TodayVisitorBean getItem(int i) {
        return itemsFiltered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the narrowed list, so the same visitor can get a different id after
        // filtering.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final HViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_today_visitor, null);
            viewHolder = new HViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (HViewHolder) view.getTag();
        }

        // Views are looked up on every bind; the holder only keeps the references.
        viewHolder.txtVisitorName = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_name);
        viewHolder.txtPeople = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_people);
        viewHolder.txtMobile = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_mobile);
        viewHolder.txtDateTime = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_date_time);
        viewHolder.txtApptNumber = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_appointment_number);
        viewHolder.txtPurpose = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_purpose);
        viewHolder.txtToMeet = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_to_meet);
        viewHolder.txtVehicleNumber = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_vehicle_number);
        viewHolder.txtBadgeNumber = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_badge_number);
        viewHolder.txtPrint = (TextView) view.findViewById(R.id.list_item_today_visitor_textView_print_pass);

        viewHolder.txtVisitorName.setText(": " + itemsFiltered.get(i).getName());
        viewHolder.txtPeople.setText(": " + itemsFiltered.get(i).getPeople());
        viewHolder.txtMobile.setText(": " + itemsFiltered.get(i).getPhone());
        // Date and time share one view, joined by a single space after the ": " prefix.
        viewHolder.txtDateTime.setText(": " + itemsFiltered.get(i).getAppDate() + " " + itemsFiltered.get(i).getAppTime());
        viewHolder.txtApptNumber.setText(": " + itemsFiltered.get(i).getApptNo());
        viewHolder.txtPurpose.setText(": " + itemsFiltered.get(i).getPurpose());
        viewHolder.txtToMeet.setText(": " + itemsFiltered.get(i).getToMeet());

        // A new listener is set on each bind, replacing the one a recycled view kept from an
        // earlier row; it captures this bind's position i.
        viewHolder.txtPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(itemsFiltered.get(i).getApptNo());
                // The visitor is taken now, as a filter published while the dialog is open may
                // move position i to another visitor.
                final TodayVisitorBean visitor = itemsFiltered.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The message names the appointment number of the row at position i when the print
                // text is tapped.
                builder.setMessage("Are you sure you want to take a print for " + itemsFiltered.get(i).getApptNo() + " ?");

                // On Yes the dialog is dismissed first, then the captured visitor's fields are
                // passed to takePrint in a fixed order.
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Visitor details are those of the visitor whose print was tapped.
                        mActivity.takePrint(visitor.getId(), visitor.getName(), visitor.getAppDate(), visitor.getAppTime(), visitor.getPhone(),
                                visitor.getAddress(), visitor.getIdNumber(), visitor.getApptNo(), visitor.getVisitorType(), visitor.getPeople(),
                                visitor.getMeetingType(), visitor.getToMeet(), visitor.getDesignation(), visitor.getPurpose());
                    }
                });
                // No only dismisses the dialog; nothing is printed.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                // The title is set on the built dialog before it is shown.
                dialog.setTitle("Print Pass");
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty key restores the full list instead of filtering it.
                String Key = charSequence.toString();
                List<TodayVisitorBean> Result = new ArrayList<>();
                if (Key.isEmpty()){
                    Result = mTodayVisitorBeanList;
                }else {
                    for (TodayVisitorBean visitorBean : mTodayVisitorBeanList){
                        // Case-insensitive substring test on name or appointment number, e.g. key
                        // "A1" matches appointment number "APPT-a12".
                        if (visitorBean.getName().toLowerCase().contains(Key.toLowerCase()) || visitorBean.getApptNo().toLowerCase().contains(Key.toLowerCase())){
                            Result.add(visitorBean);
                        }
                    }

                }
                FilterResults results = new FilterResults();
                results.count = Result.size();
                results.values = Result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Every result, an empty one included, replaces the shown rows, so a search with
                // no matches shows an empty list.
                itemsFiltered = (ArrayList<TodayVisitorBean>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

    /*************************
     * Holder class
     ************************/
    class HViewHolder {
        /**
         * References to the row's views, refreshed on every bind.
         */
        TextView txtVisitorName, txtPeople, txtMobile, txtDateTime, txtApptNumber, txtPurpose, txtToMeet, txtVehicleNumber, txtBadgeNumber, txtPrint;
    }
}
