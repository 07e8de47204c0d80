/*
 * Plays a trip replay in which a slider (carLayout) moves along a horizontal line view while a map
 * icon follows a polyline of MyStrokePoint1 points. Both are driven by animators given the same
 * duration, so their fractions stay in step. setCarAnim and setMapAnim build the two animators
 * from the current view geometry, and setAnimDuration sizes them. playCar toggles between
 * pauseAnim, which saves the car animator's play time in currentPlayTime and cancels both, and
 * restartAnim, which starts both and seeks them back to that time. Dragging the slider pauses
 * playback and turns the slider offset into a map position, a play time and a timestamp between
 * startTime and endTime, all reported through AnimListener and MapAnimListener.
 */
package com.fentarex.niu.ui.ebicycle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentarex.niu.util.Logger;

import java.util.List;

public class MyStrokeFootAnim6 {
    private static final String TAG = MyStrokeFootMapActivity2.class.getSimpleName();
    /**
     * Holds the last value from whichever update listener ran most recently; the pre-Lollipop car
     * listener and the map listener both write it.
     */
    private MyStrokePoint currentPoint;
    private float animDuration;
    ValueAnimator carAnimator;
    ValueAnimator mapAnimator;
    /**
     * Play time in ms from which both animators resume. pauseAnim and a drag's ACTION_UP set it,
     * and setCarAnim and a finished car animation reset it to 0.
     */
    private long currentPlayTime;
    /**
     * True while playback is stopped; playCar and restartAnim read it to choose between pausing
     * and resuming.
     */
    private boolean paused = false;
    private boolean autoResume = true;

    private Context context;
    View contentView;

    AnimatorSet animatorSet;
    private LinearLayout menuLayout;//菜单布局
    private int mapWidth, mapHeight;//地图图标的宽和高
    private LinearLayout carLayout;
    private TextView infoText;
    private AnimListener listener;
    /**
     * ACTION_DOWN sets it, and the map update listener clears it after storing one icon rectangle.
     */
    private boolean needsMapUpdate = false;//滑动后是否保存地图图标位置
    private List<MyStrokePoint1> mapPoints;//一串坐标
    private float mapLength;//长度

    int viewLeft, viewRight, viewWidth;
    int layoutLeft, layoutRight, layoutWidth, layoutTop, layoutBottom, layoutHeight;
    private int startLeft, startRight, startBottom;
    private int startTop;
    private int touchDownX, touchDownY;//按下时候的位置
    private float maxSlideLength;//最大滑动的长度

    private long mapPlayTime;//地图播放时间
    private long startTime, endTime;

    private int mapIconLeft, mapIconTop, mapIconRight, mapIconBottom;//地图图标的布局位置


    public MyStrokeFootAnim6(Context context, LinearLayout layout, final View view, ImageView img, LinearLayout llCars, TextView infoText) {
        this.context = context;
        contentView = view;
        menuLayout = layout;
        carLayout = llCars;
        this.infoText = infoText;
        animatorSet = new AnimatorSet();

        initTouchListeners();

    }

    /**
     * 设置小车，信息条的动画效果
     */

