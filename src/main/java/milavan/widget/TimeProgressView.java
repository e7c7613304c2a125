/*
 * Draws a circular progress dial: a filled disc, a full background ring, optional thin divider
 * rings, a progress arc anchored at twelve o'clock, a small indicator circle at the arc's moving
 * end, and optional centred text. The inner ProgressSweep turns a progress value into canvas
 * angles, writing both the shared currentProgress field and its own angle fields. On every draw,
 * onDraw rebuilds three concentric rectangles from the current size and paints the layers in a
 * fixed order, each later layer covering the earlier ones. animateProgress drives
 * setCurrentProgress through a property animator, and openOverTimeMode chains a looping full-ring
 * animation after the current one ends. Reverse mode offsets progress by the maximum so the arc
 * ends at twelve o'clock instead of starting there.
 */
package milavan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import milavan.cpsdk.R;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class TimeProgressView extends View implements Animator.AnimatorListener {

    private Context mContext;
    /**
     * Holds the value after ProgressSweep.enforceBounds has run. In reverse mode it is the
     * caller's value minus mMax, so it is negative, and getCurrentProgress returns it in that
     * stored form.
     */
    private float currentProgress = 0;
    /**
     * Float copy of the maximum. It divides progress in both ProgressSweep methods, and setMax
     * only ever stores positive values here.
     */
    private float mMax;

    /**
     * Created on the first setCurrentProgress call, which loadStyledAttributes always makes, so
     * onDraw and drawCircle can read it.
     */
    private ProgressSweep mProgressSweep;
    // Paints
    private Paint mProgressArcPaint;
    private Paint mCircleDividerPaint;
    private Paint mCircleFillPaint;
    private Paint mOutCircleArcFillPaint;

    // Rectangles
    private RectF mFillCircleRectF = new RectF(0, 0, 0, 0);
    private RectF mProgressArcRectF = new RectF(0, 0, 0, 0);
    private RectF mOutDividerRectF = new RectF(0, 0, 0, 0);

    // Sizes (with defaults)
    private float mProgressArcWidth;
    private float mCircleDividerWidth;

    // Colors (with defaults)
    private int mProgressArcColor;
    private int mCircleDividerColor;
    private int mCircleFillColor;
    private int mOutCircleArcFillColor;

    // 画 clock的圈圈
    private Paint mCircleIndicatorPaint;
    private float mIndicatorStrokeWidth;
    private int mIndicatorStrokeColor;

    // 画 arc 进度渐变效果
    private int mProgressArcColorLinearStart;
    private int mProgressArcColorLinearEnd;
    private int mProgressArcReverseColor;

    private int mProgressArcReverseColorLinearStart;
    private int mProgressArcReverseColorLinearEnd;

    private ObjectAnimator objectAnimator;

    private Paint mTextPaint;

    private String mTextInfo;

    private boolean isDrawDivider = true;
    private boolean isDrawProgressArc = true;
    /**
     * When true, the progress arc is drawn as a whole ring whatever the reached progress; the
     * over-time mode switches it on.
     */
    private boolean isDrawProgressKeepMax = false;
    private boolean isDrawIndicator = true;
    private boolean isDrawProgressShadeEffect = true;

    // 开关模式
    private boolean isReverseSweep = false;
    private boolean isOverTimeMode = false;

    /**
     * Set by onMeasure and used as the centre of the sweep gradient and of the text. The arc
     * rectangles use getWidth and getHeight instead.
     */
    private int mWidth;
    private int mHeight;

    public TimeProgressView(Context context) {
        this(context, null);
    }

    public TimeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.CNCustomizeTimeProgressStyle);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        loadStyledAttributes(attrs, defStyle);
    }

    private void loadStyledAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Values resolve from the XML attributes, then from the theme style referenced by
            // defStyle, then from the default style resource. Colours fall back to 0, which is
            // fully transparent, and widths fall back to 0.
            TypedArray attributes = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.CNTimeProgressView, defStyle, R.style.CNDefaultTimeProgressStyle);
            mProgressArcWidth = attributes.getDimension(R.styleable.CNTimeProgressView_progress_arc_width, 0);
            mCircleDividerWidth = attributes.getDimension(R.styleable.CNTimeProgressView_divider_width, 0);

            mProgressArcColor = attributes.getColor(R.styleable.CNTimeProgressView_progress_color, 0);
            mProgressArcReverseColor = attributes.getColor(R.styleable.CNTimeProgressView_progress_color_reverse, 0);

            mProgressArcColorLinearStart = attributes.getColor(R.styleable.CNTimeProgressView_progress_color_liner_start, 0);
            mProgressArcColorLinearEnd = attributes.getColor(R.styleable.CNTimeProgressView_progress_color_liner_end, 0);
            mProgressArcReverseColorLinearStart = attributes.getColor(R.styleable.CNTimeProgressView_progress_color_liner_start_reverse, 0);
            mProgressArcReverseColorLinearEnd = attributes.getColor(R.styleable.CNTimeProgressView_progress_color_liner_end_reverse, 0);

            mCircleDividerColor = attributes.getColor(R.styleable.CNTimeProgressView_divider_color, 0);

            mCircleFillColor = attributes.getColor(R.styleable.CNTimeProgressView_fill_circle_color, 0);
            mOutCircleArcFillColor = attributes.getColor(R.styleable.CNTimeProgressView_fill_out_circle_color, 0);

            mIndicatorStrokeWidth = attributes.getDimension(R.styleable.CNTimeProgressView_indicator_stroke_width,0);
            mIndicatorStrokeColor = attributes.getColor(R.styleable.CNTimeProgressView_indicator_color,Color.WHITE);

            // The maximum must be set before the progress, because the progress call divides by
            // mMax. With mMax still 0, the angles would come out as NaN.
            setMax(attributes.getInt(R.styleable.CNTimeProgressView_arc_progress_max, 100));
            setCurrentProgress(attributes.getInt(R.styleable.CNTimeProgressView_arc_progress, 0));

            // A TypedArray must be recycled once read; every value has already been copied into
            // fields above.
            attributes.recycle();
        } else {
            // Without attrs, all widths and colours stay at their field default of 0.
            setMax(100);
            setCurrentProgress(0);
        }

        // Paints are built whether or not attrs was given, so onDraw and setReverseMode find them set.
        initializePainters();

    }

    private void initializePainters() {
        mProgressArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour is chosen from isReverseSweep, which is still false during construction;
        // setReverseMode swaps it later.
        mProgressArcPaint.setColor(isReverseSweep?mProgressArcReverseColor:mProgressArcColor);
        mProgressArcPaint.setAntiAlias(true);
        // Round caps extend past both ends of the arc by half the stroke width.
        mProgressArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressArcPaint.setStrokeWidth(mProgressArcWidth);
        mProgressArcPaint.setStyle(Paint.Style.STROKE);

        mCircleDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleDividerPaint.setColor(mCircleDividerColor);
        mCircleDividerPaint.setAntiAlias(true);
        mCircleDividerPaint.setStrokeWidth(mCircleDividerWidth);
        mCircleDividerPaint.setStyle(Paint.Style.STROKE);

        mCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleFillPaint.setColor(mCircleFillColor);
        mCircleFillPaint.setAntiAlias(true);
        mCircleFillPaint.setStyle(Paint.Style.FILL);

        mOutCircleArcFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutCircleArcFillPaint.setColor(mOutCircleArcFillColor);
        mOutCircleArcFillPaint.setStrokeWidth(mProgressArcWidth);
        mOutCircleArcFillPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(10);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(40);
        mTextPaint.setColor(Color.BLACK);

        mCircleIndicatorPaint = new Paint();
        // A stroke width of 0 draws a one-pixel hairline, which is what happens when the indicator
        // width attribute is absent.
        mCircleIndicatorPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mCircleIndicatorPaint.setStyle(Paint.Style.STROKE);
        mCircleIndicatorPaint.setColor(mIndicatorStrokeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangles are rebuilt on every draw from the current size and padding, so a resize
        // or a padding change is picked up with no extra bookkeeping.
        calculateDrawRectF();
        /**
         *  画进度效果
         */
        if (isDrawProgressShadeEffect) {
            drawProgressShade();
        } else {
            // Clearing the shader lets the plain colour set in initializePainters or
            // setReverseMode show through.
            mProgressArcPaint.setShader(null);
        }
        // The fill disc and the full background ring are drawn first, so the divider and progress
        // layers paint over them.
        canvas.drawArc(mFillCircleRectF, 0, 360, true, mCircleFillPaint);
        canvas.drawArc(mProgressArcRectF, 0, 360, false, mOutCircleArcFillPaint);

        /**
         *  是否画分隔符 如果 分隔符的宽度和 进度 宽度不同 会有 间隔 也可以自己判断不画
         */
        if (isDrawDivider) {
            canvas.drawArc(mOutDividerRectF, mProgressSweep.outlineStart, 360, false, mCircleDividerPaint);
            // 间隔
            canvas.drawArc(mFillCircleRectF, mProgressSweep.outlineStart, 360, false, mCircleDividerPaint);
        }

        // 画 进度
        if (isDrawProgressArc) {
            if(isDrawProgressKeepMax){
                // Keep-max mode paints the whole ring from twelve o'clock and ignores
                // reachedSweep.
                canvas.drawArc(mProgressArcRectF, mProgressSweep.reachedStart, 360, false, mProgressArcPaint);
            }else {
                // Canvas angles run clockwise from three o'clock, so a start of 270 is twelve
                // o'clock. In reverse mode reachedStart is moved back so that the arc ends at
                // twelve.
                canvas.drawArc(mProgressArcRectF, mProgressSweep.reachedStart, mProgressSweep.reachedSweep, false, mProgressArcPaint);
            }

        }

        // 画 绘制的 进度圆圈
        if(isDrawIndicator)
            drawCircle(canvas);

        if (!TextUtils.isEmpty(mTextInfo)) {
            // The text is centred horizontally, but the y value is its baseline, so the text sits
            // just above the vertical centre.
            canvas.drawText(mTextInfo, mWidth / 2, mHeight / 2, mTextPaint);
        }

    }

    /**
     * Builds a three-stop sweep gradient whose middle stop sits where the reached arc ends. The
     * colour changes along the arc and then returns to the first colour beyond it.
     */
    private void drawProgressShade() {
        SweepGradient progressShade;
        if (isReverseSweep) {
            int[] colors = new int[]{mProgressArcReverseColorLinearEnd,mProgressArcReverseColorLinearStart,mProgressArcReverseColorLinearEnd};
            // Reverse arcs occupy the end of the turn. A 252-degree sweep gives 1 - 0.7 = 0.3, so
            // after the rotation below the arc covers gradient fractions 0.3 to 1.
            float keyPosition = 1.0f - mProgressSweep.reachedSweep / 360.0f;
            // Clamping keeps the middle stop strictly between 0 and 1, so the three positions stay
            // increasing even for a sweep of 0 or a full 360.
            if (keyPosition > 0.98) {
                keyPosition = 0.98f;
            }
            if (keyPosition < 0.02) {
                keyPosition = 0.02f;
            }
            float[] positions = new float[]{0, keyPosition, 1};
            progressShade = new SweepGradient(mWidth / 2, mHeight / 2, colors, positions);
        } else {
            int[] colors = new int[]{mProgressArcColorLinearStart, mProgressArcColorLinearEnd, mProgressArcColorLinearStart};
            // Forward example: a 90-degree sweep gives 0.25, so the colour runs from the start
            // colour to the end colour over the first quarter.
            float keyPosition = mProgressSweep.reachedSweep / 360.0f;
            if (keyPosition > 0.98) {
                keyPosition = 0.98f;
            }
            if (keyPosition < 0.02) {
                keyPosition = 0.02f;
            }
            float[] positions = new float[]{0, keyPosition, 1};
            progressShade = new SweepGradient(mWidth / 2, mHeight / 2, colors, positions);
        }

        // 渐变效果旋转 成竖直在顶上方向进行渐变
        Matrix matrix = new Matrix();
        // A sweep gradient begins at three o'clock. Rotating it by -90 around the centre moves
        // position 0 to twelve o'clock, where the arcs begin or end.
        matrix.setRotate(-90, mWidth / 2, mHeight / 2);
        progressShade.setLocalMatrix(matrix);
        mProgressArcPaint.setShader(progressShade);
    }

    /**
     * Redraws with the new text; a null or empty string hides it.
     */
    public void setTextInfo(String text) {
        this.mTextInfo = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width is taken from the spec when it is exact or an upper bound; an unspecified width
        // measures as 0.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }
        // Height is taken only from an exact spec; a wrap-content or unspecified height measures
        // as 0.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = 0;
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    private void calculateDrawRectF() {
        // 填充graph 半径
        mFillCircleRectF = getArcRect(mProgressArcWidth);
        // Strokes are centred on their path. With an arc width of 20 and a divider of 4, the outer
        // divider path at inset 2 covers 0 to 4. The progress path at inset 12 covers 2 to 22, and
        // the fill disc starts at 20.
        mProgressArcRectF = getArcRect((mProgressArcWidth + mCircleDividerWidth) / 2);
        mOutDividerRectF = getArcRect(mCircleDividerWidth / 2);
    }

    /**
     * Insets the padded bounds by offset on every side and returns the largest square centred in
     * what remains.
     */
    private RectF getArcRect(float offset) {
        RectF rectF = new RectF();
        rectF.left = getPaddingLeft() + offset;
        rectF.top = getPaddingTop() + offset;
        rectF.right = getWidth() - getPaddingRight() - offset;
        rectF.bottom = getHeight() - getPaddingBottom() - offset;
        float width = rectF.right - rectF.left;
        float height = rectF.bottom - rectF.top;
        float diameter = Math.min(width, height);
        float radius = diameter / 2;
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        // The centre is taken from the inset box, padding and offset included. The result is a
        // square of the smaller side.
        return new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /**
     * Converts progress into canvas angles, and writes the outer view's currentProgress as a side
     * effect.
     */
    private class ProgressSweep {
        /**
         * These are canvas angles measured clockwise from three o'clock; 270 is twelve o'clock.
         */
        public static final float START_12 = 270.0f;
        public static final float START_3 = 0.0f;
        public static final float START_6 = 90.0f;
        public static final float START_9 = 180.0f;
        public float reachedStart = START_12;
        public float reachedSweep = 0;
        public float outlineStart = reachedStart;
        public float outlineSweep = 360;

        public ProgressSweep(float initialProgress) {
            enforceBounds(initialProgress);
            updateAngles();
        }

        public void enforceBounds(float toThisProgress) {
            // A value equal in size to the maximum is kept, so a full turn draws as 360 instead of
            // wrapping to 0. Other values are wrapped with Java's remainder, which keeps the sign:
            // with a maximum of 100, 250 becomes 50 and -130 becomes -30.
            if (Math.abs(toThisProgress) != Math.abs(mMax)) {
                currentProgress = toThisProgress % mMax;
            } else {
                currentProgress = toThisProgress;
            }
        }

        public void updateAngles() {
            if (currentProgress >= 0) {
                reachedStart = START_12;
                // Forward example with a maximum of 100 and progress 25: a sweep of 90 from 270,
                // outlineStart (90 + 270) % 360 = 0, and outlineSweep 270.
                reachedSweep = currentProgress / mMax * 360;
                outlineStart = ((reachedSweep + START_12) % 360);
                outlineSweep = 360 - reachedSweep;
            } else {
                // Negative progress sweeps backward from twelve o'clock. With a maximum of 100 and
                // -70, the sweep is 252 and reachedStart is 18, so the arc drawn clockwise from 18
                // ends at 270.
                reachedSweep = Math.abs(currentProgress / mMax * 360);
                reachedStart = START_12 - reachedSweep;
                outlineStart = START_12;
                outlineSweep = 360 - reachedSweep;
            }
        }
    }

    private void drawCircle(Canvas canvas) {
        // This is the radius of the progress arc's path, which runs through the middle of its
        // stroke.
        float circleRadius = mProgressArcRectF.width() / 2;
        float angle = 0;
        // The angle is measured clockwise from twelve o'clock, matching sin for x and minus cos
        // for y. In reverse mode a 252 sweep gives 108, which is canvas angle 18, the arc's free
        // end.
        if (isReverseSweep) {
            angle = 360 - mProgressSweep.reachedSweep;
        } else {
            angle = mProgressSweep.reachedSweep;
        }
        float x = (float) (mProgressArcRectF.centerX() + circleRadius * Math.sin(Math.toRadians(angle)));
        float y = (float) (mProgressArcRectF.centerY() - circleRadius * Math.cos(Math.toRadians(angle)));

        // The ring's radius is 5 pixels larger than half the arc stroke, so it encloses the arc's
        // end.
        canvas.drawCircle(x, y, mProgressArcWidth / 2 + 5.0f, mCircleIndicatorPaint);
    }

    private int dipToPx(int dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding or subtracting 0.5 before truncation rounds half away from zero: 3 dip at density
        // 1.5 gives (int)(4.5 + 0.5) = 5.
        return (int) ((dipValue >= 0 ? 1 : -1) * 0.5f + dipValue * scale);
    }

    public void setMax(int max) {
        // Zero or negative values are ignored and the old maximum is kept. Angles already computed
        // keep their values until the next setCurrentProgress.
        if (max > 0) {
            this.mMax = max;
            invalidate();
        }
    }

    public float getMax() {
        return mMax;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        // Reverse mode stores progress minus the maximum. For example, 30 of 100 becomes -70,
        // which ProgressSweep draws as a 252-degree (70 percent) arc ending at twelve o'clock.
        if (isReverseSweep) {
            currentProgress = currentProgress - this.mMax;
        }
        if (mProgressSweep == null) {
            mProgressSweep = new ProgressSweep(currentProgress);
        } else {
            mProgressSweep.enforceBounds(currentProgress);
            mProgressSweep.updateAngles();
        }
        invalidate();
    }

    /**
     * 动画 进度
     *
     * @param startProgress
     * @param endProgress
     * @param duration
     * @param loopCount
     */
    public void animateProgress(float startProgress, float endProgress, int duration, int loopCount) {

        // A negative duration starts nothing.
        if (duration >= 0) {

            if (objectAnimator == null) {
                objectAnimator = new ObjectAnimator();
            } else {
                // Listeners are removed before end(), so jumping the old animation to its final
                // value fires neither this view's rounding nor a pending over-time listener.
                objectAnimator.removeAllListeners();
                objectAnimator.end();
            }
            // The animator sets values through setCurrentProgress by property name. Each frame
            // therefore re-runs the bounds and angle calculation and invalidates.
            objectAnimator = ObjectAnimator.ofFloat(this, "currentProgress", startProgress, endProgress);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setDuration(duration);
            objectAnimator.addListener(this);
            // A count of -1 repeats without end, as the over-time mode uses; 0 plays once.
            objectAnimator.setRepeatCount(loopCount);
            objectAnimator.start();
        }
    }

    public void animateProgress(float startProgress, float endProgress, int duration) {
        animateProgress(startProgress, endProgress, duration, 0);
    }

    /**
     * 动画 从0到最大值
     *
     * @param duration 动画的时间
     */
    public void animateFromStartToEnd(int duration) {
        animateProgress(0, getMax(), duration);
    }

    public void animateFromEndToStart(int duration) {
        // Runs from the maximum down to 1 rather than 0. With a maximum of 100 in forward mode,
        // the final frame draws a 3.6-degree arc.
        animateProgress(getMax(), 1, duration);
    }

    /**
     * The listener is attached to the animator held at the time of the call, so this must be
     * called after animateProgress. A later animateProgress or animateCancel removes it.
     */
    public void openOverTimeMode() {
        if (objectAnimator == null) {
            objectAnimator = new ObjectAnimator();
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The listener runs once: it detaches itself before switching modes.
                objectAnimator.removeListener(this);
                setIsDrawProgressKeepMax(true);
                setIsDrawProgressShadeEffect(false);
                // Each loop lasts the maximum in seconds; for example, a maximum of 60 gives 60000
                // ms. The cast applies to getMax before the multiplication.
                animateProgress(0, getMax(), (int)getMax()*1000, -1);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public boolean isDrawIndicator() {
        return isDrawIndicator;
    }

    /**
     * Takes effect on the next draw; no redraw is requested here, and the same holds for the other
     * flag setters below.
     */
    public void setIsDrawIndicator(boolean isDrawIndicator) {
        this.isDrawIndicator = isDrawIndicator;
    }

    public void animateCancel() {
        if (objectAnimator != null) {
            // Clearing listeners before end() keeps the over-time switch from firing on cancel,
            // while end() still applies the final progress value.
            objectAnimator.removeAllListeners();
            objectAnimator.end();
        }
    }


    public boolean isDrawProgressShadeEffect() {
        return isDrawProgressShadeEffect;
    }

    public void setIsDrawProgressShadeEffect(boolean isDrawProgressShadeEffect) {
        this.isDrawProgressShadeEffect = isDrawProgressShadeEffect;
    }


    public boolean isDrawProgressKeepMax() {
        return isDrawProgressKeepMax;
    }

    public void setIsDrawProgressKeepMax(boolean isDrawProgressKeepMax) {
        this.isDrawProgressKeepMax = isDrawProgressKeepMax;
    }

    public void setReverseMode(boolean isReverseSweep) {
        this.isReverseSweep = isReverseSweep;
        // Only the flag and the base colour change; progress already stored keeps its old offset
        // until the next setCurrentProgress.
        mProgressArcPaint.setColor(isReverseSweep?mProgressArcReverseColor:mProgressArcColor);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Rounds the final angles to whole degrees, so 89.6 becomes 90; no redraw is requested
        // here.
        mProgressSweep.reachedSweep = Math.round(mProgressSweep.reachedSweep);
        mProgressSweep.outlineSweep = Math.round(mProgressSweep.outlineSweep);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
