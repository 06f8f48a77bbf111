/*
 * Shows a horizontal pager of bitmaps: the current one is fitted to the view and its neighbours
 * wait one view width plus a gap to either side. Touches only record state (status, scrollStatus,
 * flingStatus) and shift or scale three matrices. Each finger lift or cancel posts AnimRunnable,
 * which steps the matrices every 20 ms until the gesture settles, then posts UpdateRunnable to
 * either reset the neighbours or switch page and reload bitmaps through PagerManager. Bitmap-space
 * rects are mapped through the matrices into screen rects after each change, because the clamping
 * logic reads those screen rects. setPagerManager must run before initViewSize, and initViewSize
 * must run after layout, before anything is drawn.
 */
package com.solvavan.iwallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solvavan.iwallpaper.interf.PagerChangeListener;
import com.solvavan.iwallpaper.manager.PagerManager;

/**
 * 自定义ViewPager 实现缩放、漂移、滑动等效果
 * 
 */
public class ScalePagerView extends View {
	public static final String TAG = "pagerView";

	// 出错跳出运行次数
	private final int ERR_MAX_COUNT = 200;

	// 移动判定距离及快速滑动时间
	private final int MOVE_OFFSET = 20;
	/**
	 * Jitter filter used by isMove: a finger must move more than 5 px on either axis before a drag
	 * or pinch step is applied.
	 */
	private final int MOVE_OFFSET_MIN = 5;
	/**
	 * A touch whose down-to-up time is at most 200 ms counts as a fling (after a drag) or as a tap
	 * (with no drag).
	 */
	private final int MOVE_TIME = 200;

	// 最大图片数量
	private int MAX_SIZE = 20;
	// 图片间的距离
	private final int SPACE = 100;
	// 缩小倍数
	private float MIN_SCALE = 0.4f;
	// 最大倍数
	private float MAX_SCALE = 3f;

	/**
	 * Supplies bitmaps by index, the page count and the stored current index; it is needed before
	 * any bitmap is created.
	 */
	private PagerManager manager;

	// 当前选择项
	private int curIndex;
	/**
	 * Cache indexed by page; clearBitmapList keeps only curIndex - 1 to curIndex + 1 loaded and
	 * nulls the rest.
	 */
	private Bitmap[] bitmaplist;

	// 视图宽、高
	private float viewWidth, viewHeight;
	// 按下时间
	private long touchDownTime;
	// 记录touch按下、移动的数据
	private PointF touchDownZoomPoint1, touchDownZoomPoint2;
	private PointF touchMoveZoomPoint1, touchMoveZoomPoint2;
	private PointF touchDownPoint, touchMovePoint, touchMoveStepPoint;
	/**
	 * Finger distance at the previous applied pinch step, so each step scales by the ratio since
	 * the last step, not since the pinch began.
	 */
	private double downZoomDis;
	/**
	 * Pivot for zooming: the finger midpoint during a pinch, or the second tap's position for a
	 * double tap.
	 */
	private PointF centerZoomPoint;
	/**
	 * Gesture phase: NONE until the first move decides, ZOOM_FIRST for the first two-finger
	 * sample, ERR once the pointer count breaks the gesture, FLING and DOUBLE are set only on
	 * finger lift.
	 */
	private final int STATUS_NONE = 0, STATUS_ZOOM = 1, STATUS_ZOOM_FIRST = 2,
			STATUS_ZOOM_ERR = 3;
	private final int STATUS_MOVE = 4, STATUS_MOVE_ERR = 5, STATUS_FLING = 6,
			STATUS_DOUBLE = 7;
	private int status = STATUS_NONE;

	// 滚动状态
	private final int SCROLL_NONE = 0, SCROLL_LEFT = 1, SCROLL_RIGHT = 2;
	// 滑动状态
	private final int FLING_NONE = 0, FLING_LEFT = 1, FLING_RIGHT = 2;
	// 滚动、滑动状态
	private int flingStatus = FLING_NONE, scrollStatus = SCROLL_NONE;
	// 屏幕中心点
	private float centerScreenX, centerScreenY;
	// 错误次数统计
	private int errcount = 0;

	// 图片位置信息缩放矩阵信息
	private Matrix leftMatrix = new Matrix(), centerMatrix = new Matrix(), rightMatrix = new Matrix();
	/**
	 * Rest layout captured by initMatrix; settle animations compare against it or snap back to it.
	 */
	private Matrix baseCenterMatrix = new Matrix(), baseLeftMatrix = new Matrix(), baseRightMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues; element 0 is the x scale, which equals the image scale
	 * because these matrices only translate and scale uniformly.
	 */
	private float[] matrixV = new float[9];
	// 图片位置信息缩放矩形显示区域
	private RectF leftRect = new RectF(), centerRect = new RectF(),
			rightRect = new RectF();
	// 缓存矩形位置, 在移动、缩放过程中使用
	private RectF tempRectCenter = new RectF(), tempRectLeft = new RectF(),
			tempRectRight = new RectF();
	private RectF baseLeftRect = new RectF(), baseRightRect = new RectF(),
			baseCenterRect = new RectF();
	/**
	 * Per-slot fit values computed by createBitmap: the translate that centres the bitmap at its
	 * own size, and the scale that fits it to the view.
	 */
	private float bitmapTranslateCenterX, bitmapTranslateCenterY;
	private float bitmapTranslateLeftX, bitmapTranslateLeftY;
	private float bitmapTranslateRightX, bitmapTranslateRightY;
	private float bitmapScaleCenter = 0, bitmapScaleLeft = 0,
			bitmapScaleRight = 0;

