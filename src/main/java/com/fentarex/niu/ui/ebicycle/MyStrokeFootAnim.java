/*
 * Plays back a recorded ride: a car slider moves along a horizontal track while a map icon follows
 * a path of points, both driven by linear ValueAnimators. Call setCarAnim and setMapAnim after the
 * views are laid out, then setStartEndTime, then setAnimDuration. playCar toggles between pausing,
 * which stores playTime and cancels both animators, and restarting, which starts both and seeks
 * them to playTime. Dragging the car pauses playback and turns its offset into a fraction, which
 * places the map icon through getFractionMapPoint and maps to a time of startTime + fraction ×
 * (endTime − startTime). The constructor installs the touch listeners, so carLayout and menuLayout
 * must be non-null then.
 */
package com.fentarex.niu.ui.ebicycle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.util.Logger;

import java.util.List;

public class MyStrokeFootAnim {
    /**
     * Tag定义
     */
    private static final String logTag = MyStrokeFootMapActivity2.class.getSimpleName();
    /**
     * 根View, 不能透传触摸事件的 View
     */
    private LinearLayout menuLayout;
    private LinearLayout carLayout;

    /**
     * 信息View
     */
    private TextView infoView;
    /**
     * 组合动画集合
     */
    AnimatorSet animatorSet;
    /**
     * Left, right and width of the track view, captured in setCarAnim; they bound how far the car
     * may be dragged.
     */
    int viewLeft;
    int viewRight;
    int viewWidth;
    /**
     * Bounds of the car layout captured in setCarAnim; the top and bottom stay fixed while the car
     * moves.
     */
    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;
    int layoutWidth;
    int layoutHeight;
    View footView;
    ValueAnimator carAnimator;
    ValueAnimator mapAnimator;

    /**
     * Travel of the car's left edge, the track width minus the car width; a track from 0 to 1000
     * with a 100-wide car gives 900.
     */
    private float maxSlideLength;

    /**
     * Written by both the car and map update listeners, so it holds whichever animator updated
     * last.
     */
    private MyStrokePoint currentPoint;

    private Context context;

    /**
     * Size of the map icon, added to a path point to get the icon's right and bottom edges.
     */
    int mapIconWidth;
    int mapIconHeight;
    /**
     * Total path length; a fraction times this is the distance searched for in
     * getFractionMapPoint.
     */
    private float mapLength;
    /**
     * Icon bounds saved by saveIconBounds and applied by showMoveMapIcon; they stay zero until the
     * first save.
     */
    private int imageLeft;
    private int imageTop;
    private int imageRight;
    private int imageBottom;


    /**
     * Path used by getFractionMapPoint; each point carries range values read through getSl, getEl
     * and getL.
     */
    private List<MyStrokePoint1> pathPoints;

    /**
     * 整个动画的时长
     */
    private float animDuration;
    /**
     * 当前播放的时长
     */
    private long playTime;
    /**
     * Starts false, but setCarAnim sets it true, so the first playCar goes through restartAnim.
     */
    private boolean isPaused = false;
    /**
     * 数据开始和结束的时间段
     */
    private long startTime, endTime;
    /**
     * Last time derived from a fraction, passed to showPauseMapInfo or showMapInfo.
     */
    private long currentMapTime;

    /**
     * 当前动画是否取消
     */
    private boolean isCancelled;


    /**
     * 触摸控制移动中的布局变量
     */
    private int touchLayoutLeft;
    /**
     * Car bounds at ACTION_DOWN; drag moves are applied relative to these, not to the current
     * layout.
     */
    private int touchLayoutRight;
    private int touchLayoutTop;
    private int touchLayoutBottom;
    /**
     * Raw screen coordinates at ACTION_DOWN; the raw X difference gives the drag offset
     * independent of the car's own movement.
     */
    private int downRawX;
    private int downRawY;
    /**
     * 处理事件的监听器
     */
    private AnimListener listener;
    private boolean isAnimReady = true;
    /**
     * 当前动画控制的布局是否需要重新更新
     */
    private boolean needsLayoutUpdate = false;

