/*
 * Draws the overlay for a camera scan screen: a dimmed mask outside a centered framing rectangle,
 * a thin outline, four corner brackets and a blinking horizontal laser line. The rectangle comes
 * from getViewFinderFramingRect, sized from the view's width and height and the screen
 * orientation, and is recomputed on size change or by setupViewFinder; onDraw draws nothing until
 * it exists. Each drawLaser call steps the laser's alpha through a fixed table and schedules a
 * delayed partial redraw, so the animation keeps running while the view draws. Paints are built
 * lazily from color resources on first use and reused afterward.
 */
package milavan.capture.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import milavan.cpsdk.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation.
 */
public class ViewFinderView extends View {

	private static final String TAG = ViewFinderView.class.getSimpleName();

	// viewfinder config constants
	private static final int MIN_FRAME_WIDTH = 240;
	/**
	 * Frame size bounds in pixels; the upper limits differ by orientation.
	 */
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int LANDSCAPE_MAX_FRAME_WIDTH = 1200;
	private static final int LANDSCAPE_MAX_FRAME_HEIGHT = 675;
	private static final int PORTRAIT_MAX_FRAME_WIDTH = 945;
	private static final int PORTRAIT_MAX_FRAME_HEIGHT = 720;

	/**
	 * Fractions of the view size used for the frame before clamping.
	 */
	private static final float LANDSCAPE_WIDTH_RATIO = 5f / 8;
	private static final float LANDSCAPE_HEIGHT_RATIO = 5f / 8;
	private static final float PORTRAIT_WIDTH_RATIO = 7f / 8;
	private static final float PORTRAIT_HEIGHT_RATIO = 3f / 8;
	/**
	 * Alpha rises and then falls, one step per frame; 8 steps at 80 ms each make a 640 ms blink
	 * cycle.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 80L; // 扫描线速度
	private static final int POINT_SIZE = 10; // scanner line's horizontal margin with viewfinder frame

	private Paint maskPaint;
	private Paint laserPaint;
	private Paint borderFramePt;
	private Paint borderCornerPt;
	private Rect mFramingRect;

	/**
	 * Index into SCANNER_ALPHA, kept in 0..7 by the modulo in drawLaser.
	 */
	private int scannerAlpha;
	private final int margin;

	public ViewFinderView(final Context context) {
		super(context);
		margin = 8;
	}