	/**
	 * Slot codes for createBitmap; any other value, such as 0, selects the centre slot.
	 */
	private final int LEFT = 1, RIGHT = 2;
	/**
	 * Set by a first quick tap and cleared either by a second quick tap or by TimeRunnable 500 ms
	 * later.
	 */
	private boolean isDoubleClick = false;
	/**
	 * True when the centre bitmap is fitted to the view width, leaving space above and below.
	 */
	private boolean isLand;
	/**
	 * While set, onTouchEvent swallows every event so a new gesture cannot move the matrices
	 * during a settle animation.
	 */
	private boolean isAnim;
	private Paint bgPaint;

	private PagerChangeListener listener;
	private AnimRunnable runnable;
	private TimeRunnable timeRunnable;
	private UpdateRunnable update;

	/**
	 * 事件监听,当前滑动至某界面时调用
	 * 
	 */
	public void setPagerChangeListener(PagerChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public ScalePagerView(Context context, AttributeSet attrs) {
		// The three runnables are created once and reused; each frame reposts the same instance.
		super(context, attrs);
		bgPaint = new Paint();
		bgPaint.setColor(Color.WHITE);
		runnable = new AnimRunnable();
		timeRunnable = new TimeRunnable();
		update = new UpdateRunnable();
	}

	/**
	 * 设置相册管理对象
	 * 
	 * @param manager
	 */
	public void setPagerManager(PagerManager manager) {
		this.manager = manager;
		// Takes the page count from the manager, replacing the default of 20, which bounds every
		// index check below.
		curIndex = manager.getCurrentIndex();
		bitmaplist = manager.getBitmapList();
		MAX_SIZE = manager.getMaxSize();
	}

	/**
	 * 初始化控件宽、高
	 */
	public void initViewSize() {
		// Only the first call that sees a positive width builds the layout; later calls return at
		// once.
		if (viewWidth > 0)
			return;
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Before layout getWidth is 0, so viewWidth stays 0 and a later call can retry.
		if (viewWidth <= 0) {
			return;
		}
		initBitmaps(false);
		initMatrix();
	}

	/**
	 * Updates the manager and notifies the listener even when the index is unchanged, as
	 * updateCurIndex does.
	 */
	public void setIndex(int index) {
		curIndex = index;
		if (manager != null) {
			manager.setCurrentIndex(curIndex);
		}
		if (listener != null) {
			listener.onPagerChanged(index);
		}
	}

	/**
	 * 更新控件
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// viewHeight stays 0 until initViewSize succeeds, so nothing is drawn before bitmaps and
		// matrices exist.
		if (viewHeight <= 0) {
			return;
		}
		drawBack(canvas);
		drawFrame(canvas);
	}

	/**
	 * touch事件监听,用于移动、缩放过程中计算。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events arriving during a settle animation are consumed and dropped, not queued.
		if (isAnim) {
			return true;
		}
		// The action is not masked, so pointer-down and pointer-up events for a second finger fall
		// to default; extra fingers are noticed only through the pointer count on ACTION_MOVE.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles like a lift but skips the fling and tap checks in
			// touchUp.
			isAnim = true;
			post(runnable);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 绘制图片 首先绘制当前画面图片，然后判断当前图片前、后是否还有其它图片，有则绘制
	 * 
	 * @param canvas
	 */
	private void drawFrame(Canvas canvas) {
		// The centre page is always drawn; a neighbour is drawn only when its index lies within 0
		// to MAX_SIZE - 1.
		canvas.drawBitmap(bitmaplist[curIndex], centerMatrix, null);
		if (curIndex > 0) {
			canvas.drawBitmap(bitmaplist[curIndex - 1], leftMatrix, null);
		}
		if (curIndex < MAX_SIZE - 1) {
			canvas.drawBitmap(bitmaplist[curIndex + 1], rightMatrix, null);
		}

	}

	/**
	 * 绘制背景
	 * 
	 * @param canvas
	 */
	private void drawBack(Canvas canvas) {
		canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);
	}

	/**
	 * 触摸按下
	 * 
	 * @param event
	 */
	private void touchDown(MotionEvent event) {
		touchDownPoint = setPoint(touchDownPoint, event.getX(), event.getY());
		touchDownTime = System.currentTimeMillis();
	}

