/*
 * Binds AppointmentBean records to list_item_manager_appointments rows and lets a search string
 * narrow which records are shown. The adapter keeps two lists: the full list handed to the
 * constructor, and itemsFiltered, which every count, item lookup and row bind reads. The filter
 * from getFilter builds a subset from the full list. publishResults then swaps that subset into
 * itemsFiltered and calls notifyDataSetChanged, so the list view asks getView again. Both lists
 * start as the same reference, so until a filter runs the adapter shows the caller's list as is.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.AppointmentBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter implements Filterable {

    /**
     * Row cache stored as the row's tag. getView still looks up every view on each bind, so the
     * holder only carries references between those lookups and the setText calls.
     */
    class HViewHolder {
        TextView txtVisitorName;
        TextView txtPeople;
        TextView txtRelationship;
        TextView txtTitleRelation;
        TextView txtMobile;
        TextView txtArrival;
        TextView txtDeparture;
        TextView txtTimeIn;
        TextView txtTimeOut;
        TextView txtStatus;
        TextView txtApprove;
        TextView txtReject;
        ImageView imageViewStatus;
        LinearLayout linearLayout;
        TextView txtPurpose;
    }

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Source that every filter pass scans. The constructor keeps the caller's reference, so later
     * filter passes see changes the caller makes to that list.
     */
    private List<AppointmentBean> mAppointmentBeanList;
    /**
     * List currently displayed. getCount, getItem and getView all index into it, so positions
     * always refer to the filtered order, not the source order.
     */
    private List<AppointmentBean> itemsFiltered;

    public NotificationAdapter(Context context, List<AppointmentBean> appointmentBeanList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAppointmentBeanList = appointmentBeanList;
        itemsFiltered = appointmentBeanList;
    }

    @Override
    public int getCount() {
        return itemsFiltered.size();
    }

    @Override
    public AppointmentBean getItem(int i) {
        return itemsFiltered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position in itemsFiltered, so the same record gets a different id
        // after a filter moves it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HViewHolder hViewHolder;
        // Inflates a new row only when the list view offers no recycled one; a recycled row brings
        // its holder back through the tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_manager_appointments, null);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) view.getTag();
        }

        hViewHolder.txtVisitorName = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_name);
        hViewHolder.txtPeople = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_people);
        hViewHolder.txtRelationship = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_relationship);
        hViewHolder.txtTitleRelation = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_title_relationship);
        hViewHolder.txtMobile = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_mobile);
        hViewHolder.txtArrival = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_arrival);
        hViewHolder.txtDeparture = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_departure);
        hViewHolder.txtTimeIn = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_time_in);
        hViewHolder.txtTimeOut = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_time_out);
        hViewHolder.txtStatus = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_status);
        hViewHolder.imageViewStatus = (ImageView) view.findViewById(R.id.list_item_manager_appointments_imageView_status);
        hViewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.list_item_manager_appointments_ll);
        hViewHolder.txtApprove = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_approve);
        hViewHolder.txtReject = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_reject);
        hViewHolder.txtPurpose = (TextView) view.findViewById(R.id.list_item_manager_appointments_textView_purpose);

        hViewHolder.txtVisitorName.setText(": " + itemsFiltered.get(i).getVisitorName());
        hViewHolder.txtPeople.setText(": " + itemsFiltered.get(i).getPeople());
        hViewHolder.txtRelationship.setText(": " + itemsFiltered.get(i).getRelationship());
        // An empty purpose is shown as ": Personal"; otherwise the stored purpose follows the ": "
        // prefix.
        if(itemsFiltered.get(i).getPurposeOfVisit().isEmpty()){
            hViewHolder.txtPurpose.setText(": Personal");
        }else {
            hViewHolder.txtPurpose.setText(": " + itemsFiltered.get(i).getPurposeOfVisit());
        }
        // Relationship is only shown for personal visits
        if (!itemsFiltered.get(i).getPurposeOfVisit().isEmpty() && !itemsFiltered.get(i).getPurposeOfVisit().trim().equalsIgnoreCase("Personal")) {
            // Reached for a purpose such as "Business". An empty purpose, or one such as "
            // personal " (trimmed, case ignored), takes the else branch and shows both
            // relationship views.
            hViewHolder.txtRelationship.setVisibility(View.GONE);
            hViewHolder.txtTitleRelation.setVisibility(View.GONE);
        } else {
            hViewHolder.txtRelationship.setVisibility(View.VISIBLE);
            hViewHolder.txtTitleRelation.setVisibility(View.VISIBLE);
        }
        hViewHolder.txtMobile.setText(": " + itemsFiltered.get(i).getMobile());
        hViewHolder.txtArrival.setText(": " + itemsFiltered.get(i).getArrival());
        hViewHolder.txtDeparture.setText(": " + itemsFiltered.get(i).getDeparture());
        hViewHolder.txtTimeIn.setText(": " + itemsFiltered.get(i).getTimeIn());
        hViewHolder.txtTimeOut.setText(": " + itemsFiltered.get(i).getTimeOut());
        // Status "1", "2" and "0" (case ignored) each set the icon, label and label color, and
        // each hides linearLayout. Any other value changes none of these views, so a recycled row
        // keeps whatever status it last showed.
        if (itemsFiltered.get(i).getStatusValue().equalsIgnoreCase("1")) {
            hViewHolder.imageViewStatus.setImageResource(R.mipmap.approve);
            hViewHolder.txtStatus.setText("APPROVED");
            hViewHolder.txtStatus.setTextColor(Color.parseColor("#4CAF50"));
            hViewHolder.linearLayout.setVisibility(View.GONE);
        } else if (itemsFiltered.get(i).getStatusValue().equalsIgnoreCase("2")) {
            hViewHolder.imageViewStatus.setImageResource(R.mipmap.reject);
            hViewHolder.txtStatus.setText("REJECTED");
            hViewHolder.txtStatus.setTextColor(Color.parseColor("#F44336"));
            hViewHolder.linearLayout.setVisibility(View.GONE);
        } else if (itemsFiltered.get(i).getStatusValue().equalsIgnoreCase("0")) {
            hViewHolder.imageViewStatus.setImageResource(R.mipmap.ic_time_48);
            hViewHolder.txtStatus.setText("PENDING");
            hViewHolder.txtStatus.setTextColor(Color.parseColor("#FF9800"));
            hViewHolder.linearLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<AppointmentBean> filteredList = new ArrayList<>();
                // An empty query returns the full source list itself rather than a copy, so
                // clearing the search makes itemsFiltered and mAppointmentBeanList the same object
                // again.
                if (charString.isEmpty()) {
                    filteredList = mAppointmentBeanList;
                } else {
                    for (AppointmentBean appointmentBean : mAppointmentBeanList) {
                        // Names are matched case-insensitively, but the mobile is matched as
                        // stored against the lowercased query. For example, "Ra" matches the name
                        // "Rahul", and "98" matches any mobile containing "98".
                        if (appointmentBean.getVisitorName().toLowerCase().contains(charString.toLowerCase()) || appointmentBean.getMobile().contains(charString.toLowerCase())) {
                            filteredList.add(appointmentBean);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering has finished; replacing the list
                // and then notifying makes the list view redraw from the new subset.
                itemsFiltered = (ArrayList<AppointmentBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