    public void setCarAnim(View viewLine, LinearLayout llCars) {
        // Reads the bounds of the line and the slider, so it must run after both views are laid
        // out; before that the values are 0 and maxSlideLength would be 0.
        currentPlayTime = 0;
        this.carLayout = llCars;
        viewLeft = viewLine.getLeft();
        viewRight = viewLine.getRight();
        viewWidth = viewLine.getWidth();
        Log.i(TAG, "view 的位置 viewLeft：" + viewLeft + " - viewRight:" + viewRight + "-width:" + viewWidth);


        //车辆信息滑块信息
        layoutLeft = llCars.getLeft();
        layoutTop = llCars.getTop();
        layoutRight = llCars.getRight();
        layoutWidth = llCars.getWidth();
        layoutBottom = llCars.getBottom();
        layoutHeight = llCars.getHeight();

        // Distance the slider's left edge can travel while its right edge stays inside the line.
        // For example, a line from 100 to 900 with a slider 100 wide gives 700. Drag offsets are
        // divided by this value to get a fraction.
        maxSlideLength = viewRight - viewLeft - layoutWidth;

        //这里区分android 版本一下，否则在小于android5.0的手机上5.0的相关的API都会出错

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 an animator moves carLayout's x and y along a straight Path. The end x
            // is viewRight - layoutWidth, so the slider's right edge stops at the line's right
            // end.
            setAnim21(viewLeft, viewRight - layoutWidth, layoutTop);
        } else {
            // Older releases interpolate a point with PointEvaluator and call layout() directly,
            // using only its x and keeping the saved top and bottom.
            MyStrokePoint point1 = new MyStrokePoint(viewLeft, 0);
            MyStrokePoint point2 = new MyStrokePoint(viewRight - layoutWidth, 0);
            carAnimator = ValueAnimator.ofObject(new PointEvaluator(), point1, point2);
            carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                    carLayout.layout((int) currentPoint.getX(), layoutTop, (int) (currentPoint.getX() + layoutWidth), layoutBottom);

                }
            });

        }
        // Starts in the paused state, so the first playCar goes to restartAnim and plays from
        // currentPlayTime 0.
        paused = true;
        carAnimator.setInterpolator(new LinearInterpolator());
        // cancel() reports onAnimationCancel and then onAnimationEnd, so the cancelled flag lets
        // onAnimationEnd tell a pause or stop apart from a finish.
        carAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.i(TAG, "动画图片 状态： onAnimationStart ");
                // Cleared on each start, so a cancel from an earlier run does not affect the end
                // check of this run.
                cancelled = false;

            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                Log.i(TAG, "动画图片 状态： onAnimationPause ");

            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                Log.i(TAG, "动画图片 状态： onAnimationResume ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                Log.i(TAG, "动画图片 状态： onAnimationRepeat ");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                long nowTime = carAnimator.getCurrentPlayTime();
                Log.i(TAG, "动画图片 状态： onAnimationEnd   nowTime:" + nowTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:" + currentPlayTime);
                // Natural finish, where the play time has reached the duration. The listener is
                // told, and the state is reset so the next playCar replays from the start.
                if (nowTime >= animation.getDuration()) {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                    paused = true;
                    currentPlayTime = 0;
                }
                // An end with no cancel before it and a play time of 0 also counts as finished.
                // After pauseAnim, cancelled is true, so this branch is skipped.
                if (!cancelled && nowTime == 0) {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                    paused = true;
                    currentPlayTime = 0;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Log.i(TAG, "动画图片 状态： onAnimationCancel ");

                long nowTime = carAnimator.getCurrentPlayTime();
                Log.i(TAG, "动画图片 状态： onAnimationCancel   nowCancelTime:" + nowTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:" + currentPlayTime);

                cancelled = true;

            }
        });
    }

    /**
     * Set in onAnimationCancel and cleared in onAnimationStart; only the onAnimationEnd check
     * reads it.
     */
    private boolean cancelled = false;

    /**
     * 处理 android 5.0以上的属性ofFloat(Object target, String xPropertyName, String yPropertyName,  Path path)  5.0以下有问题，设置成自定义滑动
     *
     * @param slideLeft
     * @param viewRight
     * @param layoutTop
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setAnim21(int slideLeft, int viewRight, int layoutTop) {
        // The path runs horizontally at layoutTop, so only x changes while the animator runs.
        Path slidePath = new Path();
        slidePath.moveTo(slideLeft, layoutTop);
        slidePath.lineTo(viewRight, layoutTop);

        // ofFloat with a Path drives the x and y properties of carLayout; the duration comes later
        // from setAnimDuration.
        carAnimator = ObjectAnimator.ofFloat(carLayout, "x", "y", slidePath);
        carAnimator.setInterpolator(new LinearInterpolator());

        carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
    }

    /**
     * 地图图标的滑动
     *
     * @param mapLength  地图的全部长度
     * @param thisView   地图图标的布局
     * @param mapPoints  地图的坐标点
     * @param listener2  滑动到某个地点需要更新的布局
     */
    public void setMapAnim(float mapLength, View thisView, List<MyStrokePoint1> mapPoints, final MapAnimListener listener2) {
        // Stores the polyline and its total length for getFractionMapPoint, plus the icon size
        // used to turn each evaluated top-left point into a full rectangle.
        this.mapLength = mapLength;
        this.mapPoints = mapPoints;
        mapWidth = thisView.getWidth();
        mapHeight = thisView.getHeight();
        // The 0 and 1 end values are ignored, because PointEvaluator1 maps the animation fraction
        // straight onto the polyline.
        mapAnimator = ValueAnimator.ofObject(new PointEvaluator1(), 0, 1);


        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                listener2.onLayout((int) currentPoint.getX(), (int) currentPoint.getY(), (int) (currentPoint.getX() + mapWidth), (int) (currentPoint.getY() + mapHeight));

                // Set by ACTION_DOWN, so only the first update after a touch stores the icon
                // rectangle for showMoveMapIcon. When a listener is set, that update is the seek
                // done in ACTION_UP.
                if (needsMapUpdate) {
                    needsMapUpdate = false;
                    saveMapIconPosition((int) currentPoint.getX(), (int) currentPoint.getY(), (int) (currentPoint.getX() + mapWidth), (int) (currentPoint.getY() + mapHeight));

                }

            }


        });

        mapAnimator.setInterpolator(new LinearInterpolator());


    }

    public void setListener(AnimListener animListener) {
        listener = animListener;
    }

    /**
     * 保存地图图标的新位置
     */
    private void saveMapIconPosition(int l, int t, int r, int b) {
        mapIconLeft = l;
        mapIconTop = t;
        mapIconRight = r;
        mapIconBottom = b;
        Logger.debug(TAG, "手指滑动后保存的图片位置：l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
    }

    /**
     * 显示移动后的地图小图标位置
     *
     * @param icon
     */
    public void showMoveMapIcon(View icon) {
        // Lays the icon out at the rectangle last stored by saveMapIconPosition; before any drag,
        // those fields are all 0.
        if (icon.getVisibility() != View.VISIBLE) {
            icon.setVisibility(View.VISIBLE);
        }

        icon.layout(mapIconLeft, mapIconTop, mapIconRight, mapIconBottom);
    }

    /**
     * 第一个点 和 最后一个点的时间
     *
     * @param startTime
     * @param endTime
     */
    public void setStartEndTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

    }

    /**
     * 这里地图和小车同时走的，所以设置一下动画的时间
     *
     * @param duration
     */
    public void setAnimDuration(long duration) {

        // Only animators that already exist receive the duration, so call this after setCarAnim
        // and setMapAnim. animDuration is kept to turn a drag fraction into a play time.
        if (carAnimator != null) {
            carAnimator.setDuration(duration);
        }

        if (mapAnimator != null) {
            mapAnimator.setDuration(duration);
        }
        animDuration = duration;
    }

    public void showCar() {
        // Places the slider at the line's left end, which is the position for play time 0.
        carLayout.layout(viewLeft, layoutTop, viewLeft + layoutWidth, layoutBottom);
        carLayout.setVisibility(View.VISIBLE);
    }

    public void playCar() {
        Log.i(TAG, "开始执行动画");
        // Works as a toggle: while running, it pauses and reports the saved play time through
        // showPauseMapInfo; while paused, it resumes.
        if (!paused) {
            pauseAnim();
            if (listener != null) {
                listener.showPauseMapInfo(currentPlayTime);
            }
        } else {
            restartAnim();

        }
    }

    public void startAnim() {
        if (carAnimator != null) {
            carAnimator.start();
        }

    }

    public void setReset() {


    }

    public void pauseAnim() {
        Log.i(TAG, "暂停动画 1");
        if (!paused) {
            Log.i(TAG, "暂停动画 2");
            if (carAnimator != null) {
                Log.i(TAG, "暂停动画 3");
                // The car animator is the time reference. Both animators share one duration, so
                // the same value resumes both.
                currentPlayTime = carAnimator.getCurrentPlayTime();
                // cancel() leaves the slider where it is instead of jumping it to the end, and
                // fires onAnimationCancel, which sets cancelled.
                carAnimator.cancel();

                if (mapAnimator != null) {

                    mapAnimator.cancel();
                }

                paused = true;
                if (listener != null) {
                    listener.onAnimPause(currentPlayTime);
                }


            }
        }

    }

    public void restartAnim() {

        if ((paused)) {

            if (carAnimator != null) {

                if (mapAnimator != null) {
                    // Seeking after start() puts each running animator at the saved time. For
                    // example, with a duration of 10000 ms and 4000 ms saved, both continue from
                    // fraction 0.4.
                    mapAnimator.start();
                    mapAnimator.setCurrentPlayTime(currentPlayTime);
                }
                carAnimator.start();
                carAnimator.setCurrentPlayTime(currentPlayTime);
                paused = false;
                if (listener != null) {
                    listener.onAnimRestart();

                }
                Logger.info(TAG, "已经设置成功的的执行动画时间：" + carAnimator.getDuration());
            }

        }


    }

    /**
     * Unlike pauseAnim, this cancels regardless of the paused state and reports 0 to onAnimPause
     * instead of the saved time.
     */
    public void stopAnim() {
        if (carAnimator != null) {
            carAnimator.cancel();
        }
        if (mapAnimator != null) {
            mapAnimator.cancel();
        }

        paused = true;
        if (listener != null) {

            listener.onAnimPause(0);
        }
    }

    public void onDestory() {
        if (carAnimator != null) {
            // end() rather than cancel() stops both animators and sets them to their final values.
            carAnimator.end();
        }
        if (mapAnimator != null) {
            mapAnimator.end();
        }

    }

    /**
     * Callbacks to the hosting screen. onAnimPause and showPauseMapInfo receive a play time in ms,
     * and showMapInfo receives a timestamp between startTime and endTime.
     */
    public interface AnimListener {
        void onAnimPause(long time);

        void onAnimRestart();

        void showMapInfo(long startTime);

        void showPauseMapInfo(long startTime);

        void moveMapIcon(int l, int t, int r, int b);

        void heidMapIcon();

        void onAnimEnd();
    }

    //按下滑块时暂停动画，拖动时移动地图图标，松开后更新地图信息
    private void initTouchListeners() {


        // Every event is consumed, so the slider receives the whole down, move and up sequence.
        // Raw screen coordinates keep the offset correct while the slider moves under the finger.
        carLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "触摸后停止动画继续进行");
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        startLeft = carLayout.getLeft();
                        startTop = carLayout.getTop();
                        startRight = carLayout.getRight();
                        startBottom = carLayout.getBottom();
                        // Forced to false so that pauseAnim below always runs its cancel branch,
                        // overwriting currentPlayTime and calling onAnimPause even if playback was
                        // already paused.
                        paused = false;//可能暂停过

                        pauseAnim();

                        if (listener != null) {
                        }
                        needsMapUpdate = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move that would push the left edge past viewLeft or the right edge
                        // past viewRight is ignored, and the slider stays at its last accepted
                        // position.
                        if ((startLeft + event.getRawX() - touchDownX) < viewLeft) {
                            Log.i(TAG, "划出到最 左 边了，不要在动了  viewLeft：" + viewLeft);

                        } else if ((startRight + event.getRawX() - touchDownX) > viewRight) {
                            Log.i(TAG, "划出到最 右 边了，不要在动了 viewRight：" + viewRight);

                        } else {
                            carLayout.layout((int) (startLeft + event.getRawX() - touchDownX), startTop, (int) (startRight + event.getRawX() - touchDownX), startBottom);

                            // E.g. left edge 300 dragged by +100 with line left 200 gives 200; clamped
                            // to [0, maxSlideLength], so 800 gives fraction 0.25. If
                            // maxSlideLength is 0 the fraction is 0/0, which gives NaN.
                            float slideLength = startLeft + event.getRawX() - touchDownX - viewLeft;
                            slideLength = slideLength < 0 ? 0 : slideLength;//最小为0
                            slideLength = slideLength > maxSlideLength ? maxSlideLength : slideLength;
                            final float realFraction = slideLength / maxSlideLength;

                            MyStrokePoint fractionPoint = getFractionMapPoint(realFraction);
                            // The map icon follows at the same fraction; setListener and
                            // setMapAnim must have run before a drag reaches this line.
                            listener.moveMapIcon((int) fractionPoint.getX(), (int) fractionPoint.getY(), (int) (fractionPoint.getX() + mapWidth), (int) (fractionPoint.getY() + mapHeight));


                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        // The release point is recomputed and clamped as in ACTION_MOVE, so
                        // releasing past either end maps to fraction 0 or 1 even when the last
                        // move was rejected.
                        float slideLength = startLeft + event.getRawX() - touchDownX - viewLeft;
                        Log.i(TAG, "滑块距离左边屏幕的距离是多少：" + slideLength);
                        slideLength = slideLength < 0 ? 0 : slideLength;//最小为0

                        slideLength = slideLength > maxSlideLength ? maxSlideLength : slideLength;
                        Log.i(TAG, "滑块距离左边屏幕的距离是多少：" + slideLength);
                        Log.i(TAG, "可以滑动的总长度：" + maxSlideLength);

                        final float realFraction = slideLength / maxSlideLength;

                        // The fraction becomes both a play time and a trip timestamp. With
                        // animDuration 10000, fraction 0.25, startTime 1000 and endTime 5000,
                        // currentPlayTime is 2500 and mapPlayTime is 2000. Playback stays paused,
                        // and the next playCar resumes from this time.
                        currentPlayTime = (long) (animDuration * realFraction);
                        Log.i(TAG, "滑动定义的时间段：" + currentPlayTime);
                        mapPlayTime = startTime + (long) (realFraction * (endTime - startTime));
                        if (listener != null) {
                            try {
                                if (mapAnimator != null) {

                                    // Seeking moves the map animator to the dragged fraction.
                                    // Because needsMapUpdate is still set from ACTION_DOWN, that
                                    // update stores the icon rectangle; clearing the flag
                                    // afterwards keeps later map updates from replacing it.
                                    mapAnimator.setCurrentPlayTime(currentPlayTime > 0 ? currentPlayTime : 0);
                                    mapAnimator.start();
                                    needsMapUpdate = false;
                                    mapAnimator.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            listener.showMapInfo(mapPlayTime);

                        }
                        break;

                }


                return true;
            }
        });


        // Returning true consumes every touch on the menu, so none propagate past it.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "点击了菜单布局的 OnTouch 事件  ");
                return true;
            }
        });

    }

    /**
     * 根据百分比获取地图上需要跳转的坐标信息
     */

    public MyStrokePoint getFractionMapPoint(float realFraction) {
        // Walks the polyline from its second point and stops at the first i whose getSl() to
        // getEl() range holds the target length, then interpolates between points i-1 and i by
        // (length - getSl()) / getL(). For example, mapLength 1000 and fraction 0.5 give 500, and
        // getSl 400, getEl 600 and getL 200 give a ratio of 0.5, the midpoint. With no match or
        // fewer than two points it returns (0, 0). setMapAnim must run first.
        float now_Length = realFraction * mapLength;//正在前进的长度
        float now_x = 0, now_y = 0;
        for (int i = 1; i < mapPoints.size(); i++) {
            if (now_Length <= mapPoints.get(i).getEl() && now_Length >= mapPoints.get(i).getSl()) {
                float radio = (now_Length - mapPoints.get(i).getSl()) / mapPoints.get(i).getL();
                now_x = mapPoints.get(i - 1).getX() + radio * (mapPoints.get(i).getX() - mapPoints.get(i - 1).getX());
                now_y = mapPoints.get(i - 1).getY() + radio * (mapPoints.get(i).getY() - mapPoints.get(i - 1).getY());


                break;
            }
        }


        MyStrokePoint point = new MyStrokePoint(now_x, now_y);

        return point;
    }

    public class PointEvaluator1 implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Ignores startValue and endValue and places the point on the polyline at the
            // animation fraction.
            MyStrokePoint point = getFractionMapPoint(fraction);


            return point;
        }
    }

    /**
     * 在起点和终点之间按比例计算位置
     */
    public class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            float startX = ((MyStrokePoint) startValue).getX();
            float startY = ((MyStrokePoint) startValue).getY();

            float endX = ((MyStrokePoint) endValue).getX();
            float endY = ((MyStrokePoint) endValue).getY();


            // Straight-line interpolation: start x 100, end x 700 and fraction 0.5 give x 400.
            float x = startX + (endX - startX) * fraction;
            float y = startY + (endY - startY) * fraction;


            MyStrokePoint point = new MyStrokePoint(x, y);

            return point;
        }
    }

    public interface MapAnimListener {


        /**
         * Receives the map icon's left, top, right and bottom on each frame of the map animation.
         */
        void onLayout(int l, int t, int r, int b);
    }


}
