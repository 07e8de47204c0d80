/*
 * Plays back a recorded trip as two linked animations: a slider icon (carLayout) moving at
 * constant speed across a track view, and a map icon moving along a polyline of route points by
 * distance. Both animators get the same duration and are seeked to the same shared play time
 * (pausePlayTime), so slider progress and map progress stay in step. setCarAnim and setMapAnim
 * must run before setAnimDuration, playCar or restartAnim, because those use carAnimator and
 * mapAnimator. Dragging the slider pauses playback and turns the slider's position into a
 * fraction. That fraction gives a map position, an animation play time and a trip timestamp
 * between startTime and endTime.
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

import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.util.Logger;

import java.util.List;

/**
 * 记录出行的分段动画效果
 *
 */
public class MyStrokeFootAnim1 {
    /**
     * The log tag is the simple name of MyStrokeFootMapActivity2, so messages from here are logged
     * under that class's tag.
     */
    private static final String logTag = MyStrokeFootMapActivity2.class.getSimpleName();
    /**
     * Last value written by whichever animator's update listener ran most recently; the car and
     * map listeners both overwrite it.
     */
    private MyStrokePoint  currentPoint;

    public class PointEvaluator implements TypeEvaluator {
        // 实现TypeEvaluator接口，按比例计算起点到终点之间的位置
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            // Both values must be MyStrokePoint instances, otherwise the cast throws; linear
            // interpolation, e.g. start (100,0), end (500,0), fraction 0.25 gives (200,0).
            MyStrokePoint point1 = (MyStrokePoint)startValue;
            MyStrokePoint point2 = (MyStrokePoint)endValue;