    /**
     * initTouchListeners runs here, so the carLayout passed in must be the layout that will
     * receive touches.
     */
    public MyStrokeFootAnim(Context context, LinearLayout menuLayout, View view, ImageView mapIcon,
                            LinearLayout carLayout, TextView infoView) {
        this.context = context;
        this.footView = view;
        this.menuLayout = menuLayout;
        this.carLayout = carLayout;
        this.infoView = infoView;
        animatorSet = new AnimatorSet();

        initTouchListeners();
    }

    /**
     * Reads view bounds, which are zero before layout, so call this after the views have been
     * measured and placed.
     */
    public void setCarAnim(final View view, LinearLayout carLayout) {
        playTime = 0;
        this.carLayout = carLayout;
        viewLeft = view.getLeft();
        viewRight = view.getRight();
        viewWidth = view.getWidth();
        Log.i(logTag, "view 的位置 viewLeft：" + viewLeft + " - viewRight:" + viewRight + "-width:" + viewWidth);
        layoutRight = this.carLayout.getRight();
        layoutTop = this.carLayout.getTop();
        layoutLeft = this.carLayout.getLeft();
        layoutBottom = this.carLayout.getBottom();
        layoutWidth = this.carLayout.getWidth();
        layoutHeight = this.carLayout.getHeight();
        // Example: viewLeft 0, viewRight 1000, layoutWidth 100 gives 900, matching the animator's
        // run from x 0 to x 900.
        maxSlideLength = viewRight - viewLeft - layoutWidth;
        MyStrokePoint startPoint = new MyStrokePoint(viewLeft, 0);
        MyStrokePoint endPoint = new MyStrokePoint(viewRight - layoutWidth, 0);
        // 初始化属性动画, 设定属性差值器、变量
        carAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        // 添加监听器，在监听器中使用View的layout方法
        carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取点
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();

                // Moves the car by re-laying it out rather than translating it, so getLeft
                // reflects the animated position on the next touch.
                MyStrokeFootAnim.this.carLayout.layout((int) currentPoint.getX(), layoutTop,
                        (int) (currentPoint.getX() + layoutWidth),
                        layoutBottom);
            }
        });
        isPaused = true;
        carAnimator.setInterpolator(new LinearInterpolator());
        // cancel() on a running animator fires onAnimationCancel and then onAnimationEnd, so
        // isCancelled tells a pause apart from a real finish.
        carAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Log.i(logTag, "动画图片 状态： onAnimationCancel ");
                long nowCancelTime = carAnimator.getCurrentPlayTime();
                Log.i(logTag, "动画图片 状态： onAnimationCancel   nowCancelTime:" + nowCancelTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:" + playTime);
                isCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                long nowTime = carAnimator.getCurrentPlayTime();
                Log.i(logTag, "动画图片 状态： onAnimationEnd   nowTime:" + nowTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:" + playTime);

                // Reaching the full duration counts as a finish: the listener is told and playTime
                // resets so the next play starts over.
                if (nowTime >= animation.getDuration()) {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                    isPaused = true;
                    playTime = 0;
                }
                // An end that was not caused by cancel and reports play time 0 is also treated as
                // a finish.
                if (!isCancelled) {
                    if (nowTime == 0) {
                        if (listener != null) {
                            listener.onAnimEnd();
                        }
                        isPaused = true;
                        playTime = 0;
                    }
                }
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                Log.i(logTag, "动画图片 状态： onAnimationPause ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                Log.i(logTag, "动画图片 状态： onAnimationRepeat ");
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                Log.i(logTag, "动画图片 状态： onAnimationResume ");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.i(logTag, "动画图片 状态： onAnimationStart ");
                isCancelled = false;
            }
        });
    }

    /**
     * The start and end values 0 and 1 are ignored by PointEvaluator1; only the fraction selects
     * the point on the path.
     */
    public void setMapAnim(float length, final View mapIcon, final List<MyStrokePoint1> pathPoints, final MapAnimListener listener) {
        this.mapLength=length;
        this.pathPoints=pathPoints;
        mapIconWidth=mapIcon.getWidth();
        mapIconHeight=mapIcon.getHeight();
        mapAnimator = ValueAnimator.ofObject(new MyStrokeFootAnim.PointEvaluator1(), 0,1);
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取点
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                // This listener is the MapAnimListener parameter, which shadows the AnimListener
                // field of the same name.
                listener.onLayout((int) currentPoint.getX(), (int) currentPoint.getY(),
                        (int) (currentPoint.getX() + mapIconWidth),
                   (int) (currentPoint.getY() + mapIconHeight));
                // Set on ACTION_DOWN, so the first map update after a touch records the icon
                // bounds for showMoveMapIcon, then clears the flag.
                if (needsLayoutUpdate) {
                    needsLayoutUpdate = false;
                    saveIconBounds((int) currentPoint.getX(), (int) currentPoint.getY(),
                            (int) (currentPoint.getX() + mapIconWidth),
                            (int) (currentPoint.getY() + mapIconHeight));
                }

            }
        });
        mapAnimator.setInterpolator(new LinearInterpolator());
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    private void saveIconBounds(int left, int top, int right, int bottom) {
        this.imageLeft = left;
        this.imageTop = top;
        this.imageRight = right;
        this.imageBottom = bottom;
        Logger.debug(logTag, "手指滑动后保存的图片位置：l:" + left + "-t:" + top + "-r:" + right + "-b:" + bottom);

    }

    /**
     * Shows the icon at the bounds last saved by saveIconBounds; before any save it is laid out at
     * zero size.
     */
    public void showMoveMapIcon(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.layout(imageLeft, imageTop, imageRight, imageBottom);
    }

    /**
     * 设置动画显示的起始时间
     */
    public void setStartEndTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    /**
     * 设定动画的执行时长,一定在最后执行
     */
    public void setAnimDuration(long duration) {
        // Both animators are dereferenced here, so setCarAnim and setMapAnim must already have
        // run; this is why it goes last.
        carAnimator.setDuration(duration);
        mapAnimator.setDuration(duration);
        animDuration = duration;
    }

    /**
     * 显示车
     */
    public void showCar() {
        carLayout.layout(viewLeft, layoutTop, viewLeft + layoutWidth,
                layoutBottom);

        carLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts as a toggle: while playing it pauses and reports the paused position, otherwise it
     * resumes from playTime.
     */
    public void playCar() {
        Log.i(logTag, "开始执行动画");
        if (!isPaused) {
            pauseAnim();
            //动画正在执行，此时暂停动画并显示暂停位置的信息
            if ((null != listener) && (carAnimator != null)) {
                //动画执行的百分比
                Float currentAnimValue = carAnimator.getAnimatedFraction();
                // getAnimatedFraction keeps its last value after cancel; a fraction of 0.25 with
                // an 8000 ms duration gives 2000.
                playTime = (long) (animDuration * currentAnimValue);
                Log.i(logTag, "滑动定义的时间段：" + playTime);
                float scopeTime = endTime - startTime;
                //通过百分比获取到对应的时间点
                currentMapTime = (long) (currentAnimValue * scopeTime) + startTime;
                listener.showPauseMapInfo(currentMapTime);

            }

        } else {
            //动画停止了, 重新开始动画
            restartAnim();
        }
    }

    /**
     * Starts only the car animator and leaves isPaused and the map animator unchanged.
     */
    public void startAnim() {
        if (carAnimator != null) {
            carAnimator.start();
        }
    }

    public void setReset() {

    }

    /**
     * 暂停动画
     */
    public void pauseAnim() {
        // Does nothing unless playing; once paused, it stores the car's play time so restartAnim
        // can resume from it.
        Log.i(logTag, "暂停动画 1");
        if (!isPaused) {
            Log.i(logTag, "暂停动画 2");
            if (carAnimator != null) {
                Log.i(logTag, "暂停动画 3");
                playTime = carAnimator.getCurrentPlayTime();
                carAnimator.cancel();
                mapAnimator.cancel();
                isPaused = true;
                if (listener != null) {
                    listener.onAnimPause(playTime);
                }
            }
        }
    }

    /**
     * 重启动画. 暂停动画后, 想再继续执行动画, 就需要调用该方法
     */
    public void restartAnim() {
        // Both animators are started and then seeked to the same playTime, so car and map resume
        // in step.
        if (isPaused && carAnimator != null) {
            //上次暂停之前执行到哪里，这次开始就从哪里开始
            mapAnimator.start();
            mapAnimator.setCurrentPlayTime(playTime);
            carAnimator.start();
            carAnimator.setCurrentPlayTime(playTime);

            isPaused = false;
            if (listener != null) {
                listener.onAnimRestart();
            }
            Logger.info(logTag, "已经设置成功的的执行动画时间：" + carAnimator.getDuration());
        }
    }

    /**
     * Cancels both animators and reports time 0; playTime itself is not reset here.
     */
    public void stopAnim() {
        if (carAnimator != null) {
            carAnimator.cancel();
        }
        if (mapAnimator != null) {
            mapAnimator.cancel();
        }
        isPaused = true;
        if (listener != null) {
            listener.onAnimPause(0);
        }
    }

    /**
     * end() jumps the car animator to its final value and runs its end listener; the map animator
     * is not touched.
     */
    public void onDestory() {
        if (carAnimator != null) {
            carAnimator.end();
        }
    }

    /**
     * 在进行动画播放的时候，触摸车体让其暂停
     */
    private void initTouchListeners() {
        // The listener returns true for every event, so the car consumes the whole gesture.
        carLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(logTag, "触摸后停止动画继续进行");
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        touchLayoutLeft = carLayout.getLeft();
                        touchLayoutTop = carLayout.getTop();
                        touchLayoutRight = carLayout.getRight();
                        touchLayoutBottom = carLayout.getBottom();
                        // Forcing this false makes pauseAnim run its body even when playback was
                        // already paused, so playTime and onAnimPause are refreshed.
                        isPaused = false;
                        pauseAnim();
                        if (null != listener) {
                        }

                        //说明需要重新设置布局
                        needsLayoutUpdate = true;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A move is applied only while the car stays inside viewLeft..viewRight;
                        // otherwise the car keeps its last position.
                        if ((touchLayoutLeft + event.getRawX() - downRawX) < viewLeft) {
                            Log.i(logTag, "划出到最 左 边了，不要在动了  viewLeft：" + viewLeft);
                        } else if (touchLayoutRight + event.getRawX() - downRawX > viewRight) {
                            //判断滑块不可以超过最右边
                            Log.i(logTag, "划出到最 右 边了，不要在动了 viewRight：" + viewRight);
                        } else {
                            carLayout.layout((int) (touchLayoutLeft + event.getRawX() - downRawX),
                                    touchLayoutTop,
                                    (int) (touchLayoutRight + event.getRawX() - downRawX),
                                    touchLayoutBottom);
                            //关联地图的位置信息
                            float leftDis = touchLayoutLeft + event.getRawX() - downRawX - viewLeft;
                            if (leftDis < 0) {
                                leftDis = 0;
                            }
                            if (leftDis > maxSlideLength) {
                                leftDis = maxSlideLength;
                            }
                            float percent = leftDis / maxSlideLength;
                            MyStrokePoint fractionMapPoint = getFractionMapPoint(percent);
                            listener.moveMapIcon((int)fractionMapPoint.getX(), (int) fractionMapPoint.getY(), (int) (fractionMapPoint.getX() + mapIconWidth),
                                    (int) (fractionMapPoint.getY() + mapIconHeight));
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // Recomputed from the final raw X and clamped to 0..maxSlideLength,
                        // because the release point may lie outside the track.
                        float leftDis = touchLayoutLeft + event.getRawX() - downRawX - viewLeft;
                        Log.i(logTag, "滑块距离左边屏幕的距离是多少：" + leftDis);
                        if (leftDis < 0) {
                            leftDis = 0;
                        }
                        if (leftDis > maxSlideLength) {
                            leftDis = maxSlideLength;
                        }
                        Log.i(logTag, "滑块距离左边屏幕的距离是多少：" + leftDis);
                        Log.i(logTag, "可以滑动的总长度：" + maxSlideLength);
                        //通过移动的位置关联车的位置
                        float percent = leftDis / maxSlideLength;
                        // Example: percent 0.5, animDuration 10000 ms, start 1000 and end 3000
                        // give playTime 5000 and currentMapTime 2000.
                        playTime = (long) (animDuration * percent);
                        Log.i(logTag, "滑动定义的时间段：" + playTime);
                        //通过移动的位置关联地图走过的位置
                        float scopeTime = endTime - startTime;
                        //通过百分比获取到对应的时间点
                        currentMapTime = (long) (percent * scopeTime) + startTime;
                        if (null != listener) {
                            try {
                                if ((mapAnimator != null)) {
                                    // Seeking, starting and at once cancelling leaves the map
                                    // animator stopped at playTime; any update it fires passes
                                    // through onLayout and, while needsLayoutUpdate is still set,
                                    // saveIconBounds.
                                    mapAnimator.setCurrentPlayTime(playTime > 0 ? playTime : 0);
                                    mapAnimator.start();
                                    needsLayoutUpdate = false;
                                    mapAnimator.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listener.showMapInfo(currentMapTime);
                        }
                        break;
                }
                return true;
            }
        });
        // Returning true consumes every touch on the menu, so touches do not pass through it to
        // views beneath.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(logTag, "点击了菜单布局的 OnTouch 事件  ");
                return true;
            }
        });
    }

    /**
     * 行驶过程中的“点”的估值器, 用于属性动画
     */
    public class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            MyStrokePoint startPoint = (MyStrokePoint) startValue;
            MyStrokePoint endPoint = (MyStrokePoint) endValue;
            // Straight-line interpolation; start x 0, end x 900 and fraction 0.5 give x 450, with
            // y the same way.
            float x = startPoint.getX() + fraction * (endPoint.getX() - startPoint.getX());
            float y = startPoint.getY() + fraction * (endPoint.getY() - startPoint.getY());
            return new MyStrokePoint(x, y);
        }

    }
    public class PointEvaluator1 implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            return getFractionMapPoint(fraction);
        }

    }

    /**
     * Returns (0, 0) when no segment matches, for example when the path has fewer than two points.
     */
    public MyStrokePoint getFractionMapPoint(float fraction) {
        float mapX=0;
        float mapY=0;
        //通过滑动百分比获取在地图上的位置
        float realPlayedLength = fraction * mapLength;

        // The loop starts at 1 because each match interpolates from point i−1 to point i.
        for (int i = 1; i < pathPoints.size(); i++) {
            if (realPlayedLength <= pathPoints.get(i).getEl() && realPlayedLength >= pathPoints.get(i).getSl()) {
                // Example: mapLength 100 and fraction 0.3 give 30; a point with getSl 20, getEl 40
                // and getL 20 gives fRatio 0.5, the midpoint between points i−1 and i.
                float fRatio = (realPlayedLength - pathPoints.get(i).getSl()) / pathPoints.get(i).getL();
                mapX = pathPoints.get(i - 1).getX() + fRatio * (pathPoints.get(i).getX() - pathPoints.get(i - 1).getX());
                mapY = pathPoints.get(i - 1).getY() + fRatio * (pathPoints.get(i).getY() - pathPoints.get(i - 1).getY());
                break;
            }
        }

        return new MyStrokePoint(mapX, mapY);
    }

    /* *
     * 运动图片监听.
     *
     */
    public interface AnimListener {
        /**
         * Receives the car's play time from pauseAnim, or 0 from stopAnim.
         */
        public void onAnimPause(long currentTime);

        public void onAnimRestart();

        public void onAnimEnd();

        public void showMapInfo(long currentTime);

        public void showPauseMapInfo(long currentTime);

        public void moveMapIcon(int l, int t, int r, int b);

        public void heidMapIcon();
    }

    /**
     * Receives the map icon's bounds on each frame of the map animator.
     */
    public interface MapAnimListener {

        public void onLayout(int l, int t, int r, int b);
    }

}
