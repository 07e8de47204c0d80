package com.db.chart.a;

import com.db.chart.listener.OnMoveListener;

/**
 * The name under which the trip and battery screens use {@link OnMoveListener}.
 */
public interface b_2 extends OnMoveListener {
}
