/*
 * Plain state holder for one day cell in a day selector: its date plus the enabled, selected and
 * marked flags that DaySelectorHelper sets. A new day starts enabled, unselected and unmarked.
 */
package com.fentarex.niu.widget.dayselector;

import java.util.Date;

/**
 * 日期选择条上的一天：日期，是否可点，是否选中，是否有数据标记
 */
public class DayInfo {
    private Date date;
    private boolean enabled = true;
    private boolean selected;
    private boolean marked;

    public DayInfo(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
