/*
 * Sleeps 500 ms on the thread running it, then posts to guideView so the activity's guide view is
 * hidden on the UI thread; an interrupt skips the hide.
 */
package com.fentarex.niu.ui.ebicycle;

import android.view.View;

class MyStrokeFootMapActivity$10 implements Runnable
{
    MyStrokeFootMapActivity activity;

    @Override
    public void run() {
        try {
            Thread.sleep(500L);
            final View guideView = activity.guideView;
            guideView.post(new Runnable() {
                @Override
                public void run() {
                    guideView.setVisibility(View.GONE);
                }
            });
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