	/**
	 * 事件移动处理
	 * 
	 * @param event
	 */
	private void touchMove(MotionEvent event) {
		// initRunnable resets touchDownTime to 0, so a move with no down since the last animation
		// is treated as the down.
		if (touchDownTime == 0) {
			touchDown(event);
			return;
		}
		touchMovePoint = setPoint(touchMovePoint, event.getX(), event.getY());
		int touchCount = event.getPointerCount();
		// From NONE a second finger wins over distance: two pointers start a pinch, otherwise a
		// drag starts once one axis passes 20 px from the down point.
		switch (status) {
		case STATUS_NONE:
			float touchOffsetX = Math.abs(touchDownPoint.x - touchMovePoint.x);
			float touchOffsetY = Math.abs(touchDownPoint.y - touchMovePoint.y);
			if (touchCount > 1) {
				touchDownZoomPoint1 = setPoint(touchDownZoomPoint1,
						event.getX(0), event.getY(0));
				touchDownZoomPoint2 = setPoint(touchDownZoomPoint2,
						event.getX(1), event.getY(1));
				status = STATUS_ZOOM_FIRST;
			} else if (touchOffsetX > MOVE_OFFSET || touchOffsetY > MOVE_OFFSET) {
				status = STATUS_MOVE;
			}
			break;
		// The first two-finger sample only records the baseline distance; later samples scale by
		// the change in distance.
		case STATUS_ZOOM_FIRST:
		case STATUS_ZOOM:
			Log.d(TAG, "touchMove STATUS_ZOOM");
			if (touchCount == 2) {
				float xPoint0 = event.getX(0);
				float xPoint1 = event.getX(1);
				float yPoint0 = event.getY(0);
				float yPoint1 = event.getY(1);
				if (status == STATUS_ZOOM_FIRST) {
					downZoomDis = distanceBetweenFingers(event);
					touchMoveZoomPoint1 = setPoint(touchMoveZoomPoint1,
							touchDownZoomPoint1.x, touchDownZoomPoint1.y);
					touchMoveZoomPoint2 = setPoint(touchMoveZoomPoint2,
							touchDownZoomPoint2.x, touchDownZoomPoint2.y);
					status = STATUS_ZOOM;
				} else {
					// A step is applied only when either finger moved more than 5 px since the
					// last applied step.
					if (isMove(touchMoveZoomPoint1, xPoint0, yPoint0)
							|| isMove(touchMoveZoomPoint2, xPoint1, yPoint1)) {
						touchMoveZoomPoint1 = setPoint(touchMoveZoomPoint1,
								xPoint0, yPoint0);
						touchMoveZoomPoint2 = setPoint(touchMoveZoomPoint2,
								xPoint1, yPoint1);
						centerPointBetweenFingers(event);
						double curZoomDis = distanceBetweenFingers(event);
						// Incremental ratio: fingers going from 200 px to 220 px apart give a
						// scale step of 1.1; the baseline is then reset to 220.
						zoom(curZoomDis, downZoomDis, centerZoomPoint);
						downZoomDis = distanceBetweenFingers(event);
					}
				}
			} else {
				// A pointer count other than two ends pinching for the rest of the gesture; the
				// lift then lets adjustZoom restore a too-small image.
				status = STATUS_ZOOM_ERR;
			}
			break;
		case STATUS_MOVE:
			// A second finger during a drag stops the drag for the rest of the gesture.
			if (touchCount > 1) {
				status = STATUS_MOVE_ERR;
				break;
			}
			// initRunnable leaves the step point at (0, 0), so an x of 0 or less is treated as
			// unset and this sample only seeds it.
			if (touchMoveStepPoint == null || touchMoveStepPoint.x <= 0) {
				touchMoveStepPoint = setPoint(touchMoveStepPoint, touchMovePoint);
				break;
			}
			// The drag advances in steps larger than 5 px, and the step point moves only after a
			// step is applied.
			if (isMove(touchMovePoint, touchMoveStepPoint)) {
				move(touchMoveStepPoint, touchMovePoint);
				touchMoveStepPoint = setPoint(touchMoveStepPoint, touchMovePoint);
			}
			break;
		}
	}

	/**
	 * 触摸抬起处理
	 * 
	 * @param event
	 */
	private void touchUp(MotionEvent event) {
		long time = System.currentTimeMillis() - touchDownTime;
		Log.d("TAG", "touch up --->use time = " + time);
		// Quick lifts are classified: a drag becomes a fling, and a tap that never moved 20 px
		// either arms the double-tap window or, as the second tap inside it, becomes a double tap.
		if (time <= MOVE_TIME) {
			if (status == STATUS_MOVE || status == STATUS_MOVE_ERR) {
				status = STATUS_FLING;
			} else if (status == STATUS_NONE) {
				if (!isDoubleClick) {
					isDoubleClick = true;
					postDelayed(timeRunnable, 500);
				} else {
					isDoubleClick = false;
					status = STATUS_DOUBLE;
					centerZoomPoint = setPoint(centerZoomPoint, event.getX(), event.getY());
				}
			}
		}
		// Every lift starts the settle animation, whether or not anything was classified.
		isAnim = true;
		post(runnable);
	}

	/**
	 * 触摸移动，向上移动
	 * @param startY 开始Y坐标
	 * @param endY 结尾Y坐标
	 */
	private void moveUp(float startY, float endY) {
		// Vertical panning is skipped while a page scroll is in progress.
		if (scrollStatus == SCROLL_NONE) {
			float translateY = startY - endY;
			// Clamps so the bottom edge never rises above the view bottom; with bottom 1100,
			// height 1000 and a 150 px drag, the move is cut to 100.
			if (centerRect.bottom <= viewHeight) {
				translateY = 0;
			} else if (centerRect.bottom - translateY < viewHeight) {
				translateY = centerRect.bottom - viewHeight;
			}
			Log.d(TAG, "move Up ==> " + (-translateY));
			centerMatrix.postTranslate(0, -translateY);
		}
	}

	/**
	 * 触摸移动，向下移动
	 * @param startY 开始Y坐标
	 * @param endY 结尾Y坐标
	 */
	private void moveDown(float startY, float endY) {
		if (scrollStatus == SCROLL_NONE) {
			float translateY = endY - startY;
			// Clamps so the top edge never drops below the view top; an image already at or below
			// the top does not move.
			if (centerRect.top >= 0) {
				translateY = 0;
			} else if (centerRect.top + translateY > 0) {
				translateY = -centerRect.top;
			}
			centerMatrix.postTranslate(0, translateY);
		}
	}

	/**
	 * 触摸移动，向左移动
	 * 
	 * @param startX 开始X坐标
	 * @param endX 结尾X坐标
	 */
	private void moveLeft(float startX, float endX) {
		// A left drag gives a negative translateX; it is remembered as a possible left fling.
		flingStatus = FLING_LEFT;
		float translateX = endX - startX;
		// With the right edge already inside the view, a drag moves the page: the right neighbour
		// follows, except on the last page, where nothing moves and no scroll or fling is
		// recorded.
		if (centerRect.right <= viewWidth) {
			scrollStatus = SCROLL_LEFT;
			// On the last page the centre image stays where it is and no scroll or fling is
			// recorded.
			if (curIndex >= MAX_SIZE - 1) {
				flingStatus = FLING_NONE;
				scrollStatus = SCROLL_NONE;
				translateX = 0;
			}
			rightMatrix.postTranslate(translateX, 0);
		} else {
			// An image wider than the view is panned instead; a right scroll already started is
			// kept so the animation still resolves it.
			if (scrollStatus != SCROLL_RIGHT) {
				scrollStatus = SCROLL_NONE;
			}
			// Stops the pan with the right edge exactly on the view's right edge.
			if (centerRect.right + translateX <= viewWidth) {
				translateX = viewWidth - centerRect.right;
			}
		}
		// The left neighbour always moves with the centre so it stays adjacent off-screen.
		centerMatrix.postTranslate(translateX, 0);
		leftMatrix.postTranslate(translateX, 0);
		Log.d(TAG, "move Left left ==> " + (-translateX));
	}

