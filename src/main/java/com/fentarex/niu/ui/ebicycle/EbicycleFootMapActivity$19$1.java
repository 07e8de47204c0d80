package com.fentarex.niu.ui.ebicycle;

class EbicycleFootMapActivity$19$1 implements Runnable
{
    final EbicycleFootMapActivity$19 thread;

    EbicycleFootMapActivity$19$1(EbicycleFootMapActivity$19 thread)
    {
        this.thread = thread;
    }


    @Override
    public void run()
    {
        // Posted from the playback thread, so the activity may already be destroyed when this
        // runs.
        if (this.thread.activity.destroyed)
            return;
        this.thread.activity.seekBar.setProgress(this.thread.val$progress);
        this.thread.activity.stopPlayback();
    }
}
