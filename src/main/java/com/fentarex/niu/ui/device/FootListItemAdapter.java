/*
 * Turns a flat list of DeviceLocation entries into rows of five kinds: an entry whose udid equals
 * one of the ONLY_SHOW_ constants becomes a date header, a no-points row, a blank spacer or a trip
 * title, and any other entry is a location point. Point rows look at their neighbours' types to
 * hide connector lines and to choose between a trip number badge, a start icon and an end icon.
 * The list is held by reference and swapped by setData, so callers refresh with
 * notifyDataSetChanged after changing it.
 */
package com.fentarex.niu.ui.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.DateUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FootListItemAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context = null;
    private List<DeviceLocation> locations = null;
    /**
     * Format for date header rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private int tripNumTopMargin;
    private int tripNumLowerMargin;

    /**
     * Marker udid values for placeholder entries; a real point with one of these udids would be
     * drawn as a marker row.
     */
    public static final String ONLY_SHOW_DATE = "only_show_date";
    public static final String ONLY_SHOW_NONE = "only_show_none";
    public static final String ONLY_SHOW_SEPARATION = "only_show_separation";
    public static final String ONLY_SHOW_TRIP = "only_show_trip";

    /**
     * Trip number of the day's first point; drawn as a start icon when showStartFoot is on,
     * otherwise its badge is hidden because the value is not positive.
     */
    public static final int FOOT_START_TRIP_NUM = -1; // 足迹开始
	private boolean showStartFoot;
	private boolean showEndFoot;
	private AbsListView.LayoutParams separatorLayoutParams;

    /**
     * Delegates with false and leaves both icons off.
     */
    public FootListItemAdapter(Context context, List<DeviceLocation> locations) {
        this(context, locations, false); 
    }
    
    /**
     * Delegates with true, then sets the two icon flags.
     */
    public FootListItemAdapter(Context context, List<DeviceLocation> locations, boolean showStartFoot, boolean showEndFoot) {
        this(context, locations, true);
        this.showStartFoot = showStartFoot;
        this.showEndFoot = showEndFoot;
    }

    /**
     * Badge top margins come from 17dp and 36dp, rounded by adding 0.5 before truncation, giving
     * 51 px and 108 px at density 3; spacer rows are 15dp tall.
     */
    public FootListItemAdapter(Context context, List<DeviceLocation> locations, boolean eb) {
        this.context = context;
        this.locations = locations;
        this.inflater = LayoutInflater.from(context);
        this.tripNumTopMargin = (int)( UIHelper.convertDpToPx(context, 17)+0.5f);
        this.tripNumLowerMargin = (int)( UIHelper.convertDpToPx(context, 36)+0.5f);
        int separatorHeightPx = UIHelper.convertDpToPxInt(context, 15);
        separatorLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeightPx);
    }

    /**
     * True when any entry, marker rows included, is stamped with the same day as date.
     */
    public boolean containsDate(Date date) {
        for (DeviceLocation l : locations) {
            if (DateUtils.isSameDay(date, l.getDate())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged.
     */
    public void setData(List<DeviceLocation> locations) {
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return (locations == null) ? 0 : locations.size();
    }

    @Override
    public DeviceLocation getItem(int position) {
        return (locations == null) ? null : locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the five values 0 to 4 from getItemViewType, since ListView keeps recycled views
     * per type and getView casts each tag by type.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a date header, 2 no points, 3 a spacer, 4 a trip title and 1 a point.
        DeviceLocation w = getItem(position);

        String udid = w.getUdid();
        if (ONLY_SHOW_DATE.equals(udid)) {
            return 0;
        } else if (ONLY_SHOW_NONE.equals(udid)) {
            return 2;
        }else if(ONLY_SHOW_SEPARATION.equals(udid)){
        	return 3;
        }else if(ONLY_SHOW_TRIP.equals(udid)){
        	return 4;
        }

        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int intType = -1;
        int preType = -1;
        int nextType = -1;

        intType = getItemViewType(position);
        final DeviceLocation w = getItem(position);
        ViewHolder holder = null;
        ViewHolderDate holderDate = null;
        ViewHolderTrip holderTrip = null;

        switch (intType) {
        case 0:
            if (convertView == null) {
                holderDate = new ViewHolderDate();

                convertView = this.inflater.inflate(R.layout.foot_list_date_item, null);
                holderDate.dateView = (TextView) convertView.findViewById(R.id.date);

                convertView.setTag(holderDate);
            } else {
                holderDate = (ViewHolderDate) convertView.getTag();
            }

            // The header shows the date stamped on its entry.
            String strDate = dateFormat.format(w.getDate());
            holderDate.dateView.setText(strDate);

            break; 

        case 1:
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = this.inflater.inflate(R.layout.foot_list_item, null);
                holder.timeElapsedView = (TextView) convertView
                        .findViewById(R.id.fli_time_elapsed);
                holder.timeView = (TextView) convertView.findViewById(R.id.fli_time_desc);
                holder.locationDescView = (TextView) convertView
                        .findViewById(R.id.fli_location_desc);
                holder.addressView = (TextView) convertView.findViewById(R.id.fli_address);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.line2 = convertView.findViewById(R.id.line2);
                holder.tripNumView = (TextView) convertView.findViewById(R.id.trip_num);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String strPlaceDesc = LocationHelper.formatLandmark(w);
            holder.locationDescView.setText(strPlaceDesc);

            // 精确度文字
            String strAtext = DeviceHelper.formatAccuracyText(AppContext.getInstance(), w);
            // The accuracy text is appended in parentheses only when it is not empty.
            String strAddress = LocationHelper.formatAddress(w)
                    + (StringUtils.isEmpty(strAtext) ? "" : ("(" + strAtext + ")"));
            holder.addressView.setText(strAddress);

            // 到达时间描述
            String[] arrTime = DeviceHelper.formatTimeOfFoot(w.getDate(), w.getBegin(), w.getTime());
            String strTime = arrTime[0] + "    " + arrTime[1];
            holder.timeView.setText(strTime);

            // Speed is shown as whole km/h and left blank when missing, zero or negative; a speed
            // of 23.7 shows as 23km/h.
            int sp = w.getSpeed() != null ? w.getSpeed().intValue() : 0;
            String strSpeed = (sp <= 0) ? "" : sp + "km/h";
            holder.timeElapsedView.setText(strSpeed);

            int tripNum = w.getTripNum();
            ///
            preType = getItemViewType(position - 1);
            nextType = (position == (getCount() - 1)) ? -1 : getItemViewType(position + 1);

            // The lower connector is hidden on the last row and above a spacer, and the upper one
            // right below a trip title, so the line stays within one trip.
            if (position >= (getCount() - 1) || (getItemViewType(position + 1) == 3)) {
                holder.line2.setVisibility(View.INVISIBLE);
            } else {
                holder.line2.setVisibility(View.VISIBLE);
            }

            if (preType == 4) {
                holder.line1.setVisibility(View.INVISIBLE);
            } else {
                holder.line1.setVisibility(View.VISIBLE);
            }
            
            // Each branch sets the badge's visibility, and the visible ones also set its
            // background and margin, because a recycled row keeps what an earlier item set.
            if(this.showStartFoot && tripNum == FOOT_START_TRIP_NUM) {
            	holder.tripNumView.setText("");
            	holder.tripNumView.setBackgroundResource(R.drawable.eb_foot_start);
            	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.tripNumView.getLayoutParams();
            	lp.topMargin = tripNumTopMargin;
            	holder.tripNumView.setLayoutParams(lp);
            	holder.tripNumView.setVisibility(View.VISIBLE); 
            } else if (this.showEndFoot && position == 1 /* 数组第1个元素 */ && nextType == 1/* 足迹点 */) {
            	holder.tripNumView.setText("");
            	holder.tripNumView.setBackgroundResource(R.drawable.eb_foot_end_normal);
            	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.tripNumView.getLayoutParams();
            	lp.topMargin = tripNumTopMargin;
            	holder.tripNumView.setLayoutParams(lp);
            	holder.tripNumView.setVisibility(View.VISIBLE); 
            } else if (tripNum > 0) {
                // 显示行程编号
                holder.tripNumView.setText(String.valueOf(tripNum));
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) holder.tripNumView
                        .getLayoutParams();
                // In title 2, p8, p7, p6, p5, separator, point p5 numbered 2 has a spacer after
                // it, so it gets the 17dp margin and the normal background; a numbered point with
                // points on both sides gets the 36dp margin and the other background.
                if (preType == 4) {
                	lp2.topMargin = tripNumTopMargin;
                	holder.tripNumView.setBackgroundResource(R.drawable.foot_map_trip_num_bg_normal);
                } else if (nextType == 3 || nextType == -1) {
                	lp2.topMargin = tripNumTopMargin;
                	holder.tripNumView.setBackgroundResource(R.drawable.foot_map_trip_num_bg_normal);
                } else {
                	lp2.topMargin = tripNumLowerMargin;
                	holder.tripNumView.setBackgroundResource(R.drawable.foot_trip_num_bg);
                }
                
                holder.tripNumView.setLayoutParams(lp2);
                holder.tripNumView.setVisibility(View.VISIBLE);
            } else {
                holder.tripNumView.setVisibility(View.INVISIBLE);
            }
            
            break;

        case 2:
            // 无足迹
            if (convertView == null) {
                // 显示空
                convertView = this.inflater.inflate(R.layout.foot_list_no_foots_item, null);
            }
            break;
        case 3: 
        	if(convertView == null){
        		// A spacer is a bare transparent View sized by separatorLayoutParams.
        		convertView = new View(context);
        		convertView.setBackgroundColor(Color.TRANSPARENT);
        		convertView.setLayoutParams(separatorLayoutParams);
        	}
        	break;
        case 4:  	
        	if(convertView == null){
        		holderTrip  = new ViewHolderTrip();
        		convertView = View.inflate(context, R.layout.foot_list_item_trip_layout, null);
        		holderTrip.titleView = (TextView) convertView.findViewById(R.id.trip_title);
        		convertView.setTag(holderTrip);
        	}else{
        		holderTrip = (ViewHolderTrip) convertView.getTag();
        	}
        	
        	// The trip title text is read from the entry's address field.
        	holderTrip.titleView.setText(w.getAddress());
        	
        	break;

        default:
            break;

        }

        return convertView;
    }

    private class ViewHolderDate {
        TextView dateView;
    }

    private class ViewHolder {
        TextView timeElapsedView;
        TextView timeView;
        TextView locationDescView;
        TextView addressView;
        View line1;
        View line2;
        TextView tripNumView;
    }
    
    private class ViewHolderTrip{
    	TextView titleView;
    }

}