	/**
	 * 触摸移动，向右移动
	 * 
	 * @param startX 开始X坐标
	 * @param endX 结尾X坐标
	 */
	private void moveRight(float startX, float endX) {
		// Mirror of moveLeft: a right drag gives a positive translateX and may scroll to the
		// previous page.
		flingStatus = FLING_RIGHT;
		float translateX = endX - startX;
		if (centerRect.left >= 0) {
			scrollStatus = SCROLL_RIGHT;
			// On the first page the centre image stays where it is.
			if (curIndex <= 0) { // 左边没有页面
				flingStatus = FLING_NONE;
				scrollStatus = SCROLL_NONE;
				translateX = 0;
			}
			leftMatrix.postTranslate(translateX, 0);
		} else {
			if (scrollStatus != SCROLL_LEFT) {
				scrollStatus = SCROLL_NONE;
			}
			// Stops the pan with the left edge exactly at x = 0.
			if (centerRect.left + translateX >= 0) {
				translateX = -centerRect.left;
			}
		}
		centerMatrix.postTranslate(translateX, 0);
		rightMatrix.postTranslate(translateX, 0);
	}

	/**
	 * 触摸移动，判断移动方向
	 * 
	 * @param pointStart
	 * @param pointEnd
	 */
	private void move(PointF pointStart, PointF pointEnd) {
		float startX = pointStart.x, startY = pointStart.y, endX = pointEnd.x, endY = pointEnd.y;
		// Each axis needs at least 1 px of change, and horizontal and vertical moves are applied
		// independently.
		if (pointStart.x - pointEnd.x >= 1) { // 向左移动
			moveLeft(startX, endX);
		} else if (pointEnd.x - pointStart.x >= 1) {
			moveRight(startX, endX); // 向右移动
		}
		if (startY - endY >= 1) { // 向上移动
			moveUp(startY, endY);
		} else if (endY - startY >= 1) {
			moveDown(startY, endY);
		}

		// Screen rects are rebuilt from the bitmap-space rects because the next step's clamps read
		// them.
		centerRect.set(tempRectCenter);
		centerMatrix.mapRect(centerRect);
		leftRect.set(tempRectLeft);
		leftMatrix.mapRect(leftRect);
		rightRect.set(tempRectRight);
		rightMatrix.mapRect(rightRect);
		postInvalidate();
	}

	/**
	 * 是否移动，防止move过快或抖动
	 * 
	 * @param point
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isMove(PointF point, float x, float y) {
		// True when either axis differs by more than MOVE_OFFSET_MIN.
		return Math.abs(point.x - x) > MOVE_OFFSET_MIN
				|| Math.abs(point.y - y) > MOVE_OFFSET_MIN;
	}

	private boolean isMove(PointF point1, PointF point2) {
		return Math.abs(point1.x - point2.x) > MOVE_OFFSET_MIN
				|| Math.abs(point1.y - point2.y) > MOVE_OFFSET_MIN;
	}

	/**
	 * 计算图片两指之间缩放比例，并进行缩放
	 * 
	 * @param dstDis 目标两指距离
	 * @param srcDis 原两指距离
	 * @param centerPoint 原两指中心点
	 */
	private void zoom(double dstDis, double srcDis, PointF centerPoint) {
		centerMatrix.getValues(matrixV);
		// Current scale of the centre image, checked against the limits set in createBitmap.
		float scale = matrixV[0];
		float translateX = centerRect.centerX();
		float translateY = centerRect.centerY();
		float baseTranslateX = centerScreenX;
		float baseTranslateY = centerScreenY;
		if (dstDis > srcDis) { // 放大
			// The limit is checked before scaling, so the final step can pass MAX_SCALE by one
			// ratio.
			if (scale > MAX_SCALE)
				return;
			float useScale = (float) (dstDis / srcDis);
			if (isLand) {
				// While the image does not yet fill the view across its unfitted axis (1 px
				// tolerance), it grows about its own centre; after that it grows about the finger
				// midpoint.
				if (centerRect.top > 1 || centerRect.bottom < viewHeight - 1)
					centerMatrix.postScale(useScale, useScale,
							centerRect.centerX(), centerRect.centerY());
				else
					centerMatrix.postScale(useScale, useScale, centerPoint.x,
							centerPoint.y);
			} else {
				if (centerRect.left > 1 || centerRect.right < viewWidth - 1)
					centerMatrix.postScale(useScale, useScale,
							centerRect.centerX(), centerRect.centerY());
				else
					centerMatrix.postScale(useScale, useScale, centerPoint.x,
							centerPoint.y);
			}

		} else { // 缩
			if (scale < MIN_SCALE)
				return;
			// Shrinking always pivots on the screen centre, then moves the image centre 1/20 of
			// the way toward it; a centre at x 700 with screen centre 540 moves by -8.
			float useScale = (float) (dstDis / srcDis);
			centerMatrix.postScale(useScale, useScale, centerScreenX,
					centerScreenY);
			centerMatrix.postTranslate((baseTranslateX - translateX) / 20,
					(baseTranslateY - translateY) / 20);
		}

		// Refreshes the screen rect so the next call's edge checks see the new size.
		centerRect.set(tempRectCenter);
		centerMatrix.mapRect(centerRect);
		postInvalidate();
	}