            float x = point1.getX() + (point2.getX() - point1.getX()) * fraction;
            float y = point1.getY() + (point2.getY() - point1.getY()) * fraction;
            return new MyStrokePoint(x,y);

        }
    }

    /**
     * 返回地图上的经纬点
     * 速度 没有影响
     */
    public class PointEvaluator1 implements TypeEvaluator {
        // 实现TypeEvaluator接口，按比例取路线上的点
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // The start and end values (the integers 0 and 1 from setMapAnim) are ignored; the
            // position comes only from the fraction applied to the route in points and
            // totalLength.
            MyStrokePoint pointCurrent = getFractionMapPoint(fraction);
            return pointCurrent;
        }
    }

    /**
     * Maps a 0..1 fraction to a point on the route. Element i covers the stretch from point i-1 to
     * point i, with getSl/getEl as the lower and upper cumulative bounds and getL as its length.
     * Example: totalLength 300 and fraction 0.5 give 150; a segment with Sl 100, El 200, L 100
     * yields 0.5, the midpoint between points i-1 and i. The first matching segment wins where
     * bounds touch, and if none matches (for example fewer than two points) the result is (0,0).
     */
    public MyStrokePoint getFractionMapPoint(float fraction){
        float xf =0,yf =0;
        float currentLenth = totalLength * fraction;
        for (int i = 1; i < points.size(); i++) {
            if( currentLenth <= points.get(i).getEl()
                    && currentLenth >= points.get(i).getSl()){

                float lengthInThisLine = (currentLenth - points.get(i).getSl());
                float fractionInThisLine = lengthInThisLine / points.get(i).getL();
                xf= points.get(i-1).getX() + (points.get(i).getX() - points.get(i-1).getX()) * fractionInThisLine;
                yf= points.get(i-1).getY() + (points.get(i).getY() - points.get(i-1).getY()) * fractionInThisLine;
                break;
            }
        }
        MyStrokePoint pointCurrent = new MyStrokePoint(xf,yf);
        return pointCurrent;
    }
    /**
     * Route supplied by setMapAnim; read both during map playback and while dragging the slider.
     */
    List<MyStrokePoint1> points;
    //记录移动的时间
    private long mapPlayTime;
    //当前动画播放的时间
    private long pausePlayTime;
    private AnimListener listener ;
    private Context context;//上下文
    /**
     * Horizontal bounds of the track view, captured in setCarAnim; drags outside them are ignored.
     */
    int viewLeft,viewRight,viewWidth;//所站位置的左右范围
    int carLeft,carTop,carRight,carBottom;//移动图动状态
    private int carWidth,carHeight;//移动图标的自身固有宽高
    ValueAnimator carAnimator;//图片的移动的属性动画
    ValueAnimator mapAnimator;//地图上图片移动的属性动画
    int mapIconWidth,mapIconHeight;//地图图标的固有宽高
    //移动图标左右的最大移动距离
    private float maxSlideLength;
    private float totalLength;
    private  int iconLeft, iconTop, iconRight, iconBottom;
    /**
     * True while not playing; playCar pauses when false and resumes when true, and setCarAnim sets
     * it true.
     */
    private boolean stopped = false;
    private boolean ready = true;
    /**
     * Set on touch down so the next map-animator update records the icon's position through
     * saveIconLayout.
     */
    private boolean pendingLayout = false;
    View iconView;
    /**
     * 构造方法初始化相关控件，布局
     * @param context
     * @param menuLayout  点击不让图片动作了
     * @param iv_car_right 移动左边线列表单，不需要
     * @param carLayout
     * @param infoText
     */
    public MyStrokeFootAnim1(Context context, final LinearLayout menuLayout, View view,final ImageView iv_car_right, final LinearLayout carLayout, TextView infoText) {
        this.context = context;
        this.iconView=view;
        this.menuLayout = menuLayout;
        this.carLayout = carLayout;
        this.infoText = infoText;
        animatorSet = new AnimatorSet();
        setupTouchListeners();
    }

    AnimatorSet animatorSet;
    private LinearLayout menuLayout,carLayout;
    private TextView infoText;

    /**
     * 赋值（即更换） 被移动的view 动画效果
     * 地图上的车移动视图
     * @param carLayout2
     */
    public void setCarAnim(View view ,LinearLayout carLayout2){
        // Reads view positions, so it must run after layout has happened, otherwise every bound is
        // 0. A new animator replaces the old one and playback restarts from zero.
        pausePlayTime = 0;//重新更换
        this.carLayout = carLayout2;
        viewLeft = view.getLeft();//总路像左移动边
        viewRight = view.getRight();//总路线右边
        viewWidth = view.getWidth();//总路线宽度
        Log.i(logTag,"view 的位置 viewLeft："+viewLeft +" - viewRight:"+viewRight+"-width:"+viewWidth);
        carRight = carLayout.getRight();//移动图标的右边距离 相对于父容器
        carTop = carLayout.getTop();//移动图标的顶部距离 相对于父容器
        carLeft = carLayout.getLeft();//移动图标的左边距离 相对于父容器
        carBottom = carLayout.getBottom();//移动图标的底边距离 相对于父容器
        carWidth = carLayout.getWidth();//移动图标的自身的固有宽度（包含图标别为文字区域距离）
        carHeight = carLayout.getHeight();//移动图标的自身的固有高度
        //数值(px)实际移动的像素（过程移动图标两边距离差 ）
        maxSlideLength = viewRight - viewLeft - carWidth;
        //定义起始、结束点
        MyStrokePoint startPoint = new MyStrokePoint(viewLeft, 0);// 起始点
        MyStrokePoint endPoint = new MyStrokePoint(viewRight-carWidth, 0);// 结束点
        //1.构造ValueAnimator对象，调用ofObject方法开始动画
        carAnimator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        //2.监听动画执行过程中的状态
        carAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                // Only x is animated; the y of the evaluated point is ignored and the slider keeps
                // its original top and bottom.
                carLayout.layout((int)currentPoint.getX(), carTop, (int)(currentPoint.getX()+carWidth), carBottom);
            }
        });
        // Marks the new animation as not playing so the first playCar takes the restartAnim path.
        stopped=true;
        carAnimator.setInterpolator(new LinearInterpolator());
        //调用时间的监听时间（包含开始、暂停、停止、重新开始  等事件调用）
        carAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);//当动画被取消时调用。
                Log.i(logTag, "动画图片 状态： onAnimationCancel ");
                long nowCancelTime = carAnimator.getCurrentPlayTime();
                Log.i(logTag, "动画图片 状态： onAnimationCancel " + "  nowCancelTime:"+nowCancelTime
                        + "  -animation.getDuration():"+animation.getDuration() + "mCurrentPlayTime:"+pausePlayTime);
                // cancel() is followed by onAnimationEnd, and this flag lets that handler tell a
                // pause-triggered end apart from a real one.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                long nowTime = carAnimator.getCurrentPlayTime();
                Log.i(logTag, "动画图片 状态： onAnimationEnd " + "  nowTime:"+nowTime
                        + "  -animation.getDuration():"+animation.getDuration() + "mCurrentPlayTime:"+pausePlayTime);
                // Finished by reaching its duration: reports the end and rewinds the shared play
                // time to 0.
                if(nowTime >= animation.getDuration()){//播放自动停止
                    if (listener != null)
                        listener.onAnimEnd();
                    stopped = true;
                    pausePlayTime = 0;
                }
                // Also treats an end at play time 0 that did not follow a cancel as finished.
                if(!cancelled && nowTime == 0)
                {
                    if (listener != null)
                        listener.onAnimEnd();
                    stopped = true;
                    pausePlayTime = 0;
                }
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                //当动画暂停时调用。
                Log.i(logTag, "动画图片 状态： onAnimationPause ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                //当动画重放时调用。
                Log.i(logTag, "动画图片 状态： onAnimationRepeat ");
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                //当动画继续时调用。
                Log.i(logTag, "动画图片 状态： onAnimationResume ");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //在动画开始时调用。
                Log.i(logTag, "动画图片 状态： onAnimationStart ");
                // Cleared on every start so an earlier pause does not suppress the next end.
                cancelled = false;

            }

        });


    }

    /**
     * 赋值（即更换）动画效果 地图上的位置动画
     */
    public void setMapAnim(float totalLength, View mapIconView, List<MyStrokePoint1> points , final MapAnimListener mapListener){
        // Must be called before setAnimDuration, which sets the duration on mapAnimator as well;
        // mapListener must be non-null because every update calls it.
        this.totalLength = totalLength;
        this.points = points;
        mapIconWidth  = mapIconView.getWidth();
        mapIconHeight = mapIconView.getHeight();
        //设置动画
        //1.构造ValueAnimator对象，调用ofObject方法开始动画
        mapAnimator = ValueAnimator.ofObject(new PointEvaluator1(), 0, 1);
        //2.监听动画执行过程中的状态
        mapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPoint = (MyStrokePoint) animation.getAnimatedValue();
                // Reports the icon's bounds as top-left at the route point plus the icon's own
                // width and height.
                mapListener.onLayout((int)currentPoint.getX(), (int)currentPoint.getY(), (int)(currentPoint.getX() + mapIconWidth), (int)(currentPoint.getY() + mapIconHeight));
                // Consumes the request raised on touch down, saving only this one position.
                if(pendingLayout ){
                    pendingLayout = false;
                    saveIconLayout((int)currentPoint.getX(), (int)currentPoint.getY(), (int)(currentPoint.getX() + mapIconWidth), (int)(currentPoint.getY() + mapIconHeight));
                }
            }
        });
        mapAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * @param listener The listener to set.
     */
    public void setListener(AnimListener listener) {
        this.listener = listener;
    }


    /**
     * Stores the bounds that showMoveMapIcon later lays the icon out at.
     */
    private void saveIconLayout(int l, int t, int r, int b){
        iconLeft = l;
        iconTop = t;
        iconRight = r;
        iconBottom = b;
        Logger.debug(logTag,"手指滑动后保存的图片位置：l:" + l+"-t:"+t+"-r:"+r+"-b:"+b);
    }

    /**
     * The parameter shadows the iconView field; it is made visible if needed and placed at the
     * last saved bounds.
     */
    public void showMoveMapIcon(View iconView){
        if(iconView.getVisibility() != View.VISIBLE){
            iconView.setVisibility(View.VISIBLE);
        }
        iconView.layout(iconLeft, iconTop, iconRight, iconBottom);

    }

    private long startTime,endTime;
    /**
     * Trip time range used on drag release to turn the slider fraction into a timestamp for
     * showMapInfo.
     */
    public void setStartEndTime( long startTime, long endTime){
        this.startTime = startTime;
        this.endTime = endTime;
    }
    private float animDuration;
    /**
     * Both animators get the same duration, so one play time means the same progress in each. The
     * value is also kept for the release-time seek calculation.
     */
    public void setAnimDuration(long l) {
        carAnimator.setDuration(l);
        mapAnimator.setDuration(l);
        this.animDuration = l;
    }

    public void showCar(){
        // Puts the slider back at the left edge of the track without touching the animators.
        carLayout.layout(viewLeft, carTop, viewLeft+carWidth, carBottom);
        carLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 注意这里是属性动画 恢复才是重头再播放还是从原来的点播放（类推：11秒---3秒---5秒）
     */
    public void playCar(){

        Log.i(logTag,"开始执行动画");
        // Toggles playback: pauses and reports the paused time if playing, otherwise resumes from
        // pausePlayTime.
        if(!stopped ){
            pauseAnim();
            if(listener != null){
                listener.showPauseMapInfo(pausePlayTime);
            }
        }
        else{
            restartAnim();
        }
    }

    public void startAnim(){
        // Starts only the car animator from the beginning; the map animator is not started here.
        if (carAnimator != null){
            carAnimator.start();  //start() 仅限开始调用
        }

    }
    /**
     * 设置重置动画 调试
     */
    public void setReset(){
    }
    public void pauseAnim(){
        Log.i(logTag,"暂停动画 1");
        // The play time is read before cancel() so the pause position is kept; both animators are
        // cancelled rather than paused, and restartAnim later seeks back.
        if(!stopped){
            Log.i(logTag,"暂停动画 2");
            if(carAnimator != null){
                Log.i(logTag,"暂停动画 3");
                pausePlayTime = carAnimator.getCurrentPlayTime();
                carAnimator.cancel();//取消动画
                mapAnimator.cancel();
                stopped = true;
                if(listener != null){
                    listener.onAnimPause(pausePlayTime);
                }
            }
        }
    }
    public void restartAnim(){
        if(stopped && carAnimator != null){
            // Each animator is started first and then seeked, so playback resumes at the saved
            // time instead of zero, e.g. duration 11000 ms paused at 3000 ms resumes with 8000 ms
            // left.
            mapAnimator.start();
            mapAnimator.setCurrentPlayTime(pausePlayTime);

            carAnimator.start();
            carAnimator.setCurrentPlayTime(pausePlayTime);

            stopped = false;
            if(listener!=null){
                listener.onAnimRestart();
            }
            Logger.info(logTag, "已经设置成功的的执行动画时间："+carAnimator.getDuration());
        }
    }
    /**
     * 退出
     */
    public void stopAnim(){
        // Leaves pausePlayTime unchanged but reports 0 to the listener.
        if (carAnimator != null) {
            carAnimator.cancel();
        }
        if (mapAnimator != null) {
            mapAnimator.cancel();
        }
        stopped = true;
        if(listener != null){
            listener.onAnimPause(0);
        }
    }
    private boolean cancelled;
    /**
     * 退出
     */
    public void onDestory(){
        // end() moves the car animator to its final value; the map animator is not touched here.
        if (carAnimator != null)
            carAnimator.end();
    }

    private int dragStartLeft,dragStartRight,dragStartTop,dragStartBottom;
    private int touchDownX,touchDownY;
    /**
     * Callbacks from playback and dragging; moveMapIcon is called while dragging, showMapInfo on
     * release with a trip timestamp, showPauseMapInfo from playCar with the paused play time.
     */
    public interface AnimListener {
        public void onAnimEnd();// 动画结束
        public void onAnimPause(long time);//动画暂停
        public void onAnimRestart();//动画重新播放
        public void moveMapIcon(int left, int top, int right, int bottom);//移动地图上的图片
        public void heidMapIcon();//隐藏地图上的图片
        public void showMapInfo(long time);
        public void showPauseMapInfo(long time);
    }
    public interface MapAnimListener {
        public void onLayout(int x, int y, int z, int q);
        public void onMarkerInfo(long time, CLatLng latLng);
    }

    /**
     * 绑定触摸事件，事件都会被拦截
     * 第一个方法拦截car 图片
     * 第二个方法设置menuLayout 拦截触摸
     *
     *
     */
    private void setupTouchListeners() {

        // Returns true for every event, so the slider consumes the whole gesture.
        carLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://第一次按下

                        Log.i(logTag, "触摸后停止动画继续进行");

                        // Raw screen coordinates are used so the offset stays correct while the
                        // slider itself moves under the finger.
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();

                        dragStartLeft = carLayout.getLeft();
                        dragStartTop = carLayout.getTop();
                        dragStartRight = carLayout.getRight();
                        dragStartBottom = carLayout.getBottom();

                        // Forces the flag so that pauseAnim's guard passes and it cancels both
                        // animators whatever the playing state.
                        stopped=false;
						pauseAnim();
                        if (listener != null) {
                        }
                        // Lets the map animator's next update record the icon's position.
                        pendingLayout = true;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A move that would push either edge past the track is ignored, leaving
                        // the slider where it last was.
                        if((dragStartLeft + event.getRawX()-touchDownX) < viewLeft){
                            Log.i(logTag, "划出到最 左 边了，不要在动了  viewLeft："+viewLeft);
                        }else if((dragStartRight + event.getRawX()-touchDownX) > viewRight){
                            Log.i(logTag, "划出到最 右 边了，不要在动了 viewRight："+viewRight);
                        }else{
                            carLayout.layout(
                                    (int) (dragStartLeft + event.getRawX()
                                    - touchDownX),
                                    dragStartTop,
                                    (int) (dragStartRight + event.getRawX()
                                            - touchDownX),
                                    dragStartBottom);
                            //滑块可以拖动的距离
                            float carX = (dragStartLeft + event.getRawX()-touchDownX) - viewLeft;
                            // Clamping keeps the fraction within 0..1.
                            if(carX <0){
                                carX = 0;
                            }
                            //不超过滑块可以拖动的最大距离
                            if (carX > maxSlideLength) {
                                carX = maxSlideLength;
                            }
                            //move地图上的坐标
                            float fraction = carX /maxSlideLength;//所占百分比
                            // Example: viewLeft 50, maxSlideLength 900, slider started at 50 and
                            // dragged 450 px gives carX 450 and fraction 0.5, the route point at
                            // half of totalLength.
                            MyStrokePoint pointCurrent = getFractionMapPoint(fraction);
                            if(listener != null){
                                listener.moveMapIcon((int)pointCurrent.getX(), (int)pointCurrent.getY(),
                                        (int)(pointCurrent.getX() + mapIconWidth),
                                        (int)(pointCurrent.getY() + mapIconHeight));
                            }
                        }


                        break;
                    // Recomputes from the release point with the same clamping, since the last
                    // accepted move may differ.
                    case MotionEvent.ACTION_UP:
                        //显现出move起始坐标的真是值
                        float carX = (dragStartLeft + event.getRawX()-touchDownX) - viewLeft;
                        Log.i(logTag, "滑块距离左边屏幕的距离是多少："+carX);
                        if(carX <0){
                            carX = 0;
                        }
                        if (carX > maxSlideLength) {
                            carX = maxSlideLength;
                        }
                        Log.i(logTag, "滑块距离左边屏幕的距离是多少："+carX);
                        Log.i(logTag, "可以滑动的总长度："+maxSlideLength);
                        float totalSlideLength = maxSlideLength;//实际可以滑动的总的长度
                        //进行抬起后的最 终 动画执行
                        float fraction = carX / totalSlideLength;
                        //执行时间的百分比和对应点的移动及地图上的图标的移动
                        //图片移动的属性动画时间
                        pausePlayTime = (long) (animDuration * fraction);//节点时间百分比 * 总时间数
                        // Example: animDuration 10000 ms and fraction 0.5 give pausePlayTime 5000,
                        // so the next resume starts halfway.
                        Log.i(logTag, "滑动定义的时间段："+pausePlayTime);
                        //地图上的图标移动动画的节点时间
                        long mapTime = (long) (fraction * (endTime - startTime));
                        // Example: fraction 0.5, startTime 1000, endTime 5000 give mapTime 2000
                        // and mapPlayTime 3000.
                        mapPlayTime = mapTime + startTime;

                        if (listener != null) {
                            try {
                                // Seeking fires the update listener, which lays the map icon out
                                // at the released position and, with pendingLayout still set from
                                // touch down, saves it; the flag is then cleared and the animator
                                // cancelled so the icon does not keep moving.
                                if (mapAnimator != null) {
                                    mapAnimator.setCurrentPlayTime(pausePlayTime <=0 ? 0: pausePlayTime);
                                    mapAnimator.start();
                                    pendingLayout = false;
                                    mapAnimator.cancel();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            listener.showMapInfo(mapPlayTime);

                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });


        // Consumes every touch on the menu layout so touches there do nothing else.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //当按下肯定不启用任何的事件（使任何的点击事件无效）
                Log.i(logTag,"点击了菜单布局的 OnTouch 事件  ");

                return true;
            }
        });
    }



}
