/*
 * Binds a list of AppointmentBean items into manager appointment rows. Each row shows the
 * visitor's details and a status badge. Pending rows also show approve and reject controls. A
 * confirmed approve or reject calls ManagerAppointmentsActivity.approveReject with the item's id
 * and the status code "1" or "2", the same codes getView reads back to pick the badge. Row views
 * are recycled through an HViewHolder kept in each view's tag. The constructor stores the caller's
 * list reference, so getCount and getView read the caller's current contents.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.activities.ManagerAppointmentsActivity;
import com.zalneno.vms.models.AppointmentBean;

import java.util.List;

import org.joda.time.DateTimeComparator;

public class AppointmentsAdapter extends BaseAdapter {
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private List<AppointmentBean> mAppointmentBeanList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ManagerAppointmentsActivity mActivity;
    /**
     * The context is used for inflating rows and building confirmation dialogs, and the activity
     * receives the approve and reject calls.
     */
    public AppointmentsAdapter(Context context, List<AppointmentBean> appointmentBeanList, ManagerAppointmentsActivity managerAppointmentsActivity) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAppointmentBeanList = appointmentBeanList;
        mActivity = managerAppointmentsActivity;
    }

    @Override
    public int getCount() {
        return mAppointmentBeanList.size();
    }

    @Override
    public AppointmentBean getItem(int position) {
        return mAppointmentBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position; the appointment's own id is read from the bean when a
        // button is confirmed.
        return position;
    }


    /**
     * position is final so the click listeners built below can read it after getView returns.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AppointmentsAdapter.HViewHolder holder;
        // A fresh row gets a new holder stored in its tag, and a recycled row takes its existing
        // holder back from that tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_manager_appointments, null);
            holder = new AppointmentsAdapter.HViewHolder();
            convertView.setTag(holder);
        } else {

            holder = (AppointmentsAdapter.HViewHolder) convertView.getTag();
        }

        // The lookups repeat on every call, so the holder fields always point at the views of the
        // row being bound.
        holder.txtVisitorName = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_name);
        holder.txtPeople = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_people);
        holder.txtRelationship = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_relationship);

        holder.txtTitleRelation = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_title_relationship);
        holder.txtMobile = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_mobile);
        holder.txtArrival = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_arrival);
        holder.txtDeparture = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_departure);
        holder.txtTimeIn = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_time_in);
        holder.txtTimeOut = (TextView) convertView
                .findViewById(R.id.list_item_manager_appointments_textView_time_out);

        holder.txtStatus = (TextView)convertView.findViewById(R.id.list_item_manager_appointments_textView_status);
        holder.imageViewStatus = (ImageView)convertView.findViewById(R.id.list_item_manager_appointments_imageView_status);
        holder.linearLayout = (LinearLayout)convertView.findViewById(R.id.list_item_manager_appointments_ll);
        holder.txtApprove = (TextView)convertView.findViewById(R.id.list_item_manager_appointments_textView_approve);
        holder.txtReject = (TextView)convertView.findViewById(R.id.list_item_manager_appointments_textView_reject);
        holder.txtPurpose = (TextView)convertView.findViewById(R.id.list_item_manager_appointments_textView_purpose);

        // Each value gets a ": " prefix, so an empty field still shows the colon.
        holder.txtVisitorName.setText(": "+mAppointmentBeanList.get(position).getVisitorName());
        holder.txtPeople.setText(": "+mAppointmentBeanList.get(position).getPeople());
        holder.txtRelationship.setText(": "+mAppointmentBeanList.get(position).getRelationship());
        holder.txtMobile.setText(": "+mAppointmentBeanList.get(position).getMobile());
        holder.txtArrival.setText(": "+mAppointmentBeanList.get(position).getArrival());
        holder.txtDeparture.setText(": "+mAppointmentBeanList.get(position).getDeparture());
        holder.txtTimeIn.setText(": "+mAppointmentBeanList.get(position).getTimeIn());
        holder.txtTimeOut.setText(": "+mAppointmentBeanList.get(position).getTimeOut());
        // An empty purpose is displayed as "Personal".
        if(mAppointmentBeanList.get(position).getPurposeOfVisit().isEmpty()){
            holder.txtPurpose.setText(": Personal");
        }else{
            holder.txtPurpose.setText(": "+mAppointmentBeanList.get(position).getPurposeOfVisit());
        }


        // The relationship is only shown for personal visits
        if(!mAppointmentBeanList.get(position).getPurposeOfVisit().isEmpty()){
            if(mAppointmentBeanList.get(position).getPurposeOfVisit().trim().equalsIgnoreCase("Personal")){
                holder.txtRelationship.setVisibility(View.VISIBLE);
                holder.txtTitleRelation.setVisibility(View.VISIBLE);
            }else {
                holder.txtRelationship.setVisibility(View.GONE);
                holder.txtTitleRelation.setVisibility(View.GONE);
            }
        }else {
            holder.txtRelationship.setVisibility(View.VISIBLE);
            holder.txtTitleRelation.setVisibility(View.VISIBLE);
        }
        // The status codes map as "1" approved in green, "2" rejected in red and "0" pending in
        // orange. Any other value leaves the badge, text and action layout as they already were on
        // this view.
        if(mAppointmentBeanList.get(position).getStatusValue().equalsIgnoreCase("1")){
            holder.imageViewStatus.setImageResource(R.mipmap.approve);
            holder.txtStatus.setText("APPROVED");
            holder.txtStatus.setTextColor(Color.parseColor("#4CAF50"));
            // The linear layout is visible only for pending rows, so decided appointments cannot
            // be acted on again from the list.
            holder.linearLayout.setVisibility(View.GONE);
        }else if(mAppointmentBeanList.get(position).getStatusValue().equalsIgnoreCase("2")){
            holder.imageViewStatus.setImageResource(R.mipmap.reject);
            holder.txtStatus.setText("REJECTED");
            holder.txtStatus.setTextColor(Color.parseColor("#F44336"));
            holder.linearLayout.setVisibility(View.GONE);
        }else if(mAppointmentBeanList.get(position).getStatusValue().equalsIgnoreCase("0")){
            holder.imageViewStatus.setImageResource(R.mipmap.ic_time_48);
            holder.txtStatus.setText("PENDING");
            holder.txtStatus.setTextColor(Color.parseColor("#FF9800"));
            holder.linearLayout.setVisibility(View.VISIBLE);
        }

        // The listeners are set on every bind, so a recycled view acts on the position it
        // currently shows.
        holder.txtApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user confirms; "No" only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure you want to approve?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // "1" is the same code that getView treats as APPROVED.
                        mActivity.approveReject(mAppointmentBeanList.get(position).getId(),"1");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });


        holder.txtReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure you want to reject?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // "2" is the same code that getView treats as REJECTED.
                        mActivity.approveReject(mAppointmentBeanList.get(position).getId(),"2");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });

        return convertView;


    }


    /**
     * Holds one row's views and lives in that row's tag; its fields are reassigned in every
     * getView call.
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
        ImageView imageViewStatus;
        LinearLayout linearLayout;
        TextView txtApprove;
        TextView txtReject;
        TextView txtPurpose;

    }
}