	/**
	 * 初始化图片矩阵信息，并记录基础显示
	 */
	private void initMatrix() {
		// The bitmap is first centred at its own size, then scaled about the screen centre; a
		// 2160x1920 bitmap in a 1080x1920 view translates by (-540, 0), scales by 0.5 and lands on
		// (0, 480, 1080, 1440).
		centerMatrix.reset();
		centerMatrix.postTranslate(bitmapTranslateCenterX,
				bitmapTranslateCenterY);
		centerMatrix.postScale(bitmapScaleCenter, bitmapScaleCenter,
				centerScreenX, centerScreenY);

		leftMatrix.reset();
		leftMatrix.postTranslate(bitmapTranslateLeftX, bitmapTranslateLeftY);
		leftMatrix.postScale(bitmapScaleLeft, bitmapScaleLeft, centerScreenX,
				centerScreenY);

		rightMatrix.reset();
		rightMatrix.postTranslate(bitmapTranslateRightX, bitmapTranslateRightY);
		rightMatrix.postScale(bitmapScaleRight, bitmapScaleRight,
				centerScreenX, centerScreenY);

		// Neighbours sit one full view width plus SPACE (100 px) off-screen on each side.
		leftMatrix.postTranslate(-viewWidth - SPACE, 0);
		rightMatrix.postTranslate(viewWidth + SPACE, 0);

		// The rest layout is captured so the settle animations can return to it.
		if (baseCenterMatrix == null) {
			baseCenterMatrix = new Matrix(centerMatrix);
		} else {
			baseCenterMatrix.set(centerMatrix);
		}
		if (baseLeftMatrix == null) {
			baseLeftMatrix = new Matrix(leftMatrix);
		} else {
			baseLeftMatrix.set(leftMatrix);
		}
		if (baseRightMatrix == null) {
			baseRightMatrix = new Matrix(rightMatrix);
		} else {
			baseRightMatrix.set(rightMatrix);
		}

		if (baseCenterRect == null) {
			baseCenterRect = new RectF();
		}
		baseCenterRect.set(tempRectCenter);
		centerMatrix.mapRect(baseCenterRect);

		if (baseLeftRect == null) {
			baseLeftRect = new RectF();
		}
		baseLeftRect.set(tempRectLeft);
		leftMatrix.mapRect(baseLeftRect);

		if (baseRightRect == null) {
			baseRightRect = new RectF();
		}
		baseRightRect.set(tempRectRight);
		rightMatrix.mapRect(baseRightRect);

		// Current screen rects start from the rest layout.
		centerRect.set(tempRectCenter);
		baseCenterMatrix.mapRect(centerRect);
		leftRect.set(tempRectLeft);
		baseLeftMatrix.mapRect(leftRect);
		rightRect.set(tempRectRight);
		baseRightMatrix.mapRect(rightRect);
	}

	/**
	 * 初始化图片，并计算控件是否为横屏，横屏适应宽度，竖屏适应高度，获取图片的大小、偏移量、缩放大小
	 * 
	 * @param recreate
	 *            是否重新创建bitmap
	 */
	private void initBitmaps(boolean recreate) {
		// Clearing runs before creating, so bitmaps that fall outside the new window are released
		// before neighbours are loaded.
		clearBitmapList(recreate);
		createBitmaps();
	}

	private void createBitmap(int index, int side) {
		// An out-of-range neighbour is skipped, leaving that side's earlier scale, translate and
		// rects as they were; drawFrame does not draw it.
		if (index < 0 || index >= MAX_SIZE)
			return;

		Bitmap bm = bitmaplist[index];
		// Cached bitmaps are reused, and missing ones are loaded from the manager and stored.
		if (bm == null) {
			bm = manager.getBitmap(index);
			bitmaplist[index] = bm;
		}
		Log.d(TAG, "createBitmap[" + index + "] ==>" + bm);
		float translateX = (viewWidth - bm.getWidth()) / 2;
		float translateY = (viewHeight - bm.getHeight()) / 2;
		float bitmapScale;
		boolean isLand = false;
		// Fits the axis that overflows more: 2160x1920 in 1080x1920 gives ratios 2 and 1, so it
		// fits width with scale 0.5 and isLand true.
		if ((bm.getWidth() / viewWidth) >= (bm.getHeight() / viewHeight)) {
			bitmapScale = viewWidth / bm.getWidth();
			isLand = true;
		} else {
			bitmapScale = viewHeight / bm.getHeight();
		}
		centerScreenX = viewWidth / 2;
		centerScreenY = viewHeight / 2;

		switch (side) {
		case LEFT:
			bitmapScaleLeft = bitmapScale;
			bitmapTranslateLeftX = translateX;
			bitmapTranslateLeftY = translateY;
			if (leftRect == null)
				leftRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				leftRect.set(0, 0, bm.getWidth(), bm.getHeight());
			if (tempRectLeft == null)
				tempRectLeft = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				tempRectLeft.set(0, 0, bm.getWidth(), bm.getHeight());
			break;
		case RIGHT:
			bitmapScaleRight = bitmapScale;
			bitmapTranslateRightX = translateX;
			bitmapTranslateRightY = translateY;
			if (rightRect == null)
				rightRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				rightRect.set(0, 0, bm.getWidth(), bm.getHeight());
			if (tempRectRight == null)
				tempRectRight = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				tempRectRight.set(0, 0, bm.getWidth(), bm.getHeight());
			break;
		default: // center
			// Only the centre slot sets the orientation flag and the zoom limits.
			this.isLand = isLand;
			bitmapScaleCenter = bitmapScale;
			bitmapTranslateCenterX = translateX;
			bitmapTranslateCenterY = translateY;
			if (centerRect == null)
				centerRect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				centerRect.set(0, 0, bm.getWidth(), bm.getHeight());
			if (tempRectCenter == null)
				tempRectCenter = new RectF(0, 0, bm.getWidth(), bm.getHeight());
			else
				tempRectCenter.set(0, 0, bm.getWidth(), bm.getHeight());

			// Zoom limits follow the fitted scale: fit 0.5 allows 0.25 to 1.5.
			MIN_SCALE = bitmapScale / 2;
			MAX_SCALE = bitmapScale * 3;
			break;
		}
	}

