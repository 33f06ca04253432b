/*
 * Shows PendingBean records in list_item_pending rows, lets a search narrow them by name or
 * appointment number, and offers a manual checkout on each row. mPendingBeanList holds the
 * caller's full list, while itemsFiltered is what count, lookup and binding read. The filter
 * replaces itemsFiltered and then notifies the list. Tapping a row's manual-checkout text opens a
 * confirmation dialog whose Yes button passes the record's id to
 * PendingCheckOutsActivity.manualCheckout, so what happens after confirmation is left to the
 * activity.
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
import com.zalneno.vms.activities.PendingCheckOutsActivity;
import com.savithru.zalneno.models.PendingBean;

import java.util.ArrayList;
import java.util.List;

public class PendingAdapter extends BaseAdapter implements Filterable {

    class HViewHolder {
        TextView txtVisitorName;
        TextView txtPeople;
        TextView txtMobile;
        TextView txtDateTime;
        TextView txtApptNumber;
        TextView txtManualCheckOut;
        TextView txtPurpose;
        TextView txtToMeet;
        TextView txtVehicleNumber;
        TextView txtBadgeNumber;
    }

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<PendingBean> mPendingBeanList;
    private List<PendingBean> itemsFiltered;
    /**
     * Receives manual checkout requests. The constructor takes it separately from the context, and
     * the dialog itself is built from mContext.
     */
    private PendingCheckOutsActivity mActivity;

    public PendingAdapter(Context context, List<PendingBean> pendingBeanList, PendingCheckOutsActivity activity) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mPendingBeanList = pendingBeanList;
        itemsFiltered = pendingBeanList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return itemsFiltered.size();
    }

    @Override
    public PendingBean getItem(int i) {
        return itemsFiltered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position-based id, so ids shift whenever the filter changes the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HViewHolder hViewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_pending, null);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) view.getTag();
        }

        hViewHolder.txtVisitorName = (TextView) view.findViewById(R.id.list_item_pending_textView_name);
        hViewHolder.txtPeople = (TextView) view.findViewById(R.id.list_item_pending_textView_people);
        hViewHolder.txtMobile = (TextView) view.findViewById(R.id.list_item_pending_textView_mobile);
        hViewHolder.txtDateTime = (TextView) view.findViewById(R.id.list_item_pending_textView_date_time);
        hViewHolder.txtApptNumber = (TextView) view.findViewById(R.id.list_item_pending_textView_appointment_number);
        hViewHolder.txtPurpose = (TextView) view.findViewById(R.id.list_item_pending_textView_purpose);
        hViewHolder.txtToMeet = (TextView) view.findViewById(R.id.list_item_pending_textView_to_meet);
        hViewHolder.txtVehicleNumber = (TextView) view.findViewById(R.id.list_item_pending_textView_vehicle_number);
        hViewHolder.txtBadgeNumber = (TextView) view.findViewById(R.id.list_item_pending_textView_badge_number);
        hViewHolder.txtManualCheckOut = (TextView) view.findViewById(R.id.list_item_pending_textView_manual_checkout);

        hViewHolder.txtVisitorName.setText(": " + itemsFiltered.get(position).getName());
        hViewHolder.txtPeople.setText(": " + itemsFiltered.get(position).getPeople());
        hViewHolder.txtMobile.setText(": " + itemsFiltered.get(position).getPhone());
        // Date and time are joined with a single space after the ": " prefix.
        hViewHolder.txtDateTime.setText(": " + itemsFiltered.get(position).getAppDate() + " " + itemsFiltered.get(position).getAppTime());
        hViewHolder.txtApptNumber.setText(": " + itemsFiltered.get(position).getApptNo());
        hViewHolder.txtPurpose.setText(": " + itemsFiltered.get(position).getPurpose());
        hViewHolder.txtToMeet.setText(": " + itemsFiltered.get(position).getToMeet());
        hViewHolder.txtVehicleNumber.setText(": " + itemsFiltered.get(position).getVehicleNumber());
        hViewHolder.txtBadgeNumber.setText(": " + itemsFiltered.get(position).getBadgeNumber());

        // Each bind sets a new listener, replacing the one a recycled row carried, so the row acts
        // on the position it was last bound to.
        hViewHolder.txtManualCheckOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder alert = null;
                // itemsFiltered.get(position) is read when the text is tapped, not when the row
                // was bound, so it returns whatever record sits at that position in the list
                // current at tap time.
                System.out.println(itemsFiltered.get(position).getApptNo());
                alert = new AlertDialog.Builder(mContext);
                alert.setMessage("Are you sure you want to checkout " + itemsFiltered.get(position).getApptNo() + " manually ?");

                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first. The activity receives the record's id,
                        // not the appointment number shown in the message, and the list is read
                        // again at the moment Yes is pressed.
                        mActivity.manualCheckout(itemsFiltered.get(position).getId());
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create();
                alert.setTitle("Manual Checkout");
                alert.show();
            }

        });
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<PendingBean> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    // An empty query shares the source list reference instead of copying it, so
                    // itemsFiltered becomes the caller's list again.
                    filteredList = mPendingBeanList;
                } else {
                    for (PendingBean pendingBean : mPendingBeanList) {
                        // Both the name and the appointment number are lowercased before the
                        // check, so matching ignores case on both fields; for example, query "ap1"
                        // matches appointment number "AP12".
                        if (pendingBean.getName().toLowerCase().contains(charString.toLowerCase()) || pendingBean.getApptNo().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(pendingBean);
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
                // Runs on the UI thread once performFiltering is done; the notify makes the list
                // rebind its rows from the new subset.
                itemsFiltered = (ArrayList<PendingBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
