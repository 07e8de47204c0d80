/*
 * Plays back a recorded route: a car view slides across a horizontal track while a second animator
 * moves a marker along a polyline of map points, both driven by the same play time. The caller
 * builds the track animation with setCarAnim and the map animation with setMapAnim (a path
 * animator on API 21+, an evaluator-based one before), then sets the shared duration. playCar
 * toggles between pause and resume, storing elapsed time in currentPlayTime so the animators
 * restart at the same point. Dragging the car pauses playback and turns its track offset into a
 * fraction, which getFractionMapPoint maps to a marker position and which is also mapped to a
 * timestamp between startTime and endTime.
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

public class MyStrokeFootAnim5 {
    private static final String TAG = MyStrokeFootMapActivity2.class.getSimpleName();

    /**
     * True whenever playback is not running; playCar, pauseAnim and restartAnim all branch on it,
     * and setCarAnim sets it true.
     */
    private boolean isPaused = false;
    private Context context;
    View anchorView;
    // 菜单布局
    private LinearLayout menuLayout;
    // 汽车布局
    private LinearLayout carLayout;
    AnimatorSet animatorSet;
    ValueAnimator carAnimator;
    ValueAnimator pointAnimator;
    ValueAnimator objectAnimator;

    private AnimListener listener;
    private TextView timeText;
    /**
     * Set by onAnimationCancel and cleared by onAnimationStart, so onAnimationEnd can tell a
     * pause-triggered end from a natural one.
     */
    private boolean cancelled;
    /**
     * Route length that fractions are scaled by in getFractionMapPoint; compared against each
     * point's Sl/El range.
     */
    private float totalLength;
    private List<MyStrokePoint1> points;
    int viewLeft,viewRight ,viewWidth;
    int layoutLeft,layoutTop,layoutRight,layoutBottom;
    int layoutWidth, layoutHeight;
    /**
     * Horizontal distance the car's left edge can travel, used as the denominator for every slider
     * fraction.
     */
    private float slideRange;
    /**
     * Stored so ACTION_UP can turn a slider fraction into a play time even when no animator exists
     * yet.
     */
    private float duration;
    private long startTime;
    private long endTime;
    private long mapTime;
    private MyStrokePoint currentPoint;
    /**
     * Marker bounds recorded after a drag-release seek, later applied by showMoveMapIcon; all zero
     * until the first save.
     */
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;
    /**
     * Size of the map marker view, added to a route point to form right and bottom bounds.
     */
    int mapWidth,mapHeight;
    /**
     * Elapsed play time in ms shared by all animators; set on pause and on drag release, reset to
     * 0 after a full run.
     */
    private long currentPlayTime;
    /**
     * Car bounds and raw finger position captured on ACTION_DOWN; each move offsets the start
     * bounds by the finger's raw x delta.
     */
    private int touchStartLeft;
    private int touchStartTop;
    private int touchStartRight;
    private int touchStartBottom;
    private int touchDownX;
    private int touchDownY;
    private boolean enabled=true;
    /**
     * Set on ACTION_DOWN so the next pre-21 point update stores its bounds through saveLayout.
     */
    private boolean needSavePosition = false;

    /**
     * 地图的动画
     * @param context
     * @param menuLayout 使用的 菜单布局容器
     * @param anchorView
     * @param iconView
     */
    public MyStrokeFootAnim5(Context context, final LinearLayout menuLayout, final View anchorView, ImageView iconView, LinearLayout carLayout, TextView timeText) {
        this.context = context;
        this.anchorView = anchorView;
        this.menuLayout = menuLayout;
        this.carLayout = carLayout;
        this.timeText = timeText;

        this.animatorSet = new AnimatorSet();
        // initTouchListeners attaches handlers to carLayout and menuLayout immediately, so both
        // must be non-null when the constructor runs.
        initTouchListeners();
    }

    /**
     * 设置触摸车
     *
     * @param pointView  车的安放的 view
     * @param car 车的布局
     */
    public void setCarAnim(final View pointView, final LinearLayout car) {
        currentPlayTime = 0;
        this.carLayout = car;

        viewLeft = pointView.getLeft();
        viewRight = pointView.getRight();
        viewWidth = pointView.getWidth();
        Log.i(TAG, "view 的位置 viewLeft："+viewLeft+" - viewRight:"+viewRight+"-width:"+viewWidth);

        layoutRight = car.getRight();
        layoutTop = car.getTop();
        layoutLeft = car.getLeft();
        layoutBottom = car.getBottom();
        layoutWidth = car.getWidth();
        layoutHeight = car.getHeight();

        // Example: viewLeft 0, viewRight 1000, layoutWidth 100 gives slideRange 900, so the car's
        // left edge runs from 0 to 900 and its right edge stops at the track's end.
        slideRange = (viewRight - viewLeft - layoutWidth);

        final MyStrokePoint startValue = new MyStrokePoint(viewLeft, 0);
        final MyStrokePoint endValue = new MyStrokePoint(viewRight-layoutWidth, 0);

        // 小车在 view中的位置（因为是左右运动的，所以y坐标取 0）
        carAnimator = ValueAnimator.ofObject(new PointEvaluator(), startValue, endValue);
        carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                // Only x changes; top and bottom stay at the values captured above, keeping the
                // car on one row.
                carLayout.layout((int)currentPoint.getX(), layoutTop, (int)(currentPoint.getX()+layoutWidth), layoutBottom);
            }
        });
        // Starts in the paused state so the first playCar call goes to restartAnim rather than
        // pauseAnim.
        isPaused = true;
        carAnimator.setInterpolator(new LinearInterpolator());
        carAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Log.i(TAG, "动画图片 状态： onAnimationCancel ");
                // cancel() is how pauseAnim and stopAnim halt the car, so this marks the following
                // end callback as a pause.
                long nowCancelTime =  carAnimator.getCurrentPlayTime();
                Log.i(TAG, "动画图片 状态： onAnimationCancel   nowCancelTime:"+nowCancelTime+"  -animation.getDuration():"+animation.getDuration()+"mCurrentPlayTime:"+currentPlayTime);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                long nowTime =  carAnimator.getCurrentPlayTime();
                Log.i(TAG, "动画图片 状态： onAnimationEnd   nowTime:"+nowTime+"  -animation.getDuration():"+animation.getDuration()+"mCurrentPlayTime:"+currentPlayTime);
                // A run that reached its full duration reports the end and resets the play time,
                // so the next playCar starts from the beginning.
                if (nowTime >= animation.getDuration()) {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                    isPaused = true;
                    currentPlayTime = 0;
                }
                // Also treats an uncancelled end whose play time reads 0 as a finished run.
                if (!cancelled && (nowTime == 0)) {
                    if (listener != null) {
                        listener.onAnimEnd();
                    }
                    isPaused = true;
                    currentPlayTime = 0;
                }
            }
            @Override public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                Log.i(TAG, "动画图片 状态： onAnimationRepeat ");
            }
            @Override public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.i(TAG, "动画图片 状态： onAnimationStart ");
                // Cleared on each start so a later natural end is not mistaken for a pause.
                cancelled = false;
            }
            @Override public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                Log.i(TAG, "动画图片 状态： onAnimationPause ");
            }
            @Override public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                Log.i(TAG, "动画图片 状态： onAnimationResume ");
            }
        });
    }

    /**
     * 设置地图动画
     * @param i
     * @param mapPointView
     * @param points 点的数据
     * @param listener
     */
    public void setMapAnim(float i, final View mapPointView, List<MyStrokePoint1> points, final MapAnimListener listener) {
        this.totalLength = i;
        this.points = points;

        mapWidth = mapPointView.getWidth();
        mapHeight = mapPointView.getHeight();

        // Both branches read points and totalLength, which were just stored above.
        if (Build.VERSION.SDK_INT >= 21) {
            setAnimOrBuild21(mapPointView, listener);
        } else {
            setAnimOrBuild20(listener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setAnimOrBuild21(final View mapPointView, final MapAnimListener listener) {
        Path path = new Path();
        // Needs at least one point; the path is a chain of straight segments through the points in
        // list order.
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).getX(), points.get(i).getY());
        }

        // Animates the view's x and y properties along the path, while the listener below
        // separately reports the length-based position.
        objectAnimator = ObjectAnimator.ofFloat(mapPointView, "x", "y", path);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction is mapped through getFractionMapPoint rather than read from the
                // path, so the reported point follows the points' Sl/El ranges.
                currentPoint = getFractionMapPoint(animation.getAnimatedFraction());
                listener.onLayout(currentPoint, (int)currentPoint.getX(), (int)currentPoint.getY(),
                        (int)(currentPoint.getX()+mapWidth), (int)(currentPoint.getY()+mapHeight));
            }
        });
    }

    /**
     * 构建动画 之前的方式
     * @param listener
     */
    public void setAnimOrBuild20(final MapAnimListener listener) {
        // The 0 and 1 values are ignored; PointEvaluator1 computes each frame's point from the
        // fraction alone.
        pointAnimator = ValueAnimator.ofObject(new PointEvaluator1(),0, 1);
        pointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint)animation.getAnimatedValue();
                listener.onLayout(currentPoint, (int)currentPoint.getX(), (int)currentPoint.getY(),
                        (int)(currentPoint.getX()+mapWidth), (int)(currentPoint.getY()+mapHeight));

                // Only the first update after a touch-down is saved; in ACTION_UP that is the
                // update produced by seeking to the release position.
                if(needSavePosition){
                    needSavePosition = false;
                    saveLayout((int)currentPoint.getX(), (int)currentPoint.getY(),
                            (int)(currentPoint.getX()+mapWidth), (int)(currentPoint.getY()+mapHeight));
                }
            }
        });
        pointAnimator.setInterpolator(new LinearInterpolator());
    }


    /**
     * 设置时间监听的回调
     * @param listener
     */
    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    public interface AnimListener{

        void showMapInfo(long mapTime);

        void showPauseMapInfo(long currentPlayTime);

        void moveMapIcon(MyStrokePoint point, int l, int t, int r, int b);

        void heidMapIcon();

        void onAnimPause(long time);

        void onAnimRestart();

        void onAnimEnd();
    }

    public interface MapAnimListener{
        void onLayout(MyStrokePoint point, int i, int i1, int i2, int i3);
    }

    private void saveLayout(int l, int t, int r, int b) {
        savedLeft = l;
        savedTop = t;
        savedRight = r;
        savedBottom = b;

        Logger.debug(TAG, "手指滑动后保存的图片位置：" + "l:" + l + "-t:" + t + "-r:" + r + "-b:" + b);
    }

    public void showMoveMapIcon(View iconView) {
        if (iconView.getVisibility() != View.VISIBLE)
            iconView.setVisibility(View.VISIBLE);
        // Uses the bounds from the last saveLayout, so before any drag the icon is laid out at
        // 0,0,0,0.
        iconView.layout(savedLeft, savedTop, savedRight, savedBottom);
    }

    /**
     * 设置总动画时间
     * @param startTime
     * @param endTime
     */
    public void setStartEndTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 设置动画执行总时间
     * @param duration
     */
    public void setAnimDuration(long duration) {
        // Only animators already built are updated, so call this after setCarAnim and setMapAnim.
        if (carAnimator != null)
            carAnimator.setDuration(duration);
        if (pointAnimator != null)
            pointAnimator.setDuration(duration);
        if (objectAnimator != null)
            objectAnimator.setDuration(duration);
        // Kept for ACTION_UP, which converts a slider fraction into play time: duration 60000 at
        // fraction 0.25 gives 15000 ms.
        this.duration = duration;
    }

    /**
     * 设置将车显示出来
     */
    public void showCar() {
        // Places the car at the start of the track, matching the animator's start value.
        carLayout.layout(viewLeft, layoutTop, viewLeft+layoutWidth, layoutBottom);
        carLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开始播放动画
     */
    public void playCar() {
        Log.i(TAG, "开始执行动画");
        // 如果在播放状态-->暂停，否则 -->开始
        if (!isPaused) {
            //暂停
            pauseAnim();
            // Receives the play time that pauseAnim just recorded.
            if (listener != null) {
                listener.showPauseMapInfo(currentPlayTime);
            }
        } else {
            //开始
            restartAnim();
        }
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        // Starts from the current position without touching isPaused or the map animators.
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
        Log.i(TAG, "暂停动画 1");
        // Does nothing when already paused or when no car animator exists; the map animators are
        // stopped only inside this guard.
        if (!isPaused){
            Log.i(TAG, "暂停动画 2");
            if (carAnimator != null) {
                Log.i(TAG, "暂停动画 3");
                // Read before cancel so the position survives; restartAnim seeks back to it.
                currentPlayTime = carAnimator.getCurrentPlayTime();
                carAnimator.cancel();
                if (pointAnimator != null)
                    pointAnimator.cancel();
                isPaused = true;
                if (listener != null)
                    listener.onAnimPause(currentPlayTime);
                if (objectAnimator != null)
                    objectAnimator.cancel();
            }
        }
    }

    /**
     * 重新开始动画
     */
    public void restartAnim() {
        // Each animator is started and then seeked, since start() begins from the beginning; with
        // currentPlayTime 0 playback restarts from zero.
        if (isPaused && carAnimator != null) {
            if (pointAnimator != null) {
                pointAnimator.start();
                pointAnimator.setCurrentPlayTime(currentPlayTime);
            }
            carAnimator.start();
            carAnimator.setCurrentPlayTime(currentPlayTime);
            isPaused = false;
            if (listener != null)
                listener.onAnimRestart();
            if (objectAnimator != null) {
                objectAnimator.start();
                objectAnimator.setCurrentPlayTime(currentPlayTime);
            }
            Logger.info(TAG, "已经设置成功的的执行动画时间：" + carAnimator.getDuration());
        }
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        // Unlike pauseAnim, this leaves currentPlayTime as it is, so a later playCar resumes from
        // the last recorded time.
        if (carAnimator != null) {
            carAnimator.cancel();
        }
        if (pointAnimator != null) {
            pointAnimator.cancel();
        }
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        isPaused = true;
        if (listener != null)
            listener.onAnimPause(0);
    }

    /**
     * 结束动画
     */
    public void onDestory() {
        if (carAnimator != null) {
            // end() jumps the car animator to its final value and runs its end callbacks; the map
            // animators are not touched here.
            carAnimator.end();
        }
    }

    /**
     * 初始化 触摸取消事件监听
     */
    private void initTouchListeners() {
        // Returning true for every event keeps the whole down, move and up sequence on the car
        // view.
        carLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 停止动画继续进行
                        Log.i(TAG, "触摸后停止动画继续进行");
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();

                        touchStartLeft = carLayout.getLeft();
                        touchStartTop = carLayout.getTop();
                        touchStartRight = carLayout.getRight();
                        touchStartBottom = carLayout.getBottom();
                        // Forcing the flag false makes pauseAnim cancel and record the play time
                        // even if playback was already paused.
                        isPaused = false;
                        pauseAnim();
                        if (listener != null) {
                        }
                        needSavePosition = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A move that would push the car past either end of the track is ignored,
                        // leaving the car at its last valid position.
                        if ((touchStartLeft + event.getRawX() - touchDownX)  < viewLeft) {
                            Log.i(TAG, "划出到最 左 边了，不要在动了  viewLeft："+viewLeft);
                            break;
                        }
                        if ((touchStartRight + event.getRawX() - touchDownX) > viewRight) {
                            Log.i(TAG, "划出到最 右 边了，不要在动了 viewRight："+viewRight);
                            break;
                        }

                        carLayout.layout((int) (touchStartLeft + event.getRawX() - touchDownX), touchStartTop,
                                (int) (touchStartRight + event.getRawX() - touchDownX), touchStartBottom);

                        // Offset of the car's left edge from the track start, clamped to
                        // 0..slideRange. Example: start left 200, finger moved +100, viewLeft 0,
                        // slideRange 900 gives 300 and fraction 1/3.
                        float dis =   touchStartLeft + event.getRawX() - touchDownX -viewLeft;
                        float distance = dis < 0 ? 0 : dis;
                        distance = distance > slideRange ? slideRange :distance;
                        float fraction = distance / slideRange;

                        MyStrokePoint point = getFractionMapPoint(fraction);
                        // Only previews the marker; the play time is not updated until ACTION_UP.
                        listener.moveMapIcon(point, (int)point.getX(), (int)point.getY(),
                                (int)(point.getX()+mapWidth), (int)(point.getY()+mapHeight));
                        break;
                    case MotionEvent.ACTION_UP:
                        float distance1 = touchStartLeft + event.getRawX() - touchDownX -viewLeft;
                        Log.i(TAG, "滑块距离左边屏幕的距离是多少："+distance1);

                        distance1 = distance1 < 0 ? 0 : distance1;
                        distance1 = distance1 > slideRange ? slideRange :distance1;
                        Log.i(TAG, "滑块距离左边屏幕的距离是多少："+distance1);
                        Log.i(TAG, "可以滑动的总长度："+slideRange);
                        float fraction1 = distance1 / slideRange;
                        // Same clamped fraction as in ACTION_MOVE, now scaled to animator time.
                        currentPlayTime = (long) (duration * fraction1);
                        Log.i(TAG, "滑动定义的时间段："+currentPlayTime);
                        // Maps the fraction onto the recorded time span. Example: startTime 1000,
                        // endTime 4000, fraction 1/3 gives 1000 + 1000 = 2000.
                        long minRange = (long) (fraction1 * (endTime - startTime));
                        mapTime = minRange + startTime;
                        if (listener != null) {
                            try {
                                if (pointAnimator != null) {
                                    // Seeking fires an update while needSavePosition is still
                                    // true, so the release position is saved; the animator is then
                                    // cancelled so the marker stays put.
                                    pointAnimator.setCurrentPlayTime(currentPlayTime <= 0 ? 0 : currentPlayTime);
                                    pointAnimator.start();
                                    needSavePosition = false;
                                    pointAnimator.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listener.showMapInfo(mapTime);
                        }
                        break;
                }
                return true;
            }
        });

        // Consuming every touch on the menu keeps those events from reaching the views beneath it.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "点击了菜单布局的 OnTouch 事件  ");
                // 返回 true，菜单布局自己消费触摸事件
                return true;
            }
        });
    }


    /**
     * 获取路径上的点（传入点在路径的快照）
     *
     * @param fraction
     * @return
     */
    public MyStrokePoint getFractionMapPoint(float fraction) {
        // 当前点相对于开始点的位置
        float nowLocationLength = totalLength * fraction;
        // Stays null when no segment's range contains the length, such as with fewer than two
        // points.
        MyStrokePoint myStrokePoint = null;
        // Segment i runs from point i-1 to point i; the first segment whose Sl..El range contains
        // the length wins.
        for(int i = 1; i < points.size(); i ++) {
            if (nowLocationLength > points.get(i).getEl()) {
                //当前点不在区间内
                continue;
            } else {
                if (!(nowLocationLength >= points.get(i).getSl())) {
                    //当前点不在区间内
                    continue;
                } else {
                    // Example: length 150 in a segment with Sl 100 and L 100 gives percent 0.5;
                    // between (0,0) and (40,20) that yields (20,10).
                    float percent = (nowLocationLength - points.get(i).getSl()) / (points.get(i).getL());
                    float x = percent * (points.get(i).getX() - points.get(i - 1).getX()) + points.get(i - 1).getX();
                    float y = percent * (points.get(i).getY() - points.get(i - 1).getY()) + points.get(i - 1).getY();
                    myStrokePoint = new MyStrokePoint(x, y);
                    // Takes Msl from the segment's end point.
                    myStrokePoint.setMsl(points.get(i).getMsl());
                    break;
                }
            }
        }
        return myStrokePoint;
    }

    /**
     * 点的值预估类（这个是通过 回调 使用 上面的 getFractionMapPoint 方法）
     */
    public class PointEvaluator1 implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Ignores start and end values; the point comes from the route lookup for this
            // fraction.
            MyStrokePoint point = getFractionMapPoint(fraction);
            return point;
        }
    }

    /**
     * 点的值预估类
     */
    public class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            MyStrokePoint pointx = (MyStrokePoint) startValue;
            MyStrokePoint pointy = (MyStrokePoint) endValue;

            // Straight-line interpolation: from (0,0) to (900,0) at fraction 0.25 gives (225,0).
            float x = pointx.getX() + fraction * (pointy.getX() - pointx.getX());
            float y = pointx.getY() + fraction * (pointy.getY() - pointx.getY());

            return new MyStrokePoint(x, y);
        }
    }

}