	/**
	 * 设置位置信息PointF
	 * 
	 * @param point
	 * @param x
	 * @param y
	 * @return
	 */
	private PointF setPoint(PointF point, float x, float y) {
		// Allocates only when null, so callers must keep the returned point.
		if (point == null) {
			point = new PointF();
		}
		point.x = x;
		point.y = y;
		return point;
	}

	/**
	 * 设置PointF
	 * 
	 * @param dst
	 * @param src
	 * @return
	 */
	private PointF setPoint(PointF dst, PointF src) {
		if (dst == null) {
			dst = new PointF();
		}
		// A null source is copied as (0, 0).
		if (src == null) {
			src = new PointF();
		}
		dst.x = src.x;
		dst.y = src.y;
		return dst;
	}

	/**
	 * 清空bitmap
	 * 
	 * @param isClear
	 */
	private void clearBitmapList(boolean isClear) {
		// Keeps curIndex - 1 to curIndex + 1 unless isClear; moving from page 5 to 6 recycles page
		// 4, keeps 5 and 6, and lets createBitmaps load 7.
		for (int i = 0; i < MAX_SIZE; i++) {
			if ((isClear || i > curIndex + 1 || i < curIndex - 1)) {
				Bitmap bm = bitmaplist[i];
				if (bm != null && !bm.isRecycled()) {
					// The entry is nulled so createBitmap reloads it from the manager the next
					// time it is needed.
					bm.recycle();
					bitmaplist[i] = null;
				}
			}
		}
	}

	/**
	 * 创建所需要的图片对象
	 */
	private void createBitmaps() {
		// Side 0 reaches the default branch, which sets up the centre slot.
		createBitmap(curIndex, 0);
		createBitmap(curIndex - 1, LEFT);
		createBitmap(curIndex + 1, RIGHT);
	}

	/**
	 * Runs after a page change: the index is stored first so the bitmap window and rest layout are
	 * rebuilt around the new page.
	 */
	private void updateIndex(int index) {
		Log.d(TAG, "update curIndex = "+index);
		setIndex(index);
		initBitmaps(false);
		initMatrix();
	}

	/**
	 * 更新界面信息
	 */
	public void updateCurIndex() {
		// Recycles every cached bitmap and reloads the current window, resetting zoom and position
		// to the rest layout.
		setIndex(curIndex);
		initBitmaps(true);
		initMatrix();
		postInvalidate();
	}

	/**
	 * Restores both neighbours to their rest positions and leaves the centre image where the
	 * gesture left it.
	 */
	private void updateLeftRight() {
		leftMatrix.set(baseLeftMatrix);
		rightMatrix.set(baseRightMatrix);
		leftRect.set(tempRectLeft);
		leftMatrix.mapRect(leftRect);
		rightRect.set(tempRectRight);
		rightMatrix.mapRect(rightRect);
	}

	/**
	 * 计算触摸点之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		// Uses pointers 0 and 1 only; callers call it only when exactly two pointers are down.
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * 获取触摸点之间的中心点
	 * 
	 * @param event
	 */
	private void centerPointBetweenFingers(MotionEvent event) {
		float xPoint0 = event.getX(0);
		float yPoint0 = event.getY(0);
		float xPoint1 = event.getX(1);
		float yPoint1 = event.getY(1);
		// The midpoint is truncated to whole pixels.
		int centerZoomPointX = (int) ((xPoint0 + xPoint1) / 2);
		int centerZoomPointY = (int) ((yPoint0 + yPoint1) / 2);
		centerZoomPoint = setPoint(centerZoomPoint, centerZoomPointX,
				centerZoomPointY);
	}

	// 更新pager
	class UpdateRunnable implements Runnable {
		/**
		 * Target page for the next run; -100 means keep the page and only reset the neighbours.
		 */
		private int curIndex;

		public void setIndex(int index) {
			curIndex = index;
		}

		@Override
		public void run() {
			if (curIndex == -100) {
				updateLeftRight();
			} else {
				updateIndex(curIndex);
			}
			postInvalidate();
		}
	}

