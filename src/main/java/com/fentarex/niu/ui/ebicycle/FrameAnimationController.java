/*
 * Runs Runnables later on one static Handler: requestAnimationFrame waits one frame of 1000 / 60
 * ms, which is 16 in integer math, and requestFrameDelay waits a caller-given delay. Both wrap the
 * Runnable in a Message with what 1000, and AnimationHandler unpacks it and runs it. The
 * no-argument Handler binds to the Looper of the thread that first loads this class, so that
 * thread must have one, normally the main thread.
 */
package com.fentarex.niu.ui.ebicycle;

import android.os.Handler;
import android.os.Message;

/**
 * 动画帧控制.
 */
public class FrameAnimationController {

    private final static Handler handler = new AnimationHandler();

    /**
     * 动画间隔为16ms
     */
    public static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * Throwing here keeps the class as a pure static utility even if reached by reflection.
     */
    private FrameAnimationController() {
        throw new UnsupportedOperationException();
    }

    public static void requestAnimationFrame(Runnable runnable) {
        Message message = new Message();
        // This what value must match the case in handleMessage; a message with any other value is
        // dropped without running.
        message.what = 1000;
        message.obj = runnable;
        handler.sendMessageDelayed(message, ANIMATION_FRAME_DURATION);
    }

    public static void requestFrameDelay(Runnable runnable, long delay) {
        Message message = new Message();
        message.what = 1000;
        message.obj = runnable;
        handler.sendMessageDelayed(message, delay);
    }

    private static class AnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
        }
    }
}
