/*
 * Binds a list of trip records to rows showing the start and end clock times, the start and end
 * addresses, and mileage, speed and energy values formatted through string resources. Every null
 * field in a record is shown as an empty string or 0, so a partial record still binds. A tap on a
 * row passes its adapter position to the listener set through SetOnRecycleClick, if there is one.
 * The list is stored by reference, not copied, so its owner must call the adapter's notify methods
 * after changing it.
 */
package com.fentarex.niu.ui.ebicycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.MyStrokeTripInfo;
import com.fentarex.niu.util.DataFormat;

import java.util.List;

/**
 * The trips of a day in the sliding list of the trip map: times, addresses, mileage, speed and
 * power use of each; a tap reports the trip's position.
 */
public class AdapterStrokeFoot extends RecyclerView.Adapter<AdapterStrokeFoot.Holder> {

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnRecycleClick {
        void onClick(int position);
    }

    private final Context context;
    private final List<MyStrokeTripInfo> trips;
    /**
     * Null until SetOnRecycleClick is called, and taps are ignored while it is null.
     */
    private OnRecycleClick onRecycleClick;

    public AdapterStrokeFoot(Context context, List<MyStrokeTripInfo> trips) {
        this.context = context;
        this.trips = trips;
    }

    public void SetOnRecycleClick(OnRecycleClick click) {
        onRecycleClick = click;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_stroke_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        MyStrokeTripInfo trip = trips.get(position);
        // Only the clock part of each time is kept: a begin of 08:15 with a null end gives the
        // text "08:15 - ".
        String begin = trip.getBegin() == null ? "" : DataFormat.dateToString(DataFormat.toDate(trip.getBegin()), "HH:mm");
        String end = trip.getEnd() == null ? "" : DataFormat.dateToString(DataFormat.toDate(trip.getEnd()), "HH:mm");
        holder.time.setText(begin + " - " + end);
        holder.startAddress.setText(trip.getStartAddress() == null ? "" : trip.getStartAddress());
        holder.endAddress.setText(trip.getEndAddress() == null ? "" : trip.getEndAddress());
        // A null value is passed as 0f, so the resource's format argument is always a number.
        holder.mile.setText(context.getString(R.string.stroke_foot_item_mile, trip.getMile() == null ? 0f : trip.getMile()));
        holder.speed.setText(context.getString(R.string.stroke_foot_item_speed, trip.getSpeed() == null ? 0f : trip.getSpeed()));
        holder.energy.setText(context.getString(R.string.stroke_foot_item_energy, trip.getEnergy() == null ? 0f : trip.getEnergy()));
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecycleClick != null) {
                    onRecycleClick.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return trips == null ? 0 : trips.size();
    }

    /**
     * Looks up the six text views once for each inflated row, so rebinding only sets text.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView startAddress;
        final TextView endAddress;
        final TextView mile;
        final TextView speed;
        final TextView energy;

        Holder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.item_stroke_foot_time);
            startAddress = (TextView) view.findViewById(R.id.item_stroke_foot_start);
            endAddress = (TextView) view.findViewById(R.id.item_stroke_foot_end);
            mile = (TextView) view.findViewById(R.id.item_stroke_foot_mile);
            speed = (TextView) view.findViewById(R.id.item_stroke_foot_speed);
            energy = (TextView) view.findViewById(R.id.item_stroke_foot_energy);
        }
    }
}