	// 判断双击状态
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// If no second tap cleared the flag within 500 ms, the tap counts as a single tap and
			// the listener is told.
			if (isDoubleClick) {
				if(listener != null){
					listener.onUpdate();
				}
			}
			isDoubleClick = false;
		}
	}

	// 触摸释放滚动动画
	class AnimRunnable implements Runnable {

		/**
		 * Horizontal step in pixels per frame for scroll and snap-back.
		 */
		private final int OFFSET = 40;
		private float offsetScale = 1.1f, offsetX = OFFSET;
		// 双击放大的每步比例及步数
		private final double DST_DIS = 1.1, SRC_DIS = 1, ZOOM_COUNT = 10;
		private int zoomCount = 0;

		private boolean isEnd = true, isScroll = false, isZoomIn = false;

		/**
		 * Must run when the animation ends: it returns every gesture field to idle and clears
		 * isAnim so touches are accepted again.
		 */
		private void initRunnable() {
			errcount = 0;
			isEnd = true;
			isScroll = false;
			offsetX = 0;
			zoomCount = 0;
			isZoomIn = false;
			offsetScale = 1.1f;
			status = STATUS_NONE;
			scrollStatus = SCROLL_NONE;
			flingStatus = FLING_NONE;
			touchDownTime = 0; // 初始化
			touchMoveStepPoint = setPoint(touchMoveStepPoint, 0, 0);
			isAnim = false;
		}

		@Override
		public void run() {
			Log.d(TAG,
					"AnimRunnable is called -----status = " + status
							+ " scroll = " + scrollStatus);
			errcount++;
			// Without a page scroll, pinches only restore a too-small image, pans end at once, and
			// a fling becomes a scroll on the next frame; a tap or an undirected fling ends
			// because isEnd is still true.
			switch (scrollStatus) {
			case SCROLL_NONE:
				switch (status) {
				case STATUS_ZOOM:
				case STATUS_ZOOM_FIRST:
				case STATUS_ZOOM_ERR:
					Log.d(TAG, "----------scorll none----zoom------");
					isEnd = adjustZoom(true);
					break;
				case STATUS_MOVE:
				case STATUS_MOVE_ERR:
					Log.d(TAG, "----------scorll none----move------");
					isEnd = true;
					break;
				case STATUS_FLING:
					if (flingStatus == FLING_LEFT) {
						scrollStatus = SCROLL_LEFT;
						isEnd = false;
					} else if (flingStatus == FLING_RIGHT) {
						scrollStatus = SCROLL_RIGHT;
						isEnd = false;
					}
					break;
				case STATUS_DOUBLE:
					Log.d(TAG, "----------scorll none----double------");
					// The direction is chosen while zoomCount is 0: at least 0.1 above the rest
					// scale zooms back out, otherwise it zooms in.
					if (zoomCount <= 0) {
						centerMatrix.getValues(matrixV);
						float curScal = matrixV[0];
						baseCenterMatrix.getValues(matrixV);
						float baseScal = matrixV[0];
						if ((curScal - baseScal) >= 0.1) {
							isZoomIn = false;
						} else {
							isZoomIn = true;
						}
					}
					isEnd = adjustDouble(isZoomIn);
					break;
				}
				break;
			case SCROLL_LEFT:
			case SCROLL_RIGHT: // 判断滚动是否达到1/4
				if (status == STATUS_FLING) {
					isScroll = true;
				} else {
					// A slow drag changes page only past a quarter of the width; with a width of
					// 1080 the centre's right edge must reach 810 or less, while a fling always
					// commits.
					if ((scrollStatus == SCROLL_LEFT && centerRect.right <= viewWidth * 3 / 4)
							|| (scrollStatus == SCROLL_RIGHT && centerRect.left >= viewWidth / 4)) {
						isScroll = true;
					}
				}
				if (scrollStatus == SCROLL_LEFT) {
					// On the first or last page no scroll step runs and isEnd keeps its prior
					// value.
					if (curIndex < MAX_SIZE - 1)
						isEnd = adjustScroll();
				} else if (scrollStatus == SCROLL_RIGHT) {
					if (curIndex > 0)
						isEnd = adjustScroll();
				} else {
					isEnd = true;
				}
				break;
			}

			postInvalidate();
			// isEnd is set back to true so that a frame whose branch does not assign it ends the
			// animation.
			if (!isEnd) { // 如果没有滑动结束，继续调用，直到结束
				isEnd = true;
				// A forced end keeps the current page and rebuilds the rest layout through
				// updateIndex.
				if (errcount > ERR_MAX_COUNT) { // 超过最大次数，强制结束
					update.setIndex(curIndex);
					postDelayed(update, 20);
					initRunnable();
					return;
				}
				postDelayed(runnable, 20);
				return;
			}
			// A committed scroll moves one page in the scroll direction, bounded by the first and
			// last pages; otherwise only the neighbours are reset.
			if (isScroll) { // 如果滚动结束,则判断左移右移，更新index
				if (scrollStatus == SCROLL_LEFT && curIndex < MAX_SIZE - 1) {
					update.setIndex(curIndex + 1);
				} else if (scrollStatus == SCROLL_RIGHT && curIndex > 0) {
					update.setIndex(curIndex - 1);
				} else {
					update.setIndex(curIndex);
				}
				postDelayed(update, 20);
			} else {
				update.setIndex(-100);
				postDelayed(update, 20);
			}
			initRunnable();
			Log.d(TAG, "-----------ANIM END--------------");
		}

		/**
		 * 判断缩放是否到适合大小，如果未到，继续缩放,返回是否缩放到达大小
		 * 
		 * @return
		 */
		private boolean adjustZoom(boolean isZoomIn) {
			boolean result = true;
			baseCenterMatrix.getValues(matrixV);
			float baseScale = matrixV[0];
			centerMatrix.getValues(matrixV);
			float scale = matrixV[0];
			// Only undershoot is corrected when zooming in and only overshoot when zooming out; an
			// image already past the rest scale is left as it is.
			if (isZoomIn) { // 放大,如果缩放大于基准值，则代表缩放到适合大小
				offsetScale = 1.1f;
				if (scale > baseScale)
					return result;
			} else { // 缩小，如果缩放小于基准值，则代表缩放到适合大小
				offsetScale = 0.9f;
				if (scale < baseScale)
					return result;
			}
			float tempScale = scale * offsetScale;
			if (isZoomIn) {
				// The step that would reach the rest scale is replaced by 1, so it never
				// overshoots.
				if (tempScale >= baseScale) {
					tempScale = 1f;
				} else {
					tempScale = offsetScale;
				}
			} else {
				if (tempScale <= baseScale) {
					tempScale = 1f;
				} else {
					tempScale = offsetScale;
				}
			}
			centerMatrix.postScale(tempScale, tempScale, centerRect.centerX(),
					centerRect.centerY());
			centerRect.set(tempRectCenter);
			centerMatrix.mapRect(centerRect);
			// From scale 0.3 toward rest 0.5, steps give 0.33, 0.363, 0.399 and 0.439; the last is
			// within 0.1, so the matrix snaps to the rest layout, translation included.
			if (Math.abs(baseScale - scale * tempScale) <= 0.1) { // 误差在0.1之间，则认为结束
				centerMatrix.set(baseCenterMatrix);
				centerRect.set(tempRectCenter);
				centerMatrix.mapRect(centerRect);
			} else {
				result = false;
			}
			return result;
		}

		/**
		 * 双击缩放比例,isZoom true 为放大 ，false为缩小
		 * 
		 * @return
		 */
		private boolean adjustDouble(boolean isZoom) {
			boolean result;
			if (!isZoom) { // 缩小
				Log.d(TAG, "double zoom out");
				result = adjustZoom(false);
			} else {
				Log.d(TAG, "double zoom in count = " + zoomCount + " COUNT = "
						+ ZOOM_COUNT);
				// zoomCount 0 to 9 apply a step, so ten steps run and the eleventh frame ends.
				if (zoomCount++ >= ZOOM_COUNT) { // 放大次数已够，则结束
					result = true;
				} else {
					zoom(DST_DIS, SRC_DIS, centerZoomPoint);
					result = false;
				}
			}
			return result;
		}

		/**
		 * 滚动至适当大小
		 * 
		 * @return
		 */
		private boolean adjustScroll() {
			boolean isEnd = false;
			float centerX = centerRect.centerX();
			float leftX = leftRect.centerX();
			float rightX = rightRect.centerX();
			if (isScroll) { // 滚动处理
				if (scrollStatus == SCROLL_LEFT && curIndex < MAX_SIZE - 1) {
					offsetX = -OFFSET;
					// A centre image already inside the view slides with both neighbours 40 px per
					// frame until the right neighbour's centre reaches the screen centre.
					if (centerRect.right <= viewWidth) {
						if (offsetX + rightX - centerScreenX <= 0) {
							offsetX = centerScreenX - rightX;
							isEnd = true;
						}
						centerMatrix.postTranslate(offsetX, 0);
						leftMatrix.postTranslate(offsetX, 0);
						rightMatrix.postTranslate(offsetX, 0);
					} else {
						// A zoomed centre image is first panned until its right edge meets the
						// view edge; isEnd stays false, so later frames then slide the page.
						if (centerRect.right + offsetX - viewWidth <= 0) {
							offsetX = viewWidth - centerRect.right;
						}
						centerMatrix.postTranslate(offsetX, 0);
						leftMatrix.postTranslate(offsetX, 0);
					}
				} else if (scrollStatus == SCROLL_RIGHT && curIndex > 0) {
					offsetX = OFFSET;
					// Mirror for a right scroll: everything slides until the left neighbour's
					// centre reaches the screen centre.
					if (centerRect.left >= 0) {
						if (offsetX + leftX - centerScreenX >= 0) {
							offsetX = centerScreenX - leftX;
							isEnd = true;
						}
						centerMatrix.postTranslate(offsetX, 0);
						leftMatrix.postTranslate(offsetX, 0);
						rightMatrix.postTranslate(offsetX, 0);
					} else {
						if (centerRect.left + offsetX >= 0) {
							offsetX = -centerRect.left;
						}
						centerMatrix.postTranslate(offsetX, 0);
						rightMatrix.postTranslate(offsetX, 0);
					}
				} else {
					isEnd = true;
				}
			} else { // 找回位置处理
				// Without a page change, an image more than 2 px wider than the view slides back
				// until the edge that was pulled in meets the view edge again.
				if (centerRect.width() - viewWidth >= 2) {
					if (scrollStatus == SCROLL_RIGHT) {
						offsetX = OFFSET;
						if (centerRect.left + offsetX >= 0) {
							offsetX = -centerRect.left;
							isEnd = true;
						}
					} else if (scrollStatus == SCROLL_LEFT) {
						offsetX = -OFFSET;
						if (centerRect.right + offsetX - viewWidth <= 0) {
							offsetX = viewWidth - centerRect.right;
							isEnd = true;
						}
					}
					centerMatrix.postTranslate(offsetX, 0);
					leftMatrix.postTranslate(offsetX, 0);
					rightMatrix.postTranslate(offsetX, 0);
				} else {
					// A fitted image slides back to the screen centre in 40 px steps; a centre at
					// 700 with screen centre 540 moves to 660, 620 and 580, then a clamped final
					// step of 40 ends it.
					if (centerX - centerScreenX >= 1) {
						offsetX = -OFFSET;
						if (offsetX + centerX - centerScreenX <= 0) {
							offsetX = centerScreenX - centerX;
							isEnd = true;
						}
					} else if (centerX - centerScreenX <= 1) {
						offsetX = OFFSET;
						if (offsetX + centerX - centerScreenX >= 0) {
							offsetX = centerScreenX - centerX;
							isEnd = true;
						}
					}
					centerMatrix.postTranslate(offsetX, 0);
					leftMatrix.postTranslate(offsetX, 0);
					rightMatrix.postTranslate(offsetX, 0);
				}
			}
			// Screen rects are refreshed so the next frame's edge and centre tests see this
			// frame's move.
			centerRect.set(tempRectCenter);
			centerMatrix.mapRect(centerRect);
			leftRect.set(tempRectLeft);
			leftMatrix.mapRect(leftRect);
			rightRect.set(tempRectRight);
			rightMatrix.mapRect(rightRect);
			return isEnd;
		}
	}

}
