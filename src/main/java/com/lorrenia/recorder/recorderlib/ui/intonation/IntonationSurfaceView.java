/*
 * A SurfaceView that paints a scrolling pitch-guide strip on its own render thread: note blocks
 * slide right to left past a fixed vertical line at one sixth of the width, while a cursor moves
 * up and down to show the sung pitch. The surface callbacks start and stop a thread that, about
 * every 15 ms, advances a playback clock built on SystemClock.elapsedRealtime and then draws the
 * background, the line, the blocks and, outside chorus mode, the cursor and pitch bars. Callers
 * load blocks with setIntonationData, drive the clock with startPlayback, seekTo, pausePlayback
 * and stopPlayback, and push sung pitch through onPitchDetected. onPitchDetected smooths the
 * samples and picks a target cents value, and a ValueAnimator moves currentCents toward it. The
 * render thread reads that value under centsLock to place the cursor, and the clock fields are
 * guarded by positionLock.
 */
package com.lorrenia.recorder.recorderlib.ui.intonation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 音准控制视图,根据当前音频播放的位置,在固定位置显示音符条,后期根据采集的数据在当前位置显示对应的游标位置
 *
 */
public class IntonationSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final String TAG = IntonationSurfaceView.class.getSimpleName();

    /**
     * 控件的宽
     */
    private int viewWidth;

    /**
     * 控件的高
     */
    private int viewHeight;
    private RectF viewRect = new RectF();

    private SurfaceHolder holder;

    /**
     * Set true only in surfaceCreated and false in surfaceDestroyed; startThread and drawFrame
     * check it, so no thread is started and no frame is drawn without a surface.
     */
    private boolean surfaceReady;

    private Paint linePaint;
    private Paint gradientPaint;
    private Paint backgroundPaint;
    /**
     * The three gradients are built in onSizeChanged and stay null until the first size change;
     * currentGradient is the one drawn over the left sixth of the strip.
     */
    private Shader redGradient;
    private Shader blueGradient;
    private Shader greenGradient;
    private Shader currentGradient;
    /**
     * A 2-pixel-wide vertical line at one sixth of the width, where blocks become current and
     * where the cursor and pitch bars are drawn.
     */
    private RectF cursorRect;
    private RectF fullRect;
    private RectF gradientRect;

    private Bitmap indicatorBitmap;
    private Cursor2 cursor;
    private PitchBarRenderer renderer;

    /**
     * 当前播放器的模式,决定音准条与游标的颜色
     */
    private int playerMode = 1;
    // 播放器的进度
    private long playbackPosition;
    // 根据当前点击的start按钮时的 SystemClock.elapsedRealtime 获取位置的基础
    private long baseTime;
    //跳转位置同步锁
    private final Object positionLock = new Object();

    /**
     * Loop flag for run; volatile because stopThread and surfaceCreated clear it from another
     * thread.
     */
    private volatile boolean drawing;
    // 绘制的线程
    private Thread drawThread;
    // 播放器的状态
    private volatile int playState;

    /**
     * Null until setIntonationData gets data; drawBlocks stops at the first block that has not yet
     * entered, so the list is expected in ascending enter-time order.
     */
    private List<IntonationBlock> blocks;

    //合唱的音准条
    private List<IntonationBlock> secondaryBlocks;
    private IntonationBlock currentBlock;

    private IntonationData intonationData;

    // 控件展示的跨度
    private int spanPx = ResourceUtils.dpToPx(80);
    // 游标图片的高度
    private int indicatorHeight = 0;
    // 每帧的间隔(毫秒)
    private final int frameIntervalMs = 15;
    // 最大采样的个数
    private final int maxSamples = 60;

    /**
     * -1 means no data yet; onPitchDetected ignores samples until setIntonationData sets a valid
     * range.
     */
    private int rangeMin = -1;
    private int rangeMax;
    //音准条当前滚动的偏移量
    private int scrollStep;

    // 当前采样的音高
    private AtomicInteger currentCents = new AtomicInteger();
    private final Object centsLock = new Object();
    private int targetCents;
    /**
     * Cents per millisecond; animateToTarget divides the distance by it to get the animation
     * duration.
     */
    private float animSpeed;
    private ValueAnimator animator;

    /**
     * True for right-to-left layouts; drawFrame then flips the canvas horizontally, so blocks
     * scroll the other way.
     */
    private boolean mirrored = false;
    /**
     * inGap means the cursor is being sent to 0 between notes; correcting means it is being sent
     * to just beside a neighbouring note's pitch. Each is cleared when its animation ends or is
     * cancelled.
     */
    private boolean inGap = false;
    private boolean correcting = false;
    private int blockMode = IntonationBlock.STYLE_RED;
    /**
     * 镂空背景的标识
     */
    private volatile boolean transparentBg = true;

    /**
     * 当前的模式,0:跟唱模式, 1:合唱模式
     */
    private int mode = 0;

    /**
     * In chorus mode, decides whether the current block takes the player's colour and pulls the
     * cursor to its cents.
     */
    private boolean needCorrectNote = true;

    // 音准采样的平滑处理状态
    int pulseCount = 0;
    boolean followMode = false;
    boolean pendingCorrect = false;

    public IntonationSurfaceView(Context context) {
        this(context, null);
    }

    public IntonationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        // On-top z-order plus a translucent format let the cleared pixels of drawBackground show
        // what lies beneath the view.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // The buffer stays at screen width by 80 dp whatever the layout size, and the system
        // scales it to the view's bounds.
        holder.setFixedSize(ScreenUtils.getScreenWidth(), ResourceUtils.dpToPx(80));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        linePaint = new Paint();
        gradientPaint = new Paint();
        backgroundPaint = new Paint();

        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setDither(true);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(0x66000000);

        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setFilterBitmap(true);
        gradientPaint.setDither(true);

        cursorRect = new RectF();
        fullRect = new RectF();
        gradientRect = new RectF();

        renderer = new PitchBarRenderer();
        cursor = new Cursor2();

        loadIndicator();
        mirrored = ResourceUtils.isRtl();
    }

    private void loadIndicator() {
        // indicatorHeight is read at once, and updateCursor uses it to centre the cursor image on
        // the computed pitch offset.
        indicatorBitmap = loadBitmap(R.drawable.recorderlib_intonation_indicator);
        indicatorHeight = indicatorBitmap.getHeight();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (drawThread != null) {
            //Do not have other place set surface ready except here.
            //So, If this dispatched to here, then the previous render
            //thread should already exited. So we could simply wait the
            //prev thread and start
            drawing = false;
            try {
                drawThread.join(1000);
            } catch (InterruptedException e) {

            }
        }
        // Must be set before startThread, which creates a thread only when the surface is ready.
        surfaceReady = true;
        startThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread is stopped and joined before surfaceReady is cleared, so no lockCanvas call
        // is left running on a surface that is going away.
        stopThread();
        surfaceReady = false;
    }


    /**
     * Guarded by surfaceReady and a null thread, so repeated calls start at most one render
     * thread.
     */
    private void startThread() {
        if (surfaceReady && drawThread == null) {
            drawThread = new Thread(this);
            drawing = true;
            drawThread.start();
        }
    }


    /**
     * Joins again after each interruption; join(1000) can also return on timeout, and drawThread
     * is nulled either way.
     */
    private void stopThread() {
        if (drawThread == null)
            return;
        drawing = false;
        while (true) {
            try {
                drawThread.join(1000);
                break;
            } catch (InterruptedException e) {
            }
        }
        drawThread = null;
    }

    public void run() {
        // One 60-by-10 array per thread, reused for every frame's pitch bars instead of being
        // allocated per frame.
        final int[][] bars = new int[maxSamples][10];
        while (drawing) {
            final long startRender = System.currentTimeMillis();
            updatePosition();
            drawFrame(playbackPosition, bars);
            final long drawms = System.currentTimeMillis() - startRender;
            // Frames are paced to 15 ms: a 6 ms draw sleeps 9 ms, and a draw of 15 ms or more
            // starts the next frame at once.
            if (drawms < frameIntervalMs) {
                try {
                    Thread.sleep(frameIntervalMs - drawms);
                } catch (InterruptedException e) {

                }
            }
        }

    }

    private void drawFrame(long tms, int[][] bars) {
        if (!surfaceReady)
            return;
        Canvas canvas = null;
        try {
            // lockCanvas returns null when the surface cannot be drawn; exceptions are caught so
            // the loop keeps running, and the finally block posts any canvas that was locked.
            canvas = holder.lockCanvas();
            if (canvas == null)
                return;
            if (mirrored) {
                // Mirrors around the centre so the same coordinates work for right-to-left
                // layouts.
                canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
            }
            //执行绘制
            drawBackground(canvas);
            drawCursorLine(canvas);
            drawBlocks(canvas, tms);
            // Chorus mode (1) shows only the blocks, with no cursor or pitch bars.
            if (mode != 1) {
                drawCursor(canvas);
                drawPitchBars(canvas, bars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawCursorLine(Canvas canvas) {
        // Colour and style are reset each frame because the same linePaint is also handed to every
        // block's draw call.
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(cursorRect, linePaint);
    }

    private void drawPitchBars(Canvas canvas, int[][] bars) {
        renderer.drawingBars = true;
        for (int[] b : bars) {
            // Each row is drawn at the cursor line (width / 6), level with the cursor's vertical
            // centre, with half the width passed as the last argument.
            renderer.draw(canvas, viewWidth / 6, cursor.getPositionY() + cursor.getHeight() / 2, b, viewWidth / 2);
        }
        renderer.drawingBars = false;
    }

    /**
     * Block times are in seconds and tms is in milliseconds, hence the factor of 1000.
     */
    private void drawBlocks(Canvas canvas, long tms) {
        if (playState != 1 && playState != 2)
            return;
        int cursorCents;
        synchronized (centsLock) {
            cursorCents = currentCents.get();
        }
        currentBlock = null;
        for (IntonationBlock block : blocks) {
            boolean reachForTime = tms >= block.getEnterTime() * 1000;
            if (!reachForTime) {
                break;
            }
            // A block is dropped once it has had time to cross the whole width after ending: with
            // a width of 1080 and a spanPx of 240, that is 4.5 s past enter time plus duration.
            boolean pastForTime = tms > (block.getEnterTime() + block.getDuration() + 1.0 * viewWidth / spanPx) * 1000;
            if (pastForTime) {
                continue;
            }
            //先加上偏移量，再处理色彩
            block.setOffsetX(viewWidth - (int) (1.0d * spanPx * ((0.001d * tms) - block.getEnterTime())));
            // The current block is the one whose start-to-end window holds tms; it is coloured by
            // the player's style or its default, depending on the mode and flags.
            if (tms >= block.getStartTime() * 1000 && tms < (block.getStartTime() + block.getDuration()) * 1000) {
                currentBlock = block;
                if (mode == 0) {
                    if (followMode) {
                        block.setPrimaryStyle(blockMode);
                        block.setSecondaryStyle(blockMode);
                        renderer.setColorMode(playerMode);
                        block.updateProgress(blockMode, tms);
                    } else {
                        renderer.setColorMode(0);
                        block.updateProgress(block.getDefaultPrimaryStyle(), tms);
                    }

                } else if (mode == 1) {
                    // In chorus mode with correction on, the cursor is also moved to the block's
                    // own pitch each frame.
                    if (needCorrectNote) {
                        block.setPrimaryStyle(blockMode);
                        block.setSecondaryStyle(blockMode);
                        renderer.setColorMode(playerMode);
                        block.updateProgress(blockMode, tms);
                        moveTo(block.getCents());
                    } else {
                        renderer.setColorMode(0);
                        block.updateProgress(block.getDefaultPrimaryStyle(), tms);
                    }
                }
            } else if (tms < block.getStartTime() * 1000) {
                block.setPrimaryStyle(block.getDefaultPrimaryStyle());
                block.setSecondaryStyle(block.getDefaultSecondaryStyle());
                block.resetProgress();
            } else {

                // A finished block keeps the player's colour if it already has it; otherwise it
                // goes back to its defaults.
                if (block.getPrimaryStyle() != blockMode) {
                    block.setPrimaryStyle(block.getDefaultPrimaryStyle());
                    block.setSecondaryStyle(block.getDefaultSecondaryStyle());
                }
            }
            block.draw(canvas, linePaint, getContext());
        }
        // With no block under the line, the renderer returns to colour mode 0.
        if (currentBlock == null) {
            renderer.setColorMode(0);
        }

        // Secondary blocks scroll with the same maths; with correction on, finished ones are
        // hidden, and every one drawn is in its default style with progress reset.
        if (mode == 1 && secondaryBlocks != null && !secondaryBlocks.isEmpty()) {
            for (IntonationBlock block : secondaryBlocks) {
                boolean reachForTime = tms >= block.getEnterTime() * 1000;
                if (!reachForTime) {
                    break;
                }
                boolean pastForTime = tms > (block.getEnterTime() + block.getDuration() + 1.0 * viewWidth / spanPx) * 1000;
                if (pastForTime) {
                    continue;
                }
                //先加上偏移量，再处理色彩
                block.setOffsetX(viewWidth - (int) (1.0d * spanPx * ((0.001d * tms) - block.getEnterTime())));
                if (tms > (block.getStartTime() + block.getDuration()) * 1000 && needCorrectNote) {
                    continue;
                }
                if (tms < block.getStartTime() * 1000) {
                    block.setPrimaryStyle(block.getDefaultPrimaryStyle());
                    block.setSecondaryStyle(block.getDefaultSecondaryStyle());
                    block.resetProgress();
                } else {
                    block.setPrimaryStyle(block.getDefaultPrimaryStyle());
                    block.setSecondaryStyle(block.getDefaultSecondaryStyle());
                    block.resetProgress();
                }
                block.draw(canvas, linePaint, getContext());
            }
        }

    }

    private void drawCursor(Canvas canvas) {
        cursor.draw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // PorterDuff CLEAR wipes the previous frame to fully transparent pixels, because
        // lockCanvas does not clear old content; otherwise the frame is filled black.
        if (transparentBg) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        canvas.drawRect(fullRect, backgroundPaint);
        gradientPaint.setShader(currentGradient);
        // The gradient runs from its start colour at the cursor line to its end colour at the left
        // edge.
        canvas.drawRect(gradientRect, gradientPaint);
    }


    /**
     * When playing, the clock only moves forward: after a backward seekTo, the position holds
     * until real time catches up with it.
     */
    private void updatePosition() {
        if (playState == 1) {
            updateCursor();
            synchronized (positionLock) {
                long tms = SystemClock.elapsedRealtime() - baseTime;
                // run with normal speed
                if (tms > playbackPosition) {
                    playbackPosition = tms;
                }
            }
        }
    }


    /**
     * Maps cents in rangeMin..rangeMax to a Y offset and clamps it so the cursor stays inside the
     * view. In follow mode the cursor jumps straight there; otherwise it moves at most one step
     * per frame, which is 15 px for a 240 px high view.
     */
    private void updateCursor() {
        int cursorCents;
        synchronized (centsLock) {
            cursorCents = currentCents.get();
        }
        int cursorPosY = RecordDialogs.computeOffset(cursorCents, viewHeight, rangeMin, rangeMax) - indicatorHeight / 2;
        if (cursorPosY < 0) {
            cursorPosY = 0;
        }
        if (cursorPosY > viewHeight - cursor.getHeight()) {
            cursorPosY = viewHeight - cursor.getHeight();
        }
        int targetPosition = cursorPosY;
        if (!followMode) {
            if (cursor.getPositionY() > targetPosition) {
                targetPosition = cursor.getPositionY() - scrollStep * frameIntervalMs / 1000;
                if (targetPosition < cursorPosY) {
                    targetPosition = cursorPosY;
                }
            } else {
                targetPosition = cursor.getPositionY() + scrollStep * frameIntervalMs / 1000;
                if (targetPosition > cursorPosY) {
                    targetPosition = cursorPosY;
                }
            }
        }

        cursor.setPositionY(targetPosition);
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * All geometry depends on the size, so gradients and rectangles are rebuilt here, and
     * currentGradient is reset to red before setIntonationData reapplies green for chorus mode.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        viewRect.set(0, 0, w, h);
        cursorRect.set(w / 6, 0, w / 6 + 2, viewHeight);
        fullRect.set(0, 0, viewWidth, viewHeight);
        gradientRect.set(0, 0, viewWidth / 6, viewHeight);
        redGradient = new LinearGradient(viewWidth / 6, 0, 0, 0,
                new int[]{
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_red),
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_end_red)
                },
                null, Shader.TileMode.CLAMP);
        blueGradient = new LinearGradient(viewWidth / 6, 0, 0, 0,
                new int[]{
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_blue),
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_end_blue)
                },
                null, Shader.TileMode.CLAMP);
        greenGradient = new LinearGradient(viewWidth / 6, 0, 0, 0,
                new int[]{
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_start_green),
                        ResourceUtils.getColor(R.color.recorderlib_recoding_intonation_block_end_green)
                },
                null, Shader.TileMode.CLAMP);

        currentGradient = redGradient;
        // Integer maths: for a height of 240, (240 / 15) * 66 = 1056 px per second, and 1056 * 15
        // / 1000 = 15 px per frame.
        cursor.init(getContext(), viewWidth, viewHeight, indicatorBitmap);
        //算出每次偏移的距离
        scrollStep = (int) (1.0 * viewHeight / 15.0 * 66);
        // Blocks built before the first layout got a width and height of 0, so they are built
        // again here with the real size.
        setIntonationData(mode, intonationData);
    }

    /**
     * 接收音准采样的值
     */
    public void onPitchDetected(int cents, boolean followMode) {
        // Ignores samples until valid pitch data has been loaded.
        if (rangeMin < 0 || rangeMax < rangeMin) {
            return;
        }

        // The follow flag holds for the rest of a four-sample window once any sample sets it. For
        // example, flags false, true, false, false give false, true, true, false, because the
        // fourth call resets the window to its own flag.
        if (pulseCount < 3) {
            if (followMode) {
                pendingCorrect = true;
            }
            pulseCount++;
        } else {
            pulseCount = 0;
            pendingCorrect = followMode;
        }
        this.followMode = pendingCorrect || followMode;

        // Looks for a gap between consecutive blocks p and n, while p is still on screen; the last
        // block has no successor. Within 500 ms of n's start, the cursor is sent once to 8 cents
        // beside p's pitch on its current side. Earlier in the gap, it is sent once to 0. Either
        // way the sample is ignored.
        synchronized (centsLock) {
            for (int i = 0; i < blocks.size() - 1; i++) {
                IntonationBlock p = blocks.get(i);
                if (playbackPosition >= p.getEnterTime() * 1000
                        && !(playbackPosition > (p.getEnterTime() + p.getDuration() + 1.0 * viewWidth / spanPx) * 1000)) {
                    IntonationBlock n = blocks.get(i + 1);
                    if (playbackPosition > (p.getStartTime() + p.getDuration()) * 1000
                            && playbackPosition < n.getStartTime() * 1000) {
                        if (n.getStartTime() * 1000 - playbackPosition < 500) {
                            inGap = false;
                            if (!correcting) {
                                correcting = true;
                                if (currentCents.get() > p.getCents()) {
                                    moveTo(p.getCents() + 8);
                                } else {
                                    moveTo(p.getCents() - 8);
                                }
                            }
                        } else {
                            correcting = false;
                            if (!inGap) {
                                inGap = true;
                                moveTo(0);
                            }
                        }
                        return;
                    }
                }
            }

            // A zero or negative sample sends the cursor near the first block's pitch when that
            // block starts within 500 ms, and to 0 otherwise; the flags stop this from repeating
            // each sample.
            if (cents <= 0) {
                if (!correcting && !inGap) {
                    if (!blocks.isEmpty() && playbackPosition < blocks.get(0).getStartTime() * 1000
                            && blocks.get(0).getStartTime() * 1000 - playbackPosition < 500
                            ) {
                        inGap = false;
                        correcting = true;
                        moveTo(blocks.get(0).getCents() - 8);
                    } else {
                        correcting = false;
                        inGap = true;
                        moveTo(0);
                    }
                }
            } else {
                correcting = false;
                inGap = false;
                // Outside follow mode, a jump of 40 cents or more is applied only once missCount
                // reaches snapCount (8); smaller changes, and every change in follow mode, go
                // through at once.
                if (!followMode && Math.abs(currentCents.get() - cents) >= 40) {
                    missCount++;
                    if (missCount >= snapCount) {
                        missCount = 0;
                        moveTo(cents);
                    }
                } else {
                    if (followMode) {
                        missCount = 0;
                    }
                    moveTo(cents);
                }
            }
        }
    }

    /**
     * Changes of 4 cents or more, and any move while correcting or in a gap, are animated; smaller
     * ones are set directly. From 100, a target of 102 is set directly, while 110 is animated.
     */
    private void moveTo(int cents) {
        targetCents = cents;
        if (Math.abs(targetCents - currentCents.get()) >= 4
                || correcting || inGap) {
            animateToTarget();
        } else {
            currentCents.set(targetCents);

        }
    }

    /**
     * 设置跟唱的音准条
     *
     * @param data 音准条的数据
     */
    public void setSMIntonationData(IntonationData data) {
        // Always uses follow mode (0).
        setIntonationData(0, data);
    }

    /**
     * 设置音准条
     *
     * @param mode 当前的模式,0:跟唱模式, 1:合唱模式
     * @param data 音准条的数据
     */
    public void setIntonationData(int mode, IntonationData data) {
        // Mode 1 forces green styling and player mode 3; mode 0 leaves the current colours as they
        // are. Null data keeps the previous blocks.
        this.mode = mode;
        if (mode == 1) {
            blockMode = IntonationBlock.STYLE_GREEN;
            currentGradient = greenGradient;
            playerMode = 3;

        }
        if (data != null) {
            this.intonationData = data;
            rangeMin = intonationData.getMinCents();
            rangeMax = intonationData.getMaxCents();
            // Range over 200 gives cents per millisecond: a range of 1200 gives 6.
            animSpeed = (rangeMax - rangeMin) * 1.0f / 200;

            synchronized (positionLock) {
                if (blocks == null) {
                    blocks = new LinkedList<>();
                } else {
                    blocks.clear();
                }
                for (IntonationBlock b : intonationData.getBlocks()) {
                    // Each source block is wrapped with the view size, the pitch range and spanPx.
                    IntonationBlock block = new IntonationBlock(viewWidth, viewHeight, intonationData.getMinCents(), intonationData.getMaxCents(), spanPx, b);
                    blocks.add(block);
                }
                // The data's list is replaced by the wrapped blocks, so the data object and the
                // view hold the same instances, and a later call wraps those again.
                intonationData.getBlocks().clear();
                intonationData.getBlocks().addAll(blocks);

                if (secondaryBlocks == null) {
                    secondaryBlocks = new LinkedList<>();
                } else {
                    secondaryBlocks.clear();
                }
                if (this.intonationData.getSecondaryBlocks() != null) {
                    for (IntonationBlock b : intonationData.getSecondaryBlocks()) {
                        IntonationBlock block = new IntonationBlock(viewWidth, viewHeight, data.getMinCents(), data.getMaxCents(), spanPx, b, b.getDefaultPrimaryStyle(), b.getDefaultSecondaryStyle());
                        secondaryBlocks.add(block);
                        Logger.debug("srcline cents:" + b.getCents());
                    }
                    intonationData.getSecondaryBlocks().clear();
                    intonationData.getSecondaryBlocks().addAll(secondaryBlocks);
                }
            }
        }
    }

    public void setNeedCorrectNote(boolean need) {
        // Read on every frame in chorus mode by drawBlocks.
        this.needCorrectNote = need;
    }


    // 暂停播放器
    public void pausePlayback() {
        playState = 2;
    }

    // 停止播放器
    public void stopPlayback() {
        playState = 3;
    }

    /**
     * Sets baseTime so that elapsedRealtime minus baseTime equals tms now; starting at 5000 ms
     * puts the position at 5000 and lets it grow with real time.
     */
    public void startPlayback(long tms) {
        playState = 1;
        synchronized (positionLock) {
            baseTime = SystemClock.elapsedRealtime() - tms;
            playbackPosition = tms;
        }
    }

    //播放器seek到某个位置
    public void seekTo(long tms) {
        // Acts only while playing, and ignores differences of 200 ms or less; a backward seek
        // moves baseTime, but the position stays put until the clock passes it.
        if (1 == this.playState) {
            synchronized (positionLock) {
                if (Math.abs(playbackPosition - tms) > 200) {
                    baseTime = SystemClock.elapsedRealtime() - tms;
                    if (tms > playbackPosition) {
                        playbackPosition = tms;
                    }
                }
            }
        }

    }

    /**
     * 设置当前的播放器模式
     *
     * @param playerModel 播放器模式, 1:红色, 2:蓝色, 3:绿色
     */
    public void setCurrentPlayer(int playerModel) {
        // Values other than 1 to 3 change nothing. Before the first size change the gradients are
        // still null, and onSizeChanged later resets the gradient to red.
        switch (playerModel) {
            case 1:
                blockMode = IntonationBlock.STYLE_RED;
                currentGradient = redGradient;
                this.playerMode = 1;
                break;
            case 2:
                blockMode = IntonationBlock.STYLE_BLUE;
                currentGradient = blueGradient;
                this.playerMode = 2;
                break;
            case 3:
                blockMode = IntonationBlock.STYLE_GREEN;
                currentGradient = greenGradient;
                this.playerMode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否支持在控制器的上面展示
     *
     * @param support
     */
    public void setSupportControlOverLay(boolean support) {
        // Passes the flag to setZOrderMediaOverlay to pick the surface's layer among media
        // surfaces.
        if (support) {
            setZOrderMediaOverlay(true);
        } else {
            setZOrderMediaOverlay(false);
        }
    }


    /**
     * Counts large pitch jumps in onPitchDetected; it resets on a snap or on a follow-mode sample.
     */
    private int missCount = 0;

    private final int snapCount = 8;
    private final int toleranceCents = 40;

    private void animateToTarget() {
        // Already at the target: clears the correcting flag, or failing that the gap flag, and
        // starts nothing.
        if (currentCents.get() == targetCents) {
            if (correcting) {
                correcting = false;
            } else if (inGap) {
                inGap = false;
            }
            return;
        }
        if (animator != null && animator.isStarted()) {
            // Cancels any running animation, so only one animator drives currentCents at a time.
            animator.cancel();
        }
        if (inGap) {
            animSpeed = 0.01f;
        } else {
            animSpeed = 0.5f;
        }
        animator = ValueAnimator.ofInt(currentCents.get(), targetCents);
        // Duration is distance divided by speed: 300 cents takes 30000 ms in a gap at 0.01, or 600
        // ms otherwise at 0.5.
        animator.setDuration((long) (Math.abs(currentCents.get() - targetCents) / animSpeed));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentCents.set((int) animation.getAnimatedValue());
                Logger.debug("mNextCents:::" + currentCents.get());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending or cancelling clears both flags, so the next gap or approach check in
                // onPitchDetected can fire again.
                inGap = false;
                correcting = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                inGap = false;
                correcting = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * @param transparent 是否设置镂空
     */
    public void setTransparentBg(boolean transparent) {
        // Transparent mode keeps the surface on top and clears each frame; otherwise the surface
        // sits below the window and is filled black each frame, a flag the render thread reads.
        if (transparent) {
            setZOrderOnTop(true);
            transparentBg = true;
        } else {
            setZOrderOnTop(false);
            transparentBg = false;
        }
    }

}
