/*
 * Timer-thread task that posts its work to MotoActivity's handler, so the checks and view changes
 * run on the UI thread. It reads the moto user state last stored in deviceConfig. A value of 1
 * during the initial phase jumps the ring to 53 and starts the hints. Any other value stops the
 * timers and returns the screen to idle.
 */
package com.fentarex.niu.ui.vehicle;

import android.util.Log;
import android.view.View;

import java.util.TimerTask;

class MotoStateTimerTask extends TimerTask {

    /**
     * Must be assigned before the task is scheduled, because run dereferences it without a check.
     */
    MotoActivity activity;

    @Override
    public void run() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                int state = activity.deviceConfig.getMotoUserState();    //0unlock,1lock

                Log.i("MotoActivity", "startTimer run: " + state);
                if (state == 1) {
                    // Clearing the flag here means later runs with state 1 do nothing, and the
                    // activity's listener skips its own first-callback branch.
                    if (activity.initialPhase) {
                        activity.initialPhase = false;
                        //开始进度
                        activity.progressBar.setProgress(53);

                        if (activity.startText.getVisibility() != View.INVISIBLE) {
                            activity.startText.setVisibility(View.INVISIBLE);
                        }

                        activity.scheduleHints();
                    }
                } else {
                    // 未发现车辆断电状态,需要更新状态
                    activity.cancelTimers();
                    activity.updateButtons();
                }

            }
        });
    }
}