	public ViewFinderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		margin = 8;
	}

	/**
	 * Recomputes the frame from the current size and redraws, for when the size is known before
	 * onSizeChanged runs.
	 */
	public void setupViewFinder() {
		mFramingRect = getViewFinderFramingRect(getContext(), getWidth(), getHeight());
		invalidate();
	}

	public Rect getFramingRect() {
		return mFramingRect;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		if (mFramingRect == null) {
			return;
		}
		drawViewFinderMask(canvas);
		drawFinderBorderFrame(canvas);
		drawViewFinderBorder(canvas);
		drawLaser(canvas);
	}

	/**
	 * 画取景框外的暗色的表面，使之有区域感
	 * 
	 * @param canvas
	 */
	public void drawViewFinderMask(final Canvas canvas) {

		if (maskPaint == null) {
			Paint pt = new Paint();
			Resources resources = getResources();
			pt.setColor(resources.getColor(R.color.cn_capture_viewfinder_mask));
			maskPaint = pt;
		}
		Paint pt = maskPaint;
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		canvas.drawRect(0, 0, width, mFramingRect.top, pt);
		// The side strips span only the frame's height, so they meet the top and bottom bands
		// without overlapping them.
		canvas.drawRect(0, mFramingRect.top, mFramingRect.left, mFramingRect.bottom, pt);
		canvas.drawRect(mFramingRect.right, mFramingRect.top, width, mFramingRect.bottom, pt);
		canvas.drawRect(0, mFramingRect.bottom, width, height, pt);
	}

	private void drawFinderBorderFrame(final Canvas canvas) {

		if (borderFramePt == null) {
			Paint pt = new Paint();
			Resources resources = getResources();
			pt.setColor(resources.getColor(R.color.cn_capture_viewfinder_border_frame));
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeWidth(1);
			borderFramePt = pt;
		}
		Paint pt = borderFramePt;
		// With STROKE style and width 1 this draws only a one-pixel outline of the frame.
		canvas.drawRect(mFramingRect, pt);
	}
	
	/**
	 * 在最靠近边框的封闭矩形区域外，画出四个角
	 * 
	 * @param canvas
	 */
	public void drawViewFinderBorder(final Canvas canvas) { 

		
		Resources resources = getResources();
		if (borderCornerPt == null) {
			Paint pt = new Paint();
			pt.setColor(resources.getColor(R.color.cn_capture_viewfinder_border));
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeCap(Paint.Cap.ROUND);
			pt.setStrokeJoin(Paint.Join.ROUND);
			pt.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.cn_capture_viewfinder_border_width));
			borderCornerPt = pt;
		}
		Paint pt = borderCornerPt;

		//画取景框四角
		final int CORNER_DIFF = 9; // distance margin from viewfinder frame to corner point
		int lengh = resources.getDimensionPixelSize(R.dimen.cn_capture_viewfinder_border_length);
		// Left top
		int left = mFramingRect.left - CORNER_DIFF;
		int top = mFramingRect.top - CORNER_DIFF;
		Path path = new Path();
		// Each corner is an L: it starts lengh pixels from the corner point along one edge, goes
		// to the corner, then lengh pixels along the other edge.
		path.moveTo(left, top + lengh);
		path.lineTo(left, top);
		path.lineTo(left + lengh, top);
		canvas.drawPath(path, pt);

		// Left bottom
		int bottom = mFramingRect.bottom + CORNER_DIFF;
		path = new Path();
		path.moveTo(left, bottom - lengh);
		path.lineTo(left, bottom);
		path.lineTo(left + lengh, bottom);
		canvas.drawPath(path, pt);

		// Right top
		int right = mFramingRect.right + CORNER_DIFF;
		path = new Path();
		path.moveTo(right - lengh, top);
		path.lineTo(right, top);
		path.lineTo(right, top + lengh);
		canvas.drawPath(path, pt);

		// Right bottom
		path = new Path();
		path.moveTo(right - lengh, bottom);
		path.lineTo(right, bottom);
		path.lineTo(right, bottom - lengh);
		canvas.drawPath(path, pt);
	}
	
	public void drawLaser(final Canvas canvas) { 
		
		// Draw a "laser scanner" line through the middle to show decoding is active
		if (laserPaint == null) {
			Paint pt = new Paint();
			Resources resources = getResources();
			pt.setColor(resources.getColor(R.color.cn_capture_viewfinder_laser));
			pt.setStyle(Paint.Style.FILL);
			laserPaint = pt;
		}
		Paint pt = laserPaint;
		// Uses the current alpha, then advances the index and wraps it after the last entry.
		pt.setAlpha(SCANNER_ALPHA[scannerAlpha]);
		scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
		int middle = mFramingRect.height() / 2 + mFramingRect.top;
		// The line is 3 pixels tall and inset by POINT_SIZE on each side; for a frame with top 600
		// and height 720, middle is 960 and the line spans y 959 to 962.
		canvas.drawRect(mFramingRect.left + POINT_SIZE, middle - 1, mFramingRect.right - POINT_SIZE, middle + 2, pt);
		
		// Request another update at the animation interval, repainting only around the framing rect
		postInvalidateDelayed(ANIMATION_DELAY, mFramingRect.left - POINT_SIZE, mFramingRect.top - POINT_SIZE, mFramingRect.right + POINT_SIZE,
				mFramingRect.bottom + POINT_SIZE);
	}

	@Override 
	protected void onSizeChanged(int w,int h,int oldw,int oldh){ 
	  // No invalidate here; the next draw picks up the new rectangle.
	  mFramingRect = getViewFinderFramingRect(getContext(), getWidth(), getHeight());
	 }

	/**
	 * 在一个指定的尺寸上，生成一个居中的取景框
	 * 
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Rect getViewFinderFramingRect(Context context, int maxWidth, int maxHeight) {
		Point viewResolution = new Point(maxWidth, maxHeight);
		Rect rect = null;
		if (viewResolution == null) {
			return null;
		} else {
			int width;
			int height;
			int orientation = DisplayUtils.getScreenOrientation(context);
			// Any orientation other than portrait uses the landscape ratios and limits.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				width = findDesiredDimensionInRange(LANDSCAPE_WIDTH_RATIO, viewResolution.x, ViewFinderView.MIN_FRAME_WIDTH, ViewFinderView.LANDSCAPE_MAX_FRAME_WIDTH);
				height = findDesiredDimensionInRange(LANDSCAPE_HEIGHT_RATIO, viewResolution.y,
						ViewFinderView.MIN_FRAME_HEIGHT, ViewFinderView.LANDSCAPE_MAX_FRAME_HEIGHT);
			} else {
				width = findDesiredDimensionInRange(PORTRAIT_WIDTH_RATIO, viewResolution.x, ViewFinderView.MIN_FRAME_WIDTH, ViewFinderView.PORTRAIT_MAX_FRAME_WIDTH);
				height = findDesiredDimensionInRange(PORTRAIT_HEIGHT_RATIO, viewResolution.y,
						ViewFinderView.MIN_FRAME_HEIGHT, ViewFinderView.PORTRAIT_MAX_FRAME_HEIGHT);
			}

			// Centers the frame; in portrait at 1080x1920, width is 945 and height 720, so the
			// rect is (67, 600, 1012, 1320).
			int leftOffset = (viewResolution.x - width) / 2;
			int topOffset = (viewResolution.y - height) / 2;
			rect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
		}

		return rect;
	}

	private static int findDesiredDimensionInRange(float ratio, int resolution, int hardMin, int hardMax) {
		// The cast truncates before clamping; in landscape a 200-pixel width gives 125, which is
		// raised to 240, so the frame is wider than the view and its offset becomes -20.
		int dim = (int)(resolution * ratio);
		if (dim < hardMin) {
			return hardMin;
		}
		if (dim > hardMax) {
			return hardMax;
		}
		return dim;
	}

}
