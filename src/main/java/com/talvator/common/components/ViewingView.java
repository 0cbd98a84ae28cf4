/*
 * Renders a scrollable, zoomable chart of content rows as a stack of drawing layers, and exports
 * it as a bitmap with a footer banner. setPages stores the rows and metrics and computes the
 * content height. It then calls layoutPages, which builds the layers, and applyStyle, which colors
 * them. drawPage later places cell shapes, connecting lines, bounding shapes, a note and an icon
 * for one child of a group. TouchHandler turns one-finger drags into scrollByDelta plus Scroller
 * flings, and two-finger pinches into pinchZoom. setZoom keeps scale, offsetX and maxScroll
 * consistent, and onDraw does nothing until layoutPages sets ready.
 */
package com.talvator.common.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.talvator.common.components.draw.AutoShapeLayer;
import com.talvator.common.components.draw.ChartGrid;
import com.talvator.common.components.draw.ContentLayer;
import com.talvator.common.components.draw.DrawableBatch;
import com.talvator.common.components.draw.EditableShape;
import com.talvator.common.components.draw.HandDrawLayer;
import com.talvator.common.components.draw.LineAutoLayer;
import com.talvator.common.components.draw.ShapeLayer;
import com.talvator.common.components.draw.TextLayer;
import com.talvator.common.components.draw.TextSprit;
import app.ui.theme.ColorPalette;
import com.talvator.common.utils.FileUtil;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.DrawEntry;
import com.talvator.lottery.bean.Item;
import com.talvator.lottery.bean.MultiLevelGroup;
import com.talvator.lottery.bean.SectionData;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.UserSession;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The lint warning is suppressed because onTouchEvent forwards events to TouchHandler and never
 * calls performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ViewingView extends View {

    /**
     * Set in onMeasure from the width spec, or 500 when the spec is unspecified.
     */
    private int measuredWidth; //测量的view的宽

    /**
     * Stays 0 until the first measure pass; setZoom and layoutPages then fall back to
     * screenHeight, and the first change from 0 triggers resetScroll.
     */
    private int measuredHeight; //测量的view的高

    /**
     * Read from displayMetrics in layoutPages except in the layout editor; used as the viewport
     * height before the view has been measured.
     */
    private int screenHeight;

    /**
     * Supplied by setPages, or read lazily from the hosting Activity in computeContentHeight; its
     * width sizes rows and its density scales every dp offset.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Drives flings and snap-backs; computeScroll polls it each frame.
     */
    private Scroller scroller;

    /**
     * Stays 1 until layoutPages runs with non-null pages; multiplies the dp offsets in drawPage,
     * drawHeader and the export height.
     */
    private float density = 1.0f;

    /**
     * Current zoom applied in drawContent; setZoom clamps it from below so the scaled content
     * never gets shorter than the viewport.
     */
    private float scale = 1.0f;

    /**
     * Horizontal inset that centers zoomed-out content, (1 - scale) * viewWidth / 2; for example
     * width 1000 at scale 0.8 gives 100. It is 0 at scale 1 or more.
     */
    private float offsetX = 0.0f;

    /**
     * Grid drawn first, so every other layer paints on top of it; built from the first row's issue
     * mod 4 and the row count.
     */
    private ChartGrid backgroundLayer = null;

    /**
     * Holds the connecting lines drawPage adds for sections whose content is "1"; relocated
     * against the text and content layers after each drawPage.
     */
    private LineAutoLayer highlightLayer = null;

    /**
     * Holds one bounding shape per section, enclosing all of that section's hit cells.
     */
    private ShapeLayer shapeLayer = null;

    /**
     * Per-cell circles and rects keyed by hit index, so redrawing the same cell updates it instead
     * of stacking a duplicate.
     */
    private AutoShapeLayer contentLayer = null;

    /**
     * Cell grid that maps an item's title and numeric content to a hit index and a cell rect
     * through findIndex.
     */
    private ContentLayer textLayer = null;

    /**
     * Icons drawn last on screen; the two export paths do not draw this layer.
     */
    private DrawableBatch iconLayer = null;

    private HandDrawLayer frameLayer = null;

    /**
     * Note sprites; the screen draws them with drawSprites and draws the current one above the
     * margin overlay, while exports use drawTextSprites.
     */
    private TextLayer noteLayer = null;

    /**
     * Largest allowed scrollY, computed as content height times scale minus the viewport height
     * and floored at 0.
     */
    private float maxScroll = 0.0f;

    /**
     * False until layoutPages completes; until then onDraw, scrollByDelta and scrollProportionally
     * do nothing.
     */
    private boolean ready = false;

    /**
     * smallGap dp in pixels, subtracted from a cell's half-size to get the shape radius for most
     * cells.
     */
    private float margin = 0;

    /**
     * largeGap dp in pixels, used instead of margin for cells whose hit index mod 9 is 2 through
     * 5.
     */
    private float spacing = 0;

    private final int smallGap = 3;

    private final int largeGap = 6;

    /**
     * Built by updatePaint from the style; drawPage copies it per shape, so setting a color on a
     * copy never changes this paint.
     */
    private Paint strokePaint;

    /**
     * Unscaled content size set by layoutPages, which is separate from the measured viewport size.
     */
    private int viewWidth;//view的宽

    private int viewHeight;//view的高

    /**
     * Becomes true only when layoutPages has built layers from non-null pages; before that,
     * touches are consumed without effect.
     */
    private boolean interactive = false;

    /**
     * Captured on ACTION_POINTER_DOWN so each pinch move scales relative to the gesture start
     * instead of compounding.
     */
    private float pinchStartScale;

    private float pinchStartScroll;

    /**
     * The first row's issue is parsed as an integer, so the list must be non-empty with a numeric
     * first issue.
     */
    private ArrayList<ContentRow> pages;

    /**
     * Owned by this view; renderToBitmap replaces it and recycleBitmap frees it, after which a
     * previously returned bitmap is no longer usable.
     */
    private Bitmap cacheBitmap;

    PageLayout pageLayout;

    Rect tempRect = new Rect();
    RectF tempRectF = new RectF();
    
    /**
     * Fill for the side strips left empty when zoomed below 1.
     */
    private int overlayColor = 0xff4c4a4a;

    private TouchHandler touchHandler = new TouchHandler();

    /**
     * Set by setPages before layoutPages passes it to ContentLayer.
     */
    private String title = "";

    /**
     * Pixel width of exported images; both exports scale by exportWidth / viewWidth, so a
     * 1080-pixel-wide view gives a factor of about 0.593.
     */
    private float exportWidth = 640;

    abstract class PageLayout {
        abstract void setOffset(float x, float y);
        abstract int pageCountFor(boolean fill);
        abstract int pageAt(float x, float y);
        abstract int anchorAt(float x, float y);
    }

    /**
     * Keeps pointer state across events: one finger scrolls with velocity tracking and two fingers
     * pinch-zoom. The tracker is dropped when a second finger lands, so pinch motion never feeds a
     * fling.
     */
    class TouchHandler {
        private VelocityTracker velocityTracker = null;
        /**
         * Velocity cap in pixels per second, matching the 1000 units passed to
         * computeCurrentVelocity.
         */
        private float maxVelocity = 1000;
        private float minFling = 1;
        int pointerCount = 0;

        /**
         * The pointer whose Y drives scrolling; it is handed to the remaining finger when it
         * lifts.
         */
        private int activePointerId;
        private float lastY;

        private float startDistance = 0.0f;
        private PointF startMid = new PointF();
        private float[] startX = new float[2];
        private float[] startY = new float[2];
        
        /**
         * If scrollY lies outside 0..maxScroll, it animates back to the nearest bound instead of
         * flinging; for example scrollY 1200 with maxScroll 1000 starts a scroll of -200.
         * Otherwise it flings within the bounds when the speed reaches minFling. velX is not used.
         */
        private void fling(float velX, float velY) {
            int startY = getScrollY();
            int maxY = (int) maxScroll;
            if (startY > maxY) {
                scroller.startScroll(0, startY, 0, maxY - startY);
                invalidate();
            } else if (startY < 0) {
                scroller.startScroll(0, startY, 0, -startY);
                invalidate();
            } else if (Math.abs(velY) >= minFling && maxY > 0) {
                scroller.fling(0, startY, 0, (int) velY, 0, 0, 0, maxY);
                invalidate();
            }
        }

        /**
         * Returns true for every event so the view keeps receiving the rest of the gesture.
         */
        public boolean handleTouch(MotionEvent ev) {
            final int action = ev.getActionMasked();
            switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            	pinchStartScale = scale;
            	pinchStartScroll = ViewingView.this.getScrollY();
            	
                pointerCount++;
                //计算两个手指之间的距离
                startDistance = pointerDistance(ev);
                //计算两个手指中间位置的坐标
                midpoint(startMid, ev);

                // Starting finger positions, compared later to tell a pinch from a two-finger
                // drag.
                startX[0] = ev.getX(0);
                startX[1] = ev.getX(1);
                startY[0] = ev.getY(0);
                startY[1] = ev.getY(1);
                // A later one-finger move obtains a fresh tracker, so velocity only covers
                // single-finger motion.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                // When the active finger lifts, the other index (1 if 0 lifted, else 0) takes over
                // and lastY is reset so the next move does not jump.
                if (activePointerId == pointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                    if (null != velocityTracker) {
                        velocityTracker.clear();
                    }
                } else {
                    // Indices can shift when another pointer lifts, so the active pointer's Y is
                    // re-read by id.
                    lastY = ev.getY(ev.findPointerIndex(activePointerId));
                }
                break;

            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (null != velocityTracker) {
                    // The velocity is negated because a finger moving down (positive velocity)
                    // must scroll toward smaller scrollY.
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    fling(0, -velocityTracker.getYVelocity(activePointerId));
                }
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (null == velocityTracker) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                pointerCount = 1;
                activePointerId = ev.getPointerId(0);
                lastY = ev.getY();
                // Touching down stops a running fling so the content stays under the finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (-1 != activePointerIndex) {
                        if (null == velocityTracker) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        velocityTracker.addMovement(ev);
                        final float y = ev.getY(activePointerIndex);
                        // A finger moving up gives a positive delta and scrolls further down the
                        // content; scrollByDelta scales and clamps it.
                        scrollByDelta(lastY - y);
                        lastY = y;
                    }
                }else if (pointerCount == 2) {
		            //得到此时两根手指的距离，根据其与两根手指初次接触时的距离的比值，来确定放大比例
		            float currentDistance = pointerDistance(ev);
		            // Product of both fingers' vertical displacement since the pinch began; it is
		            // positive when both moved the same way, for example +30 and +30 give 900.
		            // That motion is ignored as a drag rather than a pinch.
		            float currentSlope = (ev.getY(0)-startY[0])*(ev.getY(1)-startY[1]);
		            if (currentSlope > 0) {
		            	return true;
		            }
		            // Ratio to the starting distance; for example 200 to 300 pixels gives 1.5,
		            // which is applied to pinchStartScale.
		            float newScale = currentDistance / startDistance;
		            
		            pinchZoom(pinchStartScale, newScale, pinchStartScroll, startMid);
		            invalidate();
                }
                break;
            }
            return true;
        }
    }

    /**
     * Euclidean distance between pointer indices 0 and 1; it needs at least two pointers in the
     * event.
     */
    private float pointerDistance(MotionEvent ev) {
        float x = ev.getX(0) - ev.getX(1);
        float y = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of allocating a new one.
     */
    private void midpoint(PointF point, MotionEvent ev) {
        float x = ev.getX(0) + ev.getX(1);
        float y = ev.getY(0) + ev.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Draws the layers under translate(offsetX) and scale, with later layers painting over earlier
     * ones. It then fills the side margins in unscaled coordinates and reapplies the same
     * transform to draw the note layer's current sprite above that fill.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.scale(scale, scale);
        if (null != backgroundLayer) {
            backgroundLayer.draw(canvas);
        }
        if (null != highlightLayer) {
            highlightLayer.draw(canvas);
        }
        if (null != shapeLayer) {
            shapeLayer.drawAll(canvas);
        }
        if (null != contentLayer) {
            contentLayer.draw(canvas);
        }
        if (null != frameLayer) {
            frameLayer.draw(canvas);
        }
        if (null != textLayer) {
            textLayer.draw(canvas);
        }
        if (null != noteLayer) {
            noteLayer.drawSprites(canvas);
        }
        if (null != iconLayer) {
            iconLayer.draw(canvas);
        }
        //如果横向左右两边有空出部分
        canvas.restore();
        // At scale 1 or more offsetX is 0, so both strips have zero width and nothing visible is
        // drawn.
        RectF leftPart = new RectF(0, 0, offsetX, viewHeight);
        RectF rightPart = new RectF(viewWidth - offsetX, 0, viewWidth, viewHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(leftPart, paint);
        canvas.drawRect(rightPart, paint);
        canvas.save();
        
        canvas.translate(offsetX, 0);
        canvas.scale(scale, scale);

        // Drawn after the overlay so the sprite being edited stays visible over the margins.
        if (noteLayer != null) {
            if (noteLayer.hasCurrent()) {
                noteLayer.drawCurrent(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * newY is the content Y under the pinch midpoint at the scale before this step. After setZoom,
     * the scroll becomes startY + newY * (scale - startScale); for example scrollY 100, midpoint
     * 300 and scale 1 give newY 400, and zooming to 1.5 scrolls to startY + 200.
     */
    private void pinchZoom(float startScale, float newScale, float startY, PointF midPoint) {
    	float newY = (this.getScrollY() + midPoint.y) / scale;
    	setZoom(startScale * newScale);
    	scrollProportionally(startScale, scale, startY, newY);
    }
    /**
     * 计算当前页面全部内容的高度
     */
    private int computeContentHeight() {
    	// The Activity cast means the context must be an Activity when metrics were not supplied.
    	if (null == displayMetrics) {
	        DisplayMetrics dm = new DisplayMetrics();
	        Activity activity = (Activity) getContext();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        this.displayMetrics = dm;

    	}
        // Both sizes follow screen width: at 1080 pixels, rowMargin is about 10.1 and each row is
        // 135 tall.
        final float rowMargin = displayMetrics.widthPixels * 0.009375f;
        final float dayHeight = displayMetrics.widthPixels * 0.125f;
        // Maps the first issue mod 4 into 1..4, with 0 becoming 4, as the starting slot in a group
        // of four rows.
        int lastDayOfWeek = Integer.parseInt(pages.get(0).issue);
        lastDayOfWeek = lastDayOfWeek % 4==0?4:lastDayOfWeek %4;
        int pageCount = pages.size()/4;
        // One extra gap is added when the leftover rows plus the starting slot reach 5. For
        // example 10 rows with issue 7 give slot 3 and 2 full groups; the remainder 2 plus 3
        // reaches 5, so there are 3 gaps and the height is 3 * rowMargin + 10 * dayHeight.
        if (pages.size()% 4 > 0 && pages.size() % 4 + lastDayOfWeek >= 5) {
            pageCount += 1;
        }
        final float viewHeight = rowMargin * pageCount + 
                                 dayHeight * pages.size();
        return (int)viewHeight;
    }

    /**
     * Non-positive values are ignored. Below 1, the scale is clamped to measuredHeight /
     * viewHeight and centered horizontally; for example viewHeight 2000 and viewport 1000 give a
     * minimum of 0.5, which at width 1080 makes offsetX 270.
     */
    private void setZoom(float scale) {
    	if (scale <= 0) return;
        if (scale < 1) {
            if (scale < measuredHeight * 1.0f / viewHeight) {
            	scale = measuredHeight * 1.0f / viewHeight;
            }
            offsetX = (1 - scale) * viewWidth / 2;
            this.scale = scale;
        } else {
        	offsetX = 0;
            this.scale = scale;
        }
        // Before the first measure pass, the screen height stands in for the viewport.
        int height = (measuredHeight == 0 ? screenHeight : measuredHeight);
        maxScroll = viewHeight * scale - height;
        if (maxScroll < 0) {
        	maxScroll = 0;
        }
    }

    /**
     * A null style is ignored; otherwise it recolors the grid and the text layer and rebuilds
     * strokePaint. No redraw is requested here.
     */
    public void applyStyle(ThemeStyle style) {
        if (null == style) {
            return;
        }
        if (null != backgroundLayer) {
            backgroundLayer.setColors(style);
        }
        if (null != textLayer) {
            textLayer.setColors(style);
        }
        updatePaint(style);
    }

    @Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate(); 
		}
	}

	/**
	 * The delta is multiplied by scale and clamped so scrollY stays within 0..maxScroll; for
	 * example scale 2, scrollY 50 and delta -40 give -80, clamped to -50. The int cast drops
	 * fractions. It returns false before ready.
	 */
	public boolean scrollByDelta(float delta) {
        if (!ready) {
            return false;
        }
        delta *= scale;
        if (getScrollY() + delta < 0) {
        	delta = 0 - getScrollY();
        }
        if (maxScroll < getScrollY() + delta) {
            delta = maxScroll - getScrollY();
        }
        scrollBy(0, (int) delta);

        return true;
    }
    /**
     *
     * @param originScale  原始的缩放比
     * @param newScale 新的缩放比
     * @param startY 原始的滚动位置
     * @param deltaY 偏移比例，如果以摄像点为放大点，起始值应该是起始拖动值乘以缩放率
     */
    public boolean scrollProportionally(float originScale, float newScale, float startY, float deltaY) {
    	if (!ready) {
    		return false;
    	}
    	deltaY = deltaY * (newScale - originScale);
        float scroll = startY + deltaY;
        if (scroll < 0) {
        	scroll = 0;
        }
        if (maxScroll < scroll) {
            scroll = maxScroll;
        }
        scrollTo(0, (int) scroll);
        return true;
    }

    /**
     * The stroke width is in dp, multiplied by density or by 1 when no metrics exist; round joins
     * and caps keep line ends smooth.
     */
    public void updatePaint(ThemeStyle style) {
        float density = null == displayMetrics ? 1 : displayMetrics.density;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(style.strokeWidth * density);
        paint.setColor(style.strokeColor);
        strokePaint = paint;
    }

    /**
     * Safe to call repeatedly; the field is cleared whether or not a bitmap existed.
     */
    public void recycleBitmap() {
        if ((null != cacheBitmap) && (!cacheBitmap.isRecycled())) {
            cacheBitmap.recycle();
        }
        cacheBitmap = null;
    }

    /**
     * Metrics and title must be stored before computeContentHeight and layoutPages read them.
     * Returns the content height in pixels so the caller can size the container.
     */
    public int setPages(String title, ArrayList<ContentRow> pages, ThemeStyle style, DisplayMetrics dm) {
    	this.pages = pages;
    	this.displayMetrics = dm;
    	this.title = title;
    	int height = computeContentHeight();
    	
    	this.layoutPages(dm.widthPixels, height, style);
    	this.applyStyle(style);
    	return height;
    }
    
    /**
     * Draws one child of the group: each item's title and content locate a cell, which gets a
     * shape chosen by item.date. A section with content "1" links its cells, and a non-empty title
     * other than "0" encloses them. A note and an icon are then placed below the last row. Each of
     * the three phases swallows its own exceptions, so a bad number stops only that phase.
     * layoutPages must have run first.
     */
    public void drawPage(MultiLevelGroup slot, final int pageIndex) {
        int daysCount;
        DrawEntry contentRow;
        ArrayList<SectionData> rdSections;
        try {
            // The child is skipped only when it lacks an author flag, its member is "1" and the
            // session is not VIP.
            if (!slot.children.get(pageIndex).hasAuthor && ("1".equals(slot.children.get(pageIndex).member) && !UserSession.isVipUser())) {
                return;
            }
            /**最大的计划日数*/
            daysCount = Integer.parseInt(slot.subtitle);
            if (slot.children == null
                    || (contentRow = slot.children.get(pageIndex)) == null
                    || (rdSections = contentRow.regular) == null) {
                return;
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	return;
        }
        try {
	        Iterator<SectionData> secItor = rdSections.iterator();
	        while (secItor.hasNext()) 
	        {
	        	SectionData settingItem = secItor.next();
	        	int color = settingItem.sortOrder;
	        	String date = settingItem.content;
	        	String shape = settingItem.title;
	            // Per-section cell rects, kept ordered for linking and unioned for the bounding
	            // shape.
	            ArrayList<RectF> hitRects = new ArrayList<RectF>();
	            if (null == textLayer) {
	                continue;
	            }
	            Iterator<Item> itemIt = settingItem.entries.iterator();
	            while (itemIt.hasNext()) {
	            	final Item item = itemIt.next();
	                int column = Integer.parseInt(item.title);
	                if (column>daysCount) {
	                	daysCount = column;
	                }
	                RectF hitRect = new RectF();
	                // A negative index means no matching cell, so the item draws nothing.
	                final int hitIndex = textLayer.findIndex(item.title, 
                            Integer.parseInt(item.content),
	                                                hitRect);
                    if (hitIndex >= 0) {
                        int addIndex = 0;
                        // Inserts before the first rect that is higher, or at the same top and
                        // further right, so the list runs by descending top and then ascending
                        // left; tops 100, 300 and 200 end up as 300, 200, 100.
                        while (addIndex < hitRects.size()) {
                            RectF currentRect = hitRects.get(addIndex);
                            if ((currentRect.top < hitRect.top) ||
                               ((currentRect.top <= hitRect.top) &&
                                               (currentRect.left > hitRect.left))) {
                                break;
                            }
                            addIndex++;
                        }
                        hitRects.add(addIndex, hitRect);

                        float shapeRadius = margin;
                        if (hitIndex % 9 >= 2 && hitIndex % 9 <= 5) {
                            shapeRadius = spacing;
                        }
                        float circleX = (hitRect.left + hitRect.right) / 2;
                        float circleY = (hitRect.top + hitRect.bottom) / 2;
                        // The radius is half the cell's smaller side minus the gap; for example a
                        // 60 by 50 cell at density 2 gives 25 - 6 = 19, or 25 - 12 = 13 with the
                        // larger gap.
                        shapeRadius = Math.min((hitRect.right - hitRect.left),
                                               (hitRect.bottom - hitRect.top)) /
                                                2 - shapeRadius;
                        
                        // item.date codes are 1 filled circle, 2 stroked circle, 3 filled rect and
                        // 4 stroked rect, while other values draw nothing. An existing hit index
                        // is updated instead of being added again.
                        if (contentLayer.containsHit(hitIndex)) {
	                        //update
	                        if ("1".equals(item.date)) {
	                            contentLayer.updateCircleFill(
	                                              color,
	                                              circleX,
	                                              circleY,
	                                              shapeRadius,
	                                              hitIndex);
	                        }else if ("2".equals(item.date)) {
	                            contentLayer.updateCircleStroke(
	                                              color,
	                                              circleX,
	                                              circleY,
	                                              shapeRadius,
	                                              hitIndex);
	                        }else if ("3".equals(item.date)) {
	                            contentLayer.updateRectFill(
                                              color,
                                              circleX,
                                              circleY,
	                                              shapeRadius,
	                                              hitIndex);
	                        }else if ("4".equals(item.date)) {
	                            contentLayer.updateRectStroke(
                                              color,
                                              circleX,
                                              circleY,
	                                              shapeRadius,
                                              hitIndex);
	                        }
                        }else {
                            //add
	                        if ("1".equals(item.date)) {
	                            contentLayer.addCircleFill(
	                                              color,
	                                              circleX,
	                                              circleY,
	                                              shapeRadius,
	                                              hitIndex);
	                        }else if ("2".equals(item.date)){
	                            contentLayer.addCircleStroke(
	                                              color,
	                                              circleX,
	                                              circleY,
	                                              shapeRadius,
	                                              hitIndex);
	                        }else if ("3".equals(item.date)){
                                contentLayer.addRectFill(
                                              color,
                                              circleX,
                                              circleY,
                                              shapeRadius,
                                              hitIndex);
	                        }else if ("4".equals(item.date)){
	                            contentLayer.addRectStroke(
                                              color,
                                              circleX,
                                              circleY,
	                                              shapeRadius,
                                              hitIndex);
	                        }
                        }
                    }
	            }

	            // Each line joins the centers of consecutive rects in sorted order, in a copy of
	            // the stroke paint with the section color.
	            if ("1".equals(date) && (null != highlightLayer)){
	                Paint paint = new Paint(strokePaint);
	                paint.setColor(color);
	                // each line connects a rect to the next one in order
                    int index = 0;
                    // Zero or one rect draws no line; three rects give indices 0 and 1, so two
                    // lines.
                    while (index <= hitRects.size() - 2) {
	                    EditableShape link = highlightLayer.addLine(paint);
                        link.setStartPoint((hitRects.get(index).left + hitRects.get(index).right) / 2,
                                (hitRects.get(index).top + hitRects.get(index).bottom) / 2);
                        index++;

                        link.setEndPoint((hitRects.get(index).left + hitRects.get(index).right) / 2,
                                (hitRects.get(index).top + hitRects.get(index).bottom) / 2);
	                    // Cleared after each add so no new line is left selected.
	                    highlightLayer.clearSelection();
                    }
	            
	            }
	            
	            if (!TextUtils.isEmpty(shape) && !"0".equals(shape) && (null != shapeLayer)) {

	                // The bounds start inverted (left at viewWidth, right at 0) so the first rect
	                // sets all four edges.
	                float left = viewWidth;
	                float top = viewHeight;
	                float right = 0;
	                float bottom = 0;
	                for (int index = 0; index < hitRects.size(); index++) {
	                    RectF rect = hitRects.get(index);
	                    if (rect.left < left) {
	                        left = rect.left;
	                    }
	                    if (rect.top < top) {
	                        top = rect.top;
	                    }
	                    if (rect.right > right) {
	                        right = rect.right;
	                    }
	                    if (rect.bottom > bottom) {
	                        bottom = rect.bottom;
	                    }
	                }

	                
	                // Without rects the inverted bounds would remain, so no shape is added; the
	                // shape codes match item.date.
	                if (hitRects.size() > 0) {
	                    Paint paint = new Paint(strokePaint);
	                    paint.setColor(color);
	                    EditableShape editShape = null;
	                    if ("1".equals(shape)) {
	                    	editShape=shapeLayer.addCircleFill(paint);
	                        
	                    }else if ("2".equals(shape)) {
	                    	editShape=shapeLayer.addCircleStroke(paint);
                        }else if ("3".equals(shape)) {
                            editShape=shapeLayer.addRectFill(paint);
                        }else if ("4".equals(shape)) {
                            editShape=shapeLayer.addRectStroke(paint);
	                    }
                        if (null != editShape) {
	                        editShape.setBounds(left, top, right, bottom);
	                    }
	                }
	            }
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        try{
            RectF rectOfText = new RectF();
            // The note spans from 7 dp below the top of the cell at row daysCount + 1, column 2,
            // to the bottom of row daysCount + 2, column 0. Its right edge sits 20 pixels inside
            // the view.
            this.textLayer.findIndex(daysCount + 1 + "", 2, rectOfText);
            float left = rectOfText.left;
            float top = rectOfText.top + (7 * this.density);
            float right = this.viewWidth - 20;
            this.textLayer.findIndex(daysCount + 2 + "", 0, rectOfText);
            float bottom = rectOfText.bottom;
            if (!TextUtils.isEmpty(contentRow.comment) && (this.noteLayer != null)) {
                TextSprit tips1 = this.noteLayer.addTipsSprite(
                        contentRow.comment,
                        this.strokePaint,
                        left, top,
                        right - left,
                        bottom - top);
                tips1.setColor6(ColorPalette.colors[7]);
                // The text size is 14 dp.
                tips1.setTextSizeClamped(this.displayMetrics.density * 14);
                tips1.fitWidth();
            }
            if (this.highlightLayer != null) {
                // Run after all shapes are placed so the lines follow the final cell positions.
                highlightLayer.relocate(this.textLayer, this.contentLayer);
            }
            
            // The hit flag "1" or "0" picks one of two drawables, offset by 8 dp or 4 dp from the
            // cell at column 2 of row daysCount + 1; other values add no icon.
            if (("1".equals(slot.children.get(pageIndex).hit))&& (iconLayer != null)) {
            	this.textLayer.findIndex(daysCount + 1 + "", 2, rectOfText);
                int iconMargin = (int)(8 * density);
                int iconTop = (int)(rectOfText.left - 8 * density);
                int iconBottom = (int)(rectOfText.top + 6 * density );
                iconLayer.add(this.getResources().getDrawable(2131232311), iconMargin,
    					iconBottom, iconTop, iconBottom + iconTop - iconMargin);
            }else if ("0".equals(slot.children.get(pageIndex).hit)) {
            	this.textLayer.findIndex(daysCount + 1 + "", 2, rectOfText);
                int iconMargin = (int)(4 * density);
                int iconTop = (int)(rectOfText.left - 4 * density);
                int iconBottom = (int)(rectOfText.top + 3 * density );
                iconLayer.add(this.getResources().getDrawable(2131232310), iconMargin,
    					iconBottom, iconTop, iconBottom + iconTop - iconMargin);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Make sure the View is ready to be drawn
        if (!ready) {
            return;
        }
        
        drawContent(canvas);
    }
    
    /**
     * Takes the spec size for AT_MOST and EXACTLY. The first time the height becomes non-zero,
     * resetScroll recomputes zoom and maxScroll against the real viewport.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int tempMeasuredHeight = measuredHeight;
        measuredHeight = measureHeight(heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        //不断设置控件的大小

        setMeasuredDimension(measuredWidth, measuredHeight);
        if (tempMeasuredHeight == 0 && measuredHeight != 0) {
        	this.resetScroll();
        }
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if ((specMode == View.MeasureSpec.AT_MOST)
                || (specMode == View.MeasureSpec.EXACTLY)) {
            result = specSize;
        } else { 
            // UNSPECIFIED specs fall back to 500 pixels.
            result = 500;  
        }
        return result;
    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if ((specMode == View.MeasureSpec.AT_MOST)
                || (specMode == View.MeasureSpec.EXACTLY)) {
            result = specSize;
        } else { 
            // Same 500-pixel fallback as the height.
            result = 500;  
        }
        return result;
    }

    /**
     * Renders the content and the footer banner into a bitmap scaled to the export width.
     */
    public Bitmap renderToBitmap() 
    {
    	//创建一个40dp的标题

        float factor = this.exportWidth / this.viewWidth;
        // The previous export is recycled before replacement, so any bitmap returned earlier
        // becomes unusable here.
        if ((null != cacheBitmap) && (!cacheBitmap.isRecycled())) {
        	cacheBitmap.recycle();
        	cacheBitmap =null;
        }
        // The size is the content plus a 40 dp footer, both times factor; for example viewWidth
        // 1080, viewHeight 3000 and density 3 give 640 by about 1848.
        cacheBitmap = Bitmap.createBitmap((int) (this.viewWidth * factor),
                                          (int) (this.viewHeight * factor +
                                                 40 * density * factor),
                                          Bitmap.Config.ARGB_8888);
        
        
        Canvas canvas = new Canvas(cacheBitmap);
        
        // Draws at unscaled content coordinates with no zoom or offsetX, in the screen's layer
        // order but without the icon layer.
        canvas.scale(factor, factor);
        if (null != backgroundLayer) {
            backgroundLayer.draw(canvas);
        }
        if (null != highlightLayer) {
            highlightLayer.draw(canvas);
        }
        if (null != shapeLayer) {
            shapeLayer.drawAll(canvas);
        }
        if (null != contentLayer) {
            contentLayer.draw(canvas);
        }
        if (null != frameLayer) {
            frameLayer.draw(canvas);
        }
        if (null != textLayer) {
            textLayer.draw(canvas);
        }
        if (null != noteLayer) {
            noteLayer.drawTextSprites(canvas);
        }
        
        drawHeader(canvas, null);
    	
        return cacheBitmap;
    }

    /**
     * Fills a 40 dp strip starting at viewHeight and draws a 30 dp square drawable 10 dp from the
     * left and 5 dp into the strip. It then draws a fixed bold 16 dp caption at 50 dp from the
     * left.
     */
    private void drawHeader(Canvas canvas, Bitmap bitmap) {
    	Paint paint = new Paint();
    	paint.setColor(0xff252424);

    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawRect(0, this.viewHeight, this.viewWidth, this.viewHeight+40*this.density, paint);
        Drawable drawable = this.getResources().getDrawable(2131230858);
        drawable.setBounds((int)(10*density), (int)(this.viewHeight+5*density), (int)(10*density+30*density), (int)(this.viewHeight+35*density));
		drawable.draw(canvas);

		paint.setColor(0xffda5861);
		paint.setTextSize(density*16);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		Rect rect = new Rect();
		String text = "来自《大公鸡七星彩》手机软件";
		paint.getTextBounds(text, 0, text.length(), rect);
        // The baseline sits 20 dp into the strip plus half the text's bound height, roughly
        // centering the caption vertically.
        canvas.drawText(text,(int)(10*density+40*density),20*density+this.viewHeight+(rect.bottom-rect.top)*1/2, paint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are consumed even when not interactive, so parents do not receive them.
        if (!interactive) {
            return true;
        }
        return touchHandler.handleTouch(ev);
    }

    /**
     * Sets the content size and zoom, derives gaps from density, and rebuilds every layer when
     * pages exist, which discards anything drawPage had added. It then recomputes maxScroll at
     * scale 1, scrolls to the bottom and marks the view ready. displayMetrics must already be set.
     */
    public void layoutPages(int width, int height, ThemeStyle colors) 
    {
        //设置控件的高度
        viewWidth = width;
        viewHeight = height;
        setZoom(1);

        if (!isInEditMode()) {
            screenHeight = displayMetrics.heightPixels;
        }

        final float density = displayMetrics.density;
        margin = smallGap * density;
        spacing = largeGap * density;

        if (null != pages) {
        	
            int lastDayOfWeek = Integer.parseInt(pages.get(0).issue);
        	
            backgroundLayer = new ChartGrid(viewWidth, viewHeight, density,
                    					 lastDayOfWeek % 4,
                                             pages.size(), colors);
            highlightLayer = new LineAutoLayer(viewWidth, viewHeight,
                                            displayMetrics.density);
            shapeLayer = new ShapeLayer(viewWidth, viewHeight,
                                            displayMetrics.density);

            textLayer = new ContentLayer(viewWidth, viewHeight, displayMetrics.density, pages, colors, true, this.title);
            contentLayer = new AutoShapeLayer(viewWidth, viewHeight,
                                          displayMetrics.density);

            // The content layer reports to the text layer through this listener.
            contentLayer.setListener(textLayer);
            iconLayer = new DrawableBatch();
            frameLayer = new HandDrawLayer();
            noteLayer = new TextLayer(width, height, displayMetrics.density);
            this.density = displayMetrics.density;
            interactive = true;
        }

        int outerHeight = (measuredHeight == 0 ?
                            screenHeight : measuredHeight);
        maxScroll = viewHeight - outerHeight;
        if (maxScroll < 0) {
        	maxScroll = 0;
        }
        if (strokePaint  == null) {
        	strokePaint = new Paint();
        }
        // The first view shows the bottom of the content, where the last rows are.
        scrollTo(0, (int)maxScroll);
        ready = true;
    }
    
    /**
     * Returns to scale 1 and scrolls by maxScroll; clamping in scrollByDelta leaves the view at
     * the bottom whatever the current scroll.
     */
    public void resetScroll() {
        setZoom(1);
        scrollByDelta(maxScroll);
    }

    /**
     * Returns -1 when storage is not mounted, 1 on FileNotFoundException, 2 on IOException and 0
     * otherwise, including when no URI was created. It renders like renderToBitmap into its own
     * bitmap and leaves cacheBitmap untouched.
     */
    public int saveToGallery(String btname) 
    {
    	if (!FileUtil.isExternalStorageMounted()) {
    		return -1;
    	}
        float factor = this.exportWidth / this.viewWidth;
        Bitmap bitmap = Bitmap.createBitmap(
                                          (int)(this.viewWidth * factor),
                                          (int)(this.viewHeight * factor +
                                                 40 * density * factor),
                                          Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(factor, factor);
        if (null != backgroundLayer) {
            backgroundLayer.draw(canvas);
        }
        if (null != highlightLayer) {
            highlightLayer.draw(canvas);
        }
        if (null != shapeLayer) {
            shapeLayer.drawAll(canvas);
        }
        if (null != contentLayer) {
            contentLayer.draw(canvas);
        }
        if (null != frameLayer) {
            frameLayer.draw(canvas);
        }
        if (null != textLayer) {
            textLayer.draw(canvas);
        }
        if (null != noteLayer) {
            noteLayer.drawTextSprites(canvas);
        }

        drawHeader(canvas, null);

    	Uri uri = null;
    	try {
            uri = ImageStreamLoader.createImageUri(this.getContext(), btname, this.getResources().getString(2131755807));
	        if (null != uri) {
	            OutputStream outUri = null;
	            outUri = this.getContext().getContentResolver().openOutputStream(uri);
	            if (null != outUri) {
	            	
	            	// The inner finally closes the stream even if compress or flush throws; that
	            	// IOException then reaches the outer catch and returns 2.
	            	try {
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outUri);
	            	
	                    outUri.flush();
	            	} finally {
	                    outUri.close();
	            	}
	            }
	            // Media scans are requested for both the content URI and the public Pictures path
	            // built from a string resource and the name.
	            this.getContext().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	            this.getContext().sendBroadcast(new Intent(
	            		Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + this.getResources().getString(2131755807) +"/"+ btname))); 


	        }
    	}catch (FileNotFoundException e) {
    		e.printStackTrace();
    		return 1;
    	}catch (IOException e) {
    		e.printStackTrace();
    		return 2;
    	}finally {
            // The local bitmap is recycled on every exit from the try, success or error.
            if (null != bitmap) {   
            	bitmap.recycle();
            }
    	}
    	return 0;
    }
    
    /**
     * Each constructor creates the Scroller that touch handling and computeScroll rely on.
     */
    public ViewingView(Context context) 
    {
		super(context);
        scroller = new Scroller(context);
	}

    public ViewingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public ViewingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }
}
