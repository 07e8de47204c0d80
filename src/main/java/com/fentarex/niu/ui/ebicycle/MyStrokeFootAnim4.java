/*
 * Replays a recorded trip by sliding a car container along a horizontal track view while a map
 * marker follows the route, both driven by linear ValueAnimators that share one duration. Each
 * animator's fraction becomes a distance along the route (fraction × totalDistance), which is then
 * interpolated inside the matching segment: screen points give the map layout bounds passed to
 * onLayout, and latitude/longitude points give the marker info passed to onMarkerInfo. Dragging
 * the car pauses both animators, and releasing it turns the drop position into a fraction, from
 * which the resume time and a map time between startTime and endTime are derived. setCarAnim,
 * setMapAnim and setMapLocations must run before setAnimDuration and playback, because the car
 * update listener calls mapListener and the duration is only applied to animators that already
 * exist. The paused flag and playTime are shared by pause, restart and the touch handler.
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

public class MyStrokeFootAnim4 {
    private static final String logTag = MyStrokeFootMapActivity4.class.getSimpleName();

    private Context context;
    /**
     * startTime and endTime bound the map time range that a drag position is scaled into;
     * currentMapTime is the result computed on release.
     */
    private long startTime;
    private long endTime;
    private long currentMapTime;
    /**
     * Position in milliseconds within the animators, saved on pause or drag release and sought to
     * on restart.
     */
    private long playTime;
    private MapAnimListener mapListener;
    private AnimListener listener;
    private LinearLayout menuLayout;
    private LinearLayout carLayout;
    View markerView;

    /**
     * Set by onAnimationCancel and cleared by onAnimationStart, so onAnimationEnd can tell an end
     * caused by cancel() from a natural finish.
     */
    private boolean cancelled;
    private boolean paused = false;
    private boolean pendingStart = true;

    private double totalDistance;

    /**
     * Pixels the car container can travel, i.e. track width minus container width; drag distances
     * are divided by it to get a fraction.
     */
    private float slideLength;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; drag offsets are measured from them.
     */
    private int downX;
    private int downY;

    private MyStrokePoint currentPoint;
    private List<MyStrokePoint1> mapPoints;
    private List<MyStrokePoint2> locationPoints;

    /**
     * Car container bounds captured at ACTION_DOWN; each move adds the finger offset to these
     * rather than to the current bounds.
     */
    private int startLeft;
    private int startTop;
    private int startRight;
    private int startBottom;

    // 转化点的坐标
    private int iconLeft;
    /**
     * Captured from one map animator frame after a touch, and used later by showMoveMapIcon.
     */
    private int iconTop;
    private int iconRight;
    private int iconBottom;

    /**
     * Horizontal edges of the track view; the car may not be dragged past them.
     */
    int viewLeft;
    int viewRight;
    int viewWidth;

    /**
     * Snapshot of the car container bounds taken in setCarAnim, so animation frames keep its size
     * and vertical position.
     */
    int containerLeft;
    int containerTop;
    int containerRight;
    int containerBottom;
    int containerWidth;
    int containerHeight;

    int mapWidth;
    int mapHeight;

    ValueAnimator mapAnimator;
    ValueAnimator carAnimator;
    AnimatorSet animatorSet;
    private TextView infoView;
    /**
     * Raised at touch down so that the next map frame's bounds are saved through saveIconPosition,
     * then lowered again.
     */
    private boolean needsMapUpdate = false;
    private float animDuration;

    /**
     * The touch listeners are installed here, so menuLayout and carLayout must already be non-null
     * when constructing.
     */
    public MyStrokeFootAnim4(Context context, LinearLayout menuLayout, View markerView, ImageView iconView, LinearLayout carLayout,
            TextView infoView) {
        this.context = context;
        this.markerView = markerView;
        this.menuLayout = menuLayout;
        this.carLayout = carLayout;
        this.infoView = infoView;

        animatorSet = new AnimatorSet();

        setupTouchListeners();

    }

    // 给汽车视图添加动画
    public void setCarAnim(final View view, final LinearLayout carLayout) {
        // The geometry read below is only meaningful after layout, because a view reports zero
        // bounds before it is laid out.
        playTime = 0;
        // car 图片就是汽车的 父容器
        this.carLayout = carLayout;
        viewLeft = view.getLeft();
        viewRight = view.getRight();
        viewWidth = view.getWidth();

        Log.i(logTag, "view 的位置 viewLeft：" + viewLeft + " - viewRight:" + viewRight + "-width:" + viewWidth);

        containerRight = this.carLayout.getRight();
        containerTop = this.carLayout.getTop();
        containerLeft = this.carLayout.getLeft();
        containerBottom = this.carLayout.getBottom();
        containerWidth = this.carLayout.getWidth();

        containerHeight = this.carLayout.getHeight();

        // 滑动长度
        slideLength = viewRight - viewLeft - containerWidth;

        MyStrokePoint startPoint = new MyStrokePoint(viewLeft, 0.0F);
        // End x is viewRight - containerWidth, so the container's right edge stops at the track's
        // right edge.
        MyStrokePoint endPoint = new MyStrokePoint(viewRight - containerWidth, 0.0F);

        // 动画移动的范围
        carAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();

                // Only x moves; the width and the top and bottom captured earlier are kept on
                // every frame.
                MyStrokeFootAnim4.this.carLayout.layout((int) currentPoint.getX(), containerTop, (int) (currentPoint.getX() + containerWidth), containerBottom);

                // 返回指定运行状态的时间比例。
                float animatedFraction = animation.getAnimatedFraction();
                // 根据比例来获取地图坐标
                MyStrokePoint2 location = getFractionMapLocation(animatedFraction);
                // mapListener comes from setMapLocations; the location may be null when the
                // distance lies outside every segment.
                mapListener.onMarkerInfo(location);
            }
        });
        // Starts out paused so that the first playCar goes through restartAnim and begins from
        // playTime 0.
        paused = true;
        carAnimator.setInterpolator(new LinearInterpolator());

        // 动画运行的状态监听
        carAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                Log.i(logTag, "动画图片 状态： onAnimationCancel ");

                // ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd, so the
                // flag is already set when the end callback below runs.
                long nowCancelTime = carAnimator.getCurrentPlayTime();

                Log.i(logTag, "动画图片 状态： onAnimationCancel   nowCancelTime:" + nowCancelTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:"
                        + playTime);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                long nowTime = carAnimator.getCurrentPlayTime();// 获取动画当前的播放时间

                Log.i(logTag, "动画图片 状态： onAnimationEnd   nowTime:" + nowTime + "  -animation.getDuration():" + animation.getDuration() + "mCurrentPlayTime:" + playTime);

                // A natural finish reaches the full duration; resetting playTime makes the next
                // playCar replay from the start. After pauseAnim's cancel, the play time is
                // normally below the duration, so the saved playTime is kept.
                if (nowTime >= animation.getDuration()) {
                    if (null != listener) {
                        listener.onAnimEnd();
                    }
                    paused = true;
                    playTime = 0;
                }

                if (!cancelled) {
                    if (nowTime == 0) {
                        if (null != listener) {
                            listener.onAnimEnd();
                        }
                        paused = true;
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
                cancelled = false;
            }
        });

    }

    /**
     * The map animator's start and end values (0, 1) are ignored by PointEvaluator1, which derives
     * each frame from the fraction, mapPoints and totalDistance. setMapLocations writes the same
     * totalDistance field, so whichever is called last wins for both evaluators.
     */
    public void setMapAnim(double totalDistance, View view, List<MyStrokePoint1> mapPoints, final MapAnimListener listener) {
        this.totalDistance = totalDistance;
        this.mapPoints = mapPoints;

        mapWidth = view.getWidth();
        mapHeight = view.getHeight();

        mapAnimator = ValueAnimator.ofObject(new PointEvaluator1(), 0, 1);
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                // The interpolated route point becomes the top-left corner of bounds the size of
                // the map view.
                listener.onLayout((int) currentPoint.getX(), (int) currentPoint.getY(), (int) (currentPoint.getX() + mapWidth), (int) (currentPoint.getY() + mapHeight));

                if (needsMapUpdate) {
                    needsMapUpdate = false;
                    saveIconPosition((int) currentPoint.getX(), (int) currentPoint.getY(), (int) (currentPoint.getX() + mapWidth), (int) (currentPoint.getY() + mapHeight));
                }
            }
        });

        mapAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Supplies the latitude/longitude segments and the listener that the car animator reports to
     * on every frame.
     */
    public void setMapLocations(double totalDistance, List<MyStrokePoint2> locationPoints, MapAnimListener listener) {
        this.locationPoints = locationPoints;
        this.mapListener = listener;
        this.totalDistance = totalDistance;
    }

    public void setListener(AnimListener listener) {
        this.listener = listener;
    }

    /**
     * 保存移动后的地图图标的位置
     */
    private void saveIconPosition(int l, int t, int r, int b) {
        iconLeft = l;
        iconTop = t;
        iconRight = r;
        iconBottom = b;
        Logger.debug(logTag, "手指滑动后保存的图片位置：l:" + iconLeft + "-t:" + iconTop + "-r:" + iconRight + "-b:" + iconBottom);
    }

    /**
     * 展示移动后地图位置的上的图标
     */
    public void showMoveMapIcon(View iconView) {
        if (iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(View.VISIBLE);
        }

        iconView.layout(iconLeft, iconTop, iconRight, iconBottom);
    }

    /**
     * 设置动画播放的开始时间和结束时间
     */
    public void setStartEndTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 设置动画播放的时长
     */
    public void setAnimDuration(long animDuration) {
        if (null != carAnimator) {
            carAnimator.setDuration(animDuration);
        }

        if (null != mapAnimator) {
            mapAnimator.setDuration(animDuration);
        }

        this.animDuration = animDuration;
    }

    /**
     * 展示汽车在视图的最左边的位置
     */
    public void showCar() {
        carLayout.layout(viewLeft, containerTop, viewLeft + containerWidth, containerBottom);
        carLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 执行汽车动画 开始 暂停 动画
     */
    public void playCar() {
        Log.i(logTag, "开始执行动画");
        if (!paused) {
            pauseAnim();
            if (null != listener) {
                listener.showPauseMapInfo(playTime);
            }
        } else {
            restartAnim();
        }
    }

    /**
     * Starts only the car animator, from its beginning, without touching paused or the map
     * animator.
     */
    public void startAnim() {
        if (null != carAnimator) {
            carAnimator.start();
        }
    }

    public void setReset() {
    }

    /**
     * 暂停动画
     */
    public void pauseAnim() {
        Log.i(logTag, "暂停动画 1");
        if (!paused) {
            Log.i(logTag, "暂停动画 2");

            if (null != carAnimator) {
                Log.i(logTag, "暂停动画 3");
                playTime = carAnimator.getCurrentPlayTime();
                carAnimator.cancel();
                if (null != mapAnimator) {
                    mapAnimator.cancel();
                }
                paused = true;

                if (null != listener) {
                    listener.onAnimPause(playTime);
                }
            }
        }
    }

    /**
     * 重新启动动画
     */
    public void restartAnim() {
        if (paused && null != carAnimator) {
            if (null != mapAnimator) {
                mapAnimator.start();
                mapAnimator.setCurrentPlayTime(playTime);
            }

            carAnimator.start();
            carAnimator.setCurrentPlayTime(playTime);
            paused = false;

            if (null != listener) {
                listener.onAnimRestart();
            }

            Logger.info(logTag, "已经设置成功的的执行动画时间：" + carAnimator.getDuration());
        }
    }

    /**
     * Cancels both animators and marks playback paused; the listener is told play time 0.
     */
    public void stopAnim() {
        if (null != carAnimator) {
            carAnimator.cancel();
        }
        if (null != mapAnimator) {
            mapAnimator.cancel();
        }

        paused = true;
        if (null != listener)
            listener.onAnimPause(0);
    }

    /**
     * end() moves each animator to its final value and fires its end callbacks, so
     * listener.onAnimEnd may be called from here.
     */
    public void onDestory() {
        if (null != carAnimator) {
            carAnimator.end();
        }
        if (null != mapAnimator) {
            mapAnimator.end();
        }
    }

    private void setupTouchListeners() {
        // 汽车图片的触摸事件
        carLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(logTag, "触摸后停止动画继续进行");
                    // 按下的X
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    // 获取父容器的坐标
                    startLeft = carLayout.getLeft();
                    startTop = carLayout.getTop();
                    startRight = carLayout.getRight();
                    startBottom = carLayout.getBottom();

                    // Clearing paused first forces pauseAnim through its body even when already
                    // paused, so both animators are cancelled and playTime is re-read.
                    paused = false;
                    pauseAnim();

                    if (null != listener) {
                    }
                    needsMapUpdate = true;

                    break;

                case MotionEvent.ACTION_MOVE:

                    // A move that would push either edge past the track is ignored entirely, so
                    // the car stays at its last drawn position rather than being clamped to the
                    // edge.
                    if (startLeft + event.getRawX() - downX < viewLeft) {
                        // 汽车图片 到 最左边
                        Log.i(logTag, "划出到最 左 边了，不要在动了  viewLeft：" + viewLeft);
                    } else if (startRight + event.getRawX() - downX > viewRight) {
                        Log.i(logTag, "划出到最 右 边了，不要在动了 viewRight：" + viewRight);

                    } else {
                        // 保存的是 父容器的坐标
                        // 滑动父容器 起始位置
                        carLayout.layout((int) (startLeft + event.getRawX() - downX), startTop, (int) (startRight + event.getRawX() - downX), startBottom);
                        // 滑出到最左位置 到 手指按下去的位置 之间的距离
                        float distanceX1 = startLeft + event.getRawX() - downX - viewLeft;
                        float fraction;
                        if (distanceX1 < 0) {
                            distanceX1 = 0;
                        }
                        if (distanceX1 > slideLength) {
                            distanceX1 = slideLength;
                        }

                        fraction = distanceX1 / slideLength;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // 获取移动的距离
                    float distanceX = startLeft + event.getRawX() - downX - viewLeft;
                    Log.i(logTag, "滑块距离左边屏幕的距离是多少：" + distanceX);
                    if (distanceX < 0) {
                        distanceX = 0;
                    }

                    if (distanceX > slideLength) {
                        distanceX = slideLength;
                    }

                    Log.i(logTag, "滑块距离左边屏幕的距离是多少：" + distanceX);
                    Log.i(logTag, "可以滑动的总长度：" + slideLength);

                    // 算出滑动的 分数
                    float fraction1 = distanceX / slideLength;

                    playTime = (long) (animDuration * fraction1);
                    Log.i(logTag, "滑动定义的时间段：" + playTime);
                    // 时间段长 * 滑动的 分数 + 开始时间
                    long currentLong = (long) (fraction1 * (endTime - startTime));
                    currentMapTime = startTime + currentLong;

                    if (null != listener) {
                        try {
                            // Seeking an idle animator fires an update while needsMapUpdate is
                            // still true, so onLayout and saveIconPosition receive the dropped
                            // position; start and cancel then leave the map animator stopped. The
                            // car animator is not sought here, and the next restartAnim resumes
                            // from playTime.
                            if (null != mapAnimator) {
                                mapAnimator.setCurrentPlayTime(playTime <= 0 ? 0 : playTime);
                                mapAnimator.start();

                                needsMapUpdate = false;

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

        // 菜单布局的触摸事件
        menuLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(logTag, "点击了菜单布局的 OnTouch 事件  ");
                return true;
            }
        });
    }

    // 屏幕中的 点坐标
    public class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            MyStrokePoint start = (MyStrokePoint) startValue;
            MyStrokePoint end = (MyStrokePoint) endValue;

            float x = start.getX() + fraction * (end.getX() - start.getX());
            float y = start.getY() + fraction * (end.getY() - start.getY());

            MyStrokePoint point = new MyStrokePoint(x, y);
            return point;
        }

    }

    /**
     * Ignores its start and end values and maps the fraction onto the route through
     * getFractionMapPoint.
     */
    public class PointEvaluator1 implements TypeEvaluator {

        // float fraction 动画完成度
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            MyStrokePoint point = getFractionMapPoint(fraction);

            return point;
        }

    }

    /**
     * 根据百分比计算当前的点坐标
     */
    public MyStrokePoint getFractionMapPoint(float fraction) {
        // 移动 动画的 总距离 * 动画百分比 = 当前移动的总距离
        double distance = fraction * totalDistance;
        // Entry i describes the segment from point i-1 to point i: getSl and getEl bound its
        // cumulative distance and getL is its length. Example: totalDistance 1000 and fraction 0.3
        // give 300; a segment with sl 200, el 400 and L 200 gives 0.5, which is the midpoint
        // between the two points. Because the bounds are inclusive, a shared boundary matches the
        // earlier segment. The result is null when no segment matches, including when there are
        // fewer than two points.
        for (int i = 1; i < mapPoints.size(); i++) {
            if (distance <= mapPoints.get(i).getEl() && distance >= mapPoints.get(i).getSl()) {
                // ( 当前移动的总距离 - 起始点 到 各点的总距离 ) / (起始点 到 终点 的 距离)
                double fraction1 = (distance - mapPoints.get(i).getSl()) / mapPoints.get(i).getL();
                double x = mapPoints.get(i - 1).getX() + fraction1 * (mapPoints.get(i).getX() - mapPoints.get(i - 1).getX());
                double y = mapPoints.get(i - 1).getY() + fraction1 * (mapPoints.get(i).getY() - mapPoints.get(i - 1).getY());
                return new MyStrokePoint((float) x, (float) y);
            }
        }
        return null;
    }

    /**
     * 根据百分比获取 当前的 经纬度和地址
     */
    public MyStrokePoint2 getFractionMapLocation(float fraction) {
        // 移动 动画的 总距离 * 动画百分比 = 当前移动的总距离
        double distance = fraction * totalDistance;
        int i;
        // Same segment lookup as getFractionMapPoint, but here it interpolates latitude and
        // longitude instead of screen coordinates.
        for (i = 1; i < locationPoints.size(); i++) {
            if (distance <= locationPoints.get(i).getEl() && distance >= locationPoints.get(i).getSl()) {
                break;
            }
        }

        if (i >= locationPoints.size()) {
            return null;
        }

        // ( 当前移动的总距离 - 起始点 到 各点的总距离 ) / (起始点 到 终点 的 距离)
        double fraction1 = (distance - locationPoints.get(i).getSl()) / locationPoints.get(i).getL();
        // 纬度
        double x = locationPoints.get(i - 1).getLat() + fraction1 * (locationPoints.get(i).getLat() - locationPoints.get(i - 1).getLat());
        // 经度
        double y = locationPoints.get(i - 1).getLng() + fraction1 * (locationPoints.get(i).getLng() - locationPoints.get(i - 1).getLng());

        MyStrokePoint2 point = new MyStrokePoint2(x, y);
        // The address text is not interpolated; it is taken from the segment's end point.
        point.setLocation(locationPoints.get(i).getLocation());
        return point;
    }

    /**
     * Playback callbacks: onAnimPause and showPauseMapInfo receive a position in milliseconds,
     * while showMapInfo receives a time between startTime and endTime.
     */
    public interface AnimListener {

        void onAnimEnd();

        void onAnimPause(long playTime);

        void onAnimRestart();

        void showMapInfo(long mapTime);

        void showPauseMapInfo(long playTime);

        /**
         * 移动地图图标
         */
        void moveMapIcon(int l, int t, int r, int b);

        void heidMapIcon();
    }

    /**
     * onLayout receives map bounds on each map frame, and onMarkerInfo receives a possibly null
     * location on each car frame.
     */
    public interface MapAnimListener {
        void onLayout(int l, int t, int r, int b);

        /**
         * 地址信息
         */
        void onMarkerInfo(MyStrokePoint2 location);
    }
}
