/*
 * Binds a list of EventVisitorBean items into rows of list_item_cal_envent. Each row shows the
 * appointment date, the visitor's name, the purpose, the number of people and whom they are
 * meeting. Recycled rows reuse the HViewHolder kept in their tag, and every displayed field is set
 * again on each call.
 */
package com.zalneno.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.vms.R;
import com.zalneno.vms.models.EventVisitorBean;

import java.util.List;

import org.joda.time.DateTimeComparator;

public class EventsAdapter extends BaseAdapter {
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();
    private List<EventVisitorBean> mEvents;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * The list reference is stored as given, so the rows show the caller's current contents.
     */
    public EventsAdapter(Context context, List<EventVisitorBean> events) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mEvents = events;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventVisitorBean getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not anything taken from the event.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row gets a new holder stored in its tag, and a recycled row takes its existing
        // holder back from that tag.
        final HViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_cal_envent, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.img = (ImageView) convertView.findViewById(R.id.event_icon);

        holder.txtDate = (TextView) convertView.findViewById(R.id.event_date);
        holder.txtText = (TextView) convertView.findViewById(R.id.event_text);
        holder.txtPeople = (TextView) convertView.findViewById(R.id.event_people);
        holder.txtPurpose = (TextView) convertView.findViewById(R.id.event_purpose);
        holder.txtAddress = (TextView) convertView.findViewById(R.id.event_address);
        holder.txtToMeet = (TextView) convertView.findViewById(R.id.event_to_meet);

        // The date string is shown exactly as stored, with no parsing or reformatting.
        holder.txtDate.setText(mEvents.get(position).getAppointmentDate());

        holder.txtText.setText(mEvents.get(position).getVisitorName());
        holder.txtPurpose.setText("Purpose: "+mEvents.get(position).getPurpose());
        holder.txtPeople.setText("No. of people: "+mEvents.get(position).getPeople());
        // Fall back to the designation when no phone number is known
        if(mEvents.get(position).getToMeetNumber().trim().isEmpty()){
            holder.txtToMeet.setText("To Meet: "+mEvents.get(position).getToMeetName()+"( "+mEvents.get(position).getDesignation()+" )");
        }else{
            holder.txtToMeet.setText("To Meet: "+mEvents.get(position).getToMeetName()+"( "+mEvents.get(position).getToMeetNumber()+" )");
        }

        return convertView;

    }

    /**
     * Holds one row's views; it is stored in the row's tag and refreshed on each bind.
     */
    class HViewHolder {
        ImageView img;
        TextView txtDate;
        TextView txtText;
        TextView txtPeople;
        TextView txtPurpose;
        TextView txtAddress;
        TextView txtToMeet;


    }
}
