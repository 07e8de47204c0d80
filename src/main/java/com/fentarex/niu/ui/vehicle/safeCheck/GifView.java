/*
 * Plays a GIF from a raw resource with Movie, scaled to fit inside the padding and centred.
 * setMovieResource() decodes the file and restarts playback. onDraw() picks the frame from the
 * time elapsed since the first draw and asks for another frame while playback is going on. The
 * loading flag chooses looping or a single play that ends on the last frame.
 */
package com.fentarex.niu.ui.vehicle.safeCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放 raw 资源中 GIF 图片的视图（用 {@link Movie} 解码）。
 * <p>
 * 设置了 loading 标志时 GIF 循环播放（加载中动画）；否则播放一遍后停在最后一帧。
 * GIF 按比例缩放到视图内并居中。
 */
public class GifView extends View {

    /**
     * Stays null until setMovieResource() is called; without it, onMeasure falls back to the
     * default and onDraw draws nothing.
     */
    private Movie movie;

    /** 开始播放的时间，0 表示尚未开始 */
    private long movieStart;

    /**
     * When true, playback loops; when false, it plays once and stops redrawing on the last frame.
     */
    private boolean loadingFlag;

    public GifView(Context context) {
        super(context);
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Movie 只能画在软件层上
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * @param loadingFlag true: 循环播放；false: 只播放一遍
     */
    public void setLoadingFlag(boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
        // Invalidating restarts the redraw loop. movieStart is not reset here, so turning looping
        // on after a single play continues from the time already elapsed, modulo the duration.
        invalidate();
    }

    /**
     * 设置要播放的 GIF，并从头开始播放
     *
     * @param rawResId raw 目录下的 GIF 资源
     */
    public void setMovieResource(int rawResId) {
        InputStream is = getResources().openRawResource(rawResId);
        movie = Movie.decodeStream(is);
        // Zero marks playback as not started, so the next onDraw takes its own time as the new
        // start.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The GIF's own size plus padding is the size the view asks for; resolveSize then keeps it
        // within the limits the parent sets.
        int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        boolean finished = false;
        int relTime;
        // A GIF with no duration always shows frame 0, and no further frames are requested.
        if (duration <= 0) {
            relTime = 0;
        } else if (loadingFlag) {
            // When looping, the time wraps around the duration. For example, with a duration of
            // 1000 ms and 2500 ms elapsed, relTime is 500.
            relTime = (int) ((now - movieStart) % duration);
        } else {
            long elapsed = now - movieStart;
            finished = elapsed >= duration;
            // A single play holds the last frame once it is over. For example, 1200 ms elapsed
            // with a duration of 1000 gives finished=true and relTime=999.
            relTime = finished ? duration - 1 : (int) elapsed;
        }
        movie.setTime(relTime);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio keeps the aspect ratio so the whole GIF fits inside. For example,
        // content of 300x200 and a 100x100 GIF give scale=min(3,2)=2; the GIF is drawn 200x200
        // with left equal to the left padding plus 50.
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        float left = getPaddingLeft() + (contentWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (contentHeight - movie.height() * scale) / 2f;

        // The translate and scale apply only between save() and restore(), so later drawing on
        // this canvas is not shifted or scaled.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        // The next frame is requested only while playback goes on and the view is VISIBLE; once a
        // single play ends, or the view is hidden, redrawing stops until something invalidates the
        // view again.
        if (!finished && duration > 0 && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
