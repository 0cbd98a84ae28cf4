/*
 * Draws a chart canvas made of stacked layers, lets touch gestures add freehand strokes, shapes,
 * connecting lines, cell marks and text to those layers, and renders the result into a bitmap or a
 * JPEG. onTouchEvent hands events to ScrollTouchHandler in scroll mode, or else to
 * MultiTouchHandler. MultiTouchHandler forwards down, move and up to a DrawMode: textSelectMode
 * when a text sprite is hit, otherwise currentMode plus secondaryMode. Modes map screen points to
 * canvas coordinates with offsetX, zoom and the scroll position. They push each changed layer onto
 * undoStack, which undo, saveOperations and loadOperations share. layoutContent must build the
 * layers before touches take effect.
 */
package com.talvator.common.components;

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
import android.widget.EditText;
import android.widget.Scroller;

import com.talvator.common.components.draw.AutoShapeLayer;
import com.talvator.common.components.draw.ChartGrid;
import com.talvator.common.components.draw.ContentLayer;
import com.talvator.common.components.draw.DataSource;
import com.talvator.common.components.draw.DrawPathSprit;
import com.talvator.common.components.draw.EditableShape;
import com.talvator.common.components.draw.HandDrawLayer;
import com.talvator.common.components.draw.KinkedLineLayer;
import com.talvator.common.components.draw.LineAutoLayer;
import com.talvator.common.components.draw.ShapeLayer;
import com.talvator.common.components.draw.TextController;
import com.talvator.common.components.draw.TextLayer;
import com.talvator.common.components.draw.TextSprit;
import com.talvator.common.utils.FileUtil;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ContentRow;
import com.talvator.lottery.bean.ThemeStyle;
import com.talvator.lottery.biz.AppPreferences;
import com.talvator.lottery.biz.UserSession;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘图视图——在走势图上绘制、缩放、撤销并导出图片。
 *
 * <p>内部维护多个图层，由 {@link DrawMode} 处理 ACTION_DOWN/MOVE/UP 三段流程，支持双指缩放与滚动。</p>
 */

public class DrawingView extends View {
    /**
     * Minimum finger travel, in screen pixels, before a touch counts as a drag. It is static, so
     * all instances share it. layoutContent raises it to 4 × density when that is larger and never
     * lowers it; density 3 gives 12. StrokeMode also compares canvas-space distances against it.
     */
    private static float dragThreshold = 4.0F;

    /**
     * Copied from the display metrics in layoutContent once items exist. It sizes the export
     * footer strip (50 × density) and the drag threshold.
     */
    private float density = 1.0F;

    /**
     * Canvas-to-view scale, written only by setZoom. setZoom ignores values of 0 or less, and
     * below 1 it raises the value to viewHeight / canvasHeight so the zoomed canvas is never
     * shorter than the view.
     */
    private float zoom = 1.0F;

    /**
     * Left shift that centres a zoomed-out canvas: (1 - zoom) × canvasWidth / 2, and 0 at zoom 1
     * or more. Every mode subtracts it from the touch x before dividing by zoom, and drawContent
     * paints side bars of this width.
     */
    private float offsetX = 0.0F;

    /**
     * When true, onTouchEvent routes events to scrollTouchHandler, so touches only scroll and zoom
     * and never reach a drawing mode.
     */
    private boolean scrollMode = false;

    /**
     * One gesture handler driven by MultiTouchHandler: start on ACTION_DOWN, move on each
     * single-finger ACTION_MOVE, end on ACTION_UP, and cancel(true) followed by end when a second
     * finger lands. When the mode is held as activeMode, end returning 0 releases it and any other
     * value keeps it for the next gesture. MultiTouchHandler ignores the values returned by cancel
     * and move.
     */
    abstract class DrawMode {
        abstract int cancel(boolean fromMulti);

        abstract void start(float touchX, float touchY);

        abstract int move(float touchX, float touchY);

        abstract int end(float touchX, float touchY);
    }

    /**
     * Freehand drawing into penLayer. No sprite exists until the finger has travelled more than
     * dragThreshold screen pixels from the down point. After that, each sampled step of at least
     * dragThreshold canvas units adds a segment. end closes the path and records one undo step.
     */
    class StrokeMode extends DrawMode {
        private boolean dragStarted = false;

        /**
         * 按下时的触点
         */
        private float downX, downY;

        /**
         * 下一段曲线的起点（画布坐标）
         */
        private float startX, startY;

        @Override
        int cancel(boolean fromMulti) {
            // Only a second finger discards the sprite being drawn, so starting a pinch mid-stroke
            // leaves no stray line. A cancel without fromMulti keeps it.
            if (fromMulti) {
                if (null != penLayer.getCurrent()) {
                    penLayer.removeLast();
                    penLayer.clearSelection();
                }
            }
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            downX = touchX;
            downY = touchY;
            // Screen-to-canvas mapping used by every mode: remove the centring shift, add the
            // vertical scroll, then divide by zoom. Example: zoom 0.5, offsetX 180, scrollY 40 and
            // touch (280, 60) give canvas (200, 200).
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
            // Reset for each gesture, so every new touch must cross the threshold again before a
            // sprite is added.
            dragStarted = false;
        }

        @Override
        int move(float touchX, float touchY) {
            // penLayer is null until layoutContent has run with items set.
            if (null == penLayer) {
                return 0;
            }

            if (!dragStarted) {
                // The new sprite starts at the down point rather than where the threshold was
                // crossed, so the first segment covers that initial travel.
                if (dragThreshold < Math.abs(downX - touchX) || dragThreshold < Math.abs(downY - touchY)) {
                    penLayer.addSprit(paint).setStart(startX, startY);
                    dragStarted = true;
                }
            }

            float endX = (touchX - offsetX) / zoom;
            float endY = (touchY + getScrollY()) / zoom;
            float distX = Math.abs(endX - startX);
            float distY = Math.abs(endY - startY);
            DrawPathSprit sprit = penLayer.getCurrent();
            if (null == sprit) {
                return 0;
            }

            // Same threshold, but measured in canvas units. At zoom 2 with a threshold of 4, the
            // finger must move 8 screen pixels before the next segment. Smaller steps return 0 and
            // fold into the next step, because startX/startY stay put.
            boolean shouldDraw = distX >= dragThreshold || distY >= dragThreshold;

            if (shouldDraw) {
                // addCurve gets the previous sample and the midpoint between it and the current
                // point; the current point then becomes the start of the next segment. Example:
                // start (100, 100) and current (110, 120) pass midpoint (105, 110) and move the
                // start to (110, 120).
                sprit.addCurve(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                startX = endX;
                startY = endY;
                return 1;
            }

            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // With no current sprite, as after a tap that never crossed the threshold, nothing is
            // closed or recorded.
            DrawPathSprit sprit = penLayer.getCurrent();
            if (null == sprit) {
                return 0;
            }

            // The path ends at the last sample that produced a segment, not at the up point, which
            // may lie closer than the threshold.
            sprit.setEnd(startX, startY);
            penLayer.clearSelection();
            // undoStack stores the layer touched by each completed edit, newest last; penLayer
            // appears once per finished stroke.
            undoStack.add(penLayer);
            return 0;
        }
    }

    /**
     * Tap handler, returned by modeFor as a secondaryMode, that toggles a filled circle mark in
     * mosaicLayer on the content cell under the finger. A tap on an unmarked cell adds the mark; a
     * tap on a marked cell erases it. Drags are ignored, so the primary mode receiving the same
     * events can draw without this mode also stamping.
     */
    class MarkerStampMode extends DrawMode {

        private float downX, downY;

        private float startX, startY;

        private boolean suppressed;

        @Override
        int cancel(boolean fromMulti) {
            // cancel(true) marks the gesture so end ignores it; start clears the flag at the next
            // touch.
            suppressed = fromMulti;
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            suppressed = false;
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            // Marks are placed on release only, so moves are ignored.
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            if (null == mosaicLayer) {
                return 0;
            }

            // Only a tap stamps. Travel beyond dragThreshold on either axis between down and up
            // returns without a mark, leaving the drag to the primary mode.
            boolean overThreshold = dragThreshold < Math.abs(downX - touchX) || dragThreshold < Math.abs(downY - touchY);
            if (overThreshold) {
                return 0;
            }

            if (suppressed) {
                return 0;
            }

            float canvasX = (touchX - offsetX) / zoom;
            float canvasY = (touchY + getScrollY()) / zoom;

            if (null == itemLayer) {
                return 0;
            }

            RectF bounds = new RectF();
            // hitTest fills bounds and returns a cell index, or -1. The up point is tried first
            // and the down point second, so a tap that drifts off a cell edge, by at most the
            // threshold, still hits the cell it started on.
            int spriteIndex = itemLayer.hitTest(canvasX, canvasY, bounds);
            if (spriteIndex == -1) {
                spriteIndex = itemLayer.hitTest(startX, startY, bounds);
            }
            if (spriteIndex == -1) {
                return 0;
            }

            float padding = radiusSmall;

            // Cells whose index modulo 8 is 1 to 4 get the larger inset radiusLarge (6 × density);
            // all others get radiusSmall (3 × density). Example: index 10 gives 2, large; index 13
            // gives 5, small; index 8 gives 0, small.
            if (spriteIndex % 8 >= 1 && spriteIndex % 8 <= 4) {
                padding = radiusLarge;
            }

            float centerX = (bounds.left + bounds.right) / 2;
            float centerY = (bounds.top + bounds.bottom) / 2;
            // The mark is centred in the cell, with radius equal to half the shorter side minus
            // the inset. Example: a 60 × 48 cell at density 2 with index 3 gives 48 / 2 - 12 = 12.
            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - padding;
            // A cell that mosaicLayer already marks is toggled off. An undo step is recorded only
            // when eraseSprite reports at least one removal.
            if (mosaicLayer.containsHit(spriteIndex)) {
                int removed = mosaicLayer.eraseSprite(centerX, centerY, radius, spriteIndex);
                if (removed > 0) {
                    undoStack.add(mosaicLayer);
                }
            } else {
                // A new mark uses the current pen colour and is recorded at once. Both line layers
                // then receive itemLayer and mosaicLayer through relocate; the erase branch does
                // not call relocate.
                mosaicLayer.addCircleFill(paint.getColor(), centerX, centerY, radius, spriteIndex);
                undoStack.add(mosaicLayer);
                if (null != lineLayer) {
                    lineLayer.relocate(itemLayer, mosaicLayer);
                }
                if (null != shapeLayer) {
                    shapeLayer.relocate(itemLayer, mosaicLayer);
                }
            }

            return 0;
        }
    }

    /**
     * Same tap-to-toggle flow as MarkerStampMode, but the mark added to mosaicLayer is a stroked
     * circle in the pen colour.
     */
    class PenStampMode extends DrawMode {
        private float downX, downY;

        private float startX, startY;

        private boolean suppressed = false;

        @Override
        int cancel(boolean fromMulti) {
            // A second finger suppresses the stamp for this gesture; start clears the flag.
            suppressed = fromMulti;
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            suppressed = false;
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            if (null == mosaicLayer) {
                return 0;
            }

            // A drag of more than dragThreshold pixels on either axis is not a tap and adds
            // nothing.
            boolean overThreshold = dragThreshold < Math.abs(downX - touchX) || dragThreshold < Math.abs(downY - touchY);
            if (overThreshold) {
                return 0;
            }

            if (suppressed) {
                return 0;
            }

            float canvasX = (touchX - offsetX) / zoom;
            float canvasY = (touchY + getScrollY()) / zoom;

            if (null == itemLayer) {
                return 0;
            }

            RectF bounds = new RectF();
            // Up point first, down point as fallback; -1 from both means the tap missed every
            // cell.
            int spriteIndex = itemLayer.hitTest(canvasX, canvasY, bounds);
            if (spriteIndex == -1) {
                spriteIndex = itemLayer.hitTest(startX, startY, bounds);
            }
            if (spriteIndex == -1) {
                return 0;
            }

            float padding = radiusSmall;

            // Same inset rule as the filled-circle stamp: index modulo 8 in 1 to 4 uses
            // radiusLarge, otherwise radiusSmall.
            if (spriteIndex % 8 >= 1 && spriteIndex % 8 <= 4) {
                padding = radiusLarge;
            }

            float centerX = (bounds.left + bounds.right) / 2;
            float centerY = (bounds.top + bounds.bottom) / 2;
            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - padding;
            // If the cell already has a mark, erase it, recording undo only if something was
            // removed. Otherwise add a stroked circle, record it and let the line layers relocate.
            if (mosaicLayer.containsHit(spriteIndex)) {
                int removed = mosaicLayer.eraseSprite(centerX, centerY, radius, spriteIndex);
                if (removed > 0) {
                    undoStack.add(mosaicLayer);
                }
            } else {
                mosaicLayer.addCircleStroke(paint.getColor(), centerX, centerY, radius, spriteIndex);
                undoStack.add(mosaicLayer);
                if (null != lineLayer) {
                    lineLayer.relocate(itemLayer, mosaicLayer);
                }
                if (null != shapeLayer) {
                    shapeLayer.relocate(itemLayer, mosaicLayer);
                }
            }

            return 0;
        }
    }

    /**
     * Tap-to-toggle like the other stamp modes, but the mark is a filled rectangle built from the
     * same centre and inset radius.
     */
    class HighlightStampMode extends DrawMode {

        private float downX, downY;

        private float startX, startY;

        private boolean suppressed;

        @Override
        int cancel(boolean fromMulti) {
            // A pinch that starts during the tap blocks the stamp on release.
            suppressed = fromMulti;
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            suppressed = false;
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            if (null == mosaicLayer) {
                return 0;
            }

            // Drags beyond the threshold are left to the primary mode.
            boolean overThreshold = dragThreshold < Math.abs(downX - touchX) || dragThreshold < Math.abs(downY - touchY);
            if (overThreshold) {
                return 0;
            }

            if (suppressed) {
                return 0;
            }

            float canvasX = (touchX - offsetX) / zoom;
            float canvasY = (touchY + getScrollY()) / zoom;

            if (null == itemLayer) {
                return 0;
            }

            RectF bounds = new RectF();
            // Falls back to the down point when the up point misses every cell.
            int spriteIndex = itemLayer.hitTest(canvasX, canvasY, bounds);
            if (spriteIndex == -1) {
                spriteIndex = itemLayer.hitTest(startX, startY, bounds);
            }
            if (spriteIndex == -1) {
                return 0;
            }

            float padding = radiusSmall;

            if (spriteIndex % 8 >= 1 && spriteIndex % 8 <= 4) {
                padding = radiusLarge;
            }

            float centerX = (bounds.left + bounds.right) / 2;
            float centerY = (bounds.top + bounds.bottom) / 2;
            // Example: a 50 × 50 cell at density 3 with index 9 (9 % 8 = 1, large inset 18) gives
            // radius 25 - 18 = 7.
            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - padding;
            if (mosaicLayer.containsHit(spriteIndex)) {
                int removed = mosaicLayer.eraseSprite(centerX, centerY, radius, spriteIndex);
                if (removed > 0) {
                    undoStack.add(mosaicLayer);
                }
            } else {
                // Filled rectangle in the pen colour. After it is recorded, the line layers are
                // given both layers through relocate.
                mosaicLayer.addRectFill(paint.getColor(), centerX, centerY, radius, spriteIndex);
                undoStack.add(mosaicLayer);
                if (null != lineLayer) {
                    lineLayer.relocate(itemLayer, mosaicLayer);
                }
                if (null != shapeLayer) {
                    shapeLayer.relocate(itemLayer, mosaicLayer);
                }
            }

            return 0;
        }
    }

    /**
     * Tap-to-toggle like the other stamp modes; this one adds a stroked rectangle in the pen
     * colour.
     */
    class BrushStampMode extends DrawMode {

        private float downX, downY;

        private float startX, startY;

        private boolean suppressed;

        @Override
        int cancel(boolean fromMulti) {
            suppressed = fromMulti;
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            suppressed = false;
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            if (null == mosaicLayer) {
                return 0;
            }

            // Travel past the threshold means a drag, so no rectangle is stamped.
            boolean overThreshold = dragThreshold < Math.abs(downX - touchX) || dragThreshold < Math.abs(downY - touchY);
            if (overThreshold) {
                return 0;
            }

            if (suppressed) {
                return 0;
            }

            float canvasX = (touchX - offsetX) / zoom;
            float canvasY = (touchY + getScrollY()) / zoom;

            if (null == itemLayer) {
                return 0;
            }

            RectF bounds = new RectF();
            // Cell under the up point, or under the down point if that misses.
            int spriteIndex = itemLayer.hitTest(canvasX, canvasY, bounds);
            if (spriteIndex == -1) {
                spriteIndex = itemLayer.hitTest(startX, startY, bounds);
            }
            if (spriteIndex == -1) {
                return 0;
            }

            float padding = radiusSmall;

            if (spriteIndex % 8 >= 1 && spriteIndex % 8 <= 4) {
                padding = radiusLarge;
            }

            float centerX = (bounds.left + bounds.right) / 2;
            float centerY = (bounds.top + bounds.bottom) / 2;
            // Example: a 40 × 64 cell at density 2 with index 6 (6 % 8 = 6, small inset 6) gives
            // radius 20 - 6 = 14.
            float radius = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2 - padding;
            // Toggle: erase an existing mark, or add a stroked rectangle and relocate the line
            // layers.
            if (mosaicLayer.containsHit(spriteIndex)) {
                int removed = mosaicLayer.eraseSprite(centerX, centerY, radius, spriteIndex);
                if (removed > 0) {
                    undoStack.add(mosaicLayer);
                }
            } else {
                mosaicLayer.addRectStroke(paint.getColor(), centerX, centerY, radius, spriteIndex);
                undoStack.add(mosaicLayer);
                if (null != lineLayer) {
                    lineLayer.relocate(itemLayer, mosaicLayer);
                }
                if (null != shapeLayer) {
                    shapeLayer.relocate(itemLayer, mosaicLayer);
                }
            }

            return 0;
        }
    }

    /**
     * Drag to draw a stroked circle in strokeLayer whose bounds run from the down point to the
     * current point. The shape appears on the first move at least dragThreshold pixels from the
     * down point. Every later move that is still that far from the down point re-bounds it. end
     * records strokeLayer and deselects.
     */
    class LineMode extends DrawMode {
        /**
         * 按下时的触点
         */
        private float downX, downY;

        /**
         * 图形的起点（画布坐标）
         */
        private float startX, startY;

        /**
         * Set by move and cleared only by cancel(true).
         */
        EditableShape shape;

        @Override
        int cancel(boolean fromMulti) {
            // A second finger removes the shape being stretched, if strokeLayer has one selected,
            // and forgets it.
            if (fromMulti) {
                if (null != strokeLayer.getSelection()) {
                    shape = null;
                    strokeLayer.removeLast();
                    strokeLayer.clearSelection();
                }
            }
            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == strokeLayer) {
                return 0;
            }

            float endX = (touchX - offsetX) / zoom;
            float endY = (touchY + getScrollY()) / zoom;

            // Uses <= here, so travel of exactly dragThreshold already starts the shape;
            // StrokeMode uses a strict <.
            if (dragThreshold <= Math.abs(downX - touchX) || dragThreshold <= Math.abs(downY - touchY)) {

                // A shape is created only when strokeLayer has none selected; otherwise the
                // selected shape is re-bounded.
                shape = strokeLayer.getSelection();
                if (null == shape) {
                    shape = strokeLayer.addCircleStroke(paint);
                }
                // Bounds are given as two corners in drag order; the start corner stays fixed at
                // the down point.
                shape.setBounds(startX, startY, endX, endY);
                return 1;
            }

            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // strokeLayer is pushed when shape is non-null. Clearing the selection afterwards
            // makes the next drag create a new shape instead of resizing this one.
            if (null != shape) {
                undoStack.add(strokeLayer);
            }

            strokeLayer.clearSelection();
            return 0;
        }
    }

    /**
     * Drag handler that works like LineMode, except that the shape it adds to strokeLayer is a
     * filled circle.
     */
    class ArrowMode extends DrawMode {
        /**
         * 按下时的触点
         */
        private float downX, downY;

        /**
         * 图形的起点（画布坐标）
         */
        private float startX, startY;

        EditableShape shape;

        @Override
        int cancel(boolean fromMulti) {
            // On a second finger, the selected filled circle is removed from strokeLayer and
            // forgotten.
            if (fromMulti) {
                if (null != strokeLayer.getSelection()) {
                    shape = null;
                    strokeLayer.removeLast();
                    strokeLayer.clearSelection();
                }
            }
            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == strokeLayer) {
                return 0;
            }

            float endX = (touchX - offsetX) / zoom;
            float endY = (touchY + getScrollY()) / zoom;

            // Travel of at least dragThreshold from the down point, on either axis, creates or
            // re-bounds the shape.
            if (dragThreshold <= Math.abs(downX - touchX) || dragThreshold <= Math.abs(downY - touchY)) {
                shape = strokeLayer.getSelection();
                if (null == shape) {
                    // Created with the current paint only when strokeLayer has no selection.
                    shape = strokeLayer.addCircleFill(paint);
                }
                shape.setBounds(startX, startY, endX, endY);
                return 1;
            }

            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // One undo entry per release while a shape is held; clearing the selection lets the
            // next drag start a new circle.
            if (null != shape) {
                undoStack.add(strokeLayer);
            }

            strokeLayer.clearSelection();

            return 0;
        }
    }

    /**
     * Drag to draw a straight line in lineLayer. The line is created once travel exceeds
     * dragThreshold. Each end snaps to the centre of the content cell under it when mosaicLayer
     * marks that cell, so lines can join marked cells.
     */
    class RectMode extends DrawMode {
        /**
         * 起点（画布坐标）
         */
        private float startX, startY;

        /**
         * Last canvas point seen by move; end checks it against marked cells.
         */
        private float currentX, currentY;

        EditableShape shape;

        /**
         * 按下时的触点
         */
        private float rawDownX, rawDownY;

        /**
         * True once the line has been created in this gesture; start resets it.
         */
        boolean moved = false;

        /**
         * Reused by hitTest to receive the bounds of the hit cell.
         */
        RectF rect = new RectF();

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A second finger removes the line in progress if lineLayer still has a current
                // one.
                if (null != lineLayer.getCurrent()) {
                    shape = null;
                    lineLayer.removeLast();
                    lineLayer.clearSelection();
                }
            }
            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            rawDownX = touchX;
            rawDownY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
            // Seeded with the down point, so end has a defined point if no move arrives.
            currentX = startX;
            currentY = startY;
            moved = false;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == lineLayer) {
                return 0;
            }

            if (!moved) {
                if (dragThreshold < Math.abs(rawDownX - touchX) || dragThreshold < Math.abs(rawDownY - touchY)) {
                    shape = lineLayer.addLine(paint);
                    // The start snaps to the centre of the cell under the down point only if
                    // mosaicLayer already marks that cell; otherwise it stays at the raw down
                    // point. Example: a marked cell with bounds (100, 200)-(160, 260) puts the
                    // start at (130, 230).
                    int tapSpriteIndex = itemLayer.hitTest(startX, startY, rect);
                    if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                        shape.setStartPoint((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                    } else {
                        shape.setStartPoint(startX, startY);
                    }
                    moved = true;
                }
            }

            // Tracked on every move, even below the threshold, so end tests the latest position.
            currentX = (touchX - offsetX) / zoom;
            currentY = (touchY + getScrollY()) / zoom;
            // Re-read from the layer on each move; a null current line means there is nothing to
            // update yet.
            shape = lineLayer.getCurrent();
            if (null == shape) {
                return 0;
            }
            shape.setEndPoint(currentX, currentY);
            return 1;
        }

        @Override
        int end(float touchX, float touchY) {
            // On release, the end point snaps to a marked cell's centre just as the start did. Off
            // a marked cell, it stays where the last move put it. One undo step is recorded per
            // line.
            shape = lineLayer.getCurrent();
            if (null != shape) {
                int tapSpriteIndex = itemLayer.hitTest(currentX, currentY, rect);
                if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                    shape.setEndPoint((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                }
                undoStack.add(lineLayer);
            }

            // Deselecting ends this line, so the next drag adds a new one.
            lineLayer.clearSelection();
            return 0;
        }
    }

    /**
     * Drag handler like LineMode that adds a stroked rectangle to strokeLayer, spanning from the
     * down point to the finger.
     */
    class ShapeMode extends DrawMode {
        /**
         * 按下时的触点
         */
        private float downX, downY;

        /**
         * 图形的起点（画布坐标）
         */
        private float startX, startY;

        EditableShape shape;

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A pinch removes the selected rectangle and forgets it.
                if (null != strokeLayer.getSelection()) {
                    shape = null;
                    strokeLayer.removeLast();
                    strokeLayer.clearSelection();
                }
            }

            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == strokeLayer) {
                return 0;
            }

            float endX = (touchX - offsetX) / zoom;
            float endY = (touchY + getScrollY()) / zoom;

            // Re-bounds on every move at least dragThreshold from the down point; closer moves
            // leave the rectangle as it was.
            if (dragThreshold <= Math.abs(downX - touchX) || dragThreshold <= Math.abs(downY - touchY)) {
                shape = strokeLayer.getSelection();
                if (null == shape) {
                    shape = strokeLayer.addRectStroke(paint);
                }
                shape.setBounds(startX, startY, endX, endY);
                return 1;
            }

            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // One undo entry per release while a shape is held.
            if (null != shape) {
                undoStack.add(strokeLayer);
            }

            strokeLayer.clearSelection();

            return 0;
        }
    }

    /**
     * Drag handler like LineMode that adds a filled rectangle to strokeLayer, spanning from the
     * down point to the finger.
     */
    class CurveMode extends DrawMode {
        /**
         * 按下时的触点
         */
        private float downX, downY;

        /**
         * 图形的起点（画布坐标）
         */
        private float startX, startY;

        EditableShape shape;

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A pinch removes the selected filled rectangle and forgets it.
                if (null != strokeLayer.getSelection()) {
                    shape = null;
                    strokeLayer.removeLast();
                    strokeLayer.clearSelection();
                }
            }

            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downX = touchX;
            downY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == strokeLayer) {
                return 0;
            }
            float endX = (touchX - offsetX) / zoom;
            float endY = (touchY + getScrollY()) / zoom;

            if (dragThreshold <= Math.abs(downX - touchX) || dragThreshold <= Math.abs(downY - touchY)) {
                shape = strokeLayer.getSelection();
                if (null == shape) {
                    // Created with the current paint only when strokeLayer has no selection, then
                    // stretched by later moves.
                    shape = strokeLayer.addRectFill(paint);
                }
                shape.setBounds(startX, startY, endX, endY);
                return 1;
            }

            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // strokeLayer is pushed when a shape is held; the selection is then cleared for the
            // next drag.
            if (null != shape) {
                undoStack.add(strokeLayer);
            }

            strokeLayer.clearSelection();
            return 0;
        }
    }

    /**
     * Drag handler like RectMode, adding to shapeLayer a line made by addUpLine with the canvas
     * width, and snapping both ends to marked cells. Unlike RectMode, end writes the end point,
     * snapped or not, whenever a current shape exists.
     */
    class ShapeDragMode extends DrawMode {
        private float startX, startY;

        private float currentX, currentY;

        private float downRawX, downRawY;

        EditableShape shape;

        boolean moved = false;

        RectF rect = new RectF();

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A second finger removes the line in progress from shapeLayer.
                if (null != shapeLayer.getCurrent()) {
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearSelection();
                }
            }
            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downRawX = touchX;
            downRawY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
            currentX = startX;
            currentY = startY;
            moved = false;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == shapeLayer) {
                return 0;
            }

            if (!moved) {
                if (dragThreshold < Math.abs(downRawX - touchX) || dragThreshold < Math.abs(downRawY - touchY)) {
                    // Created once, on the first move past the threshold; moved stays true for the
                    // rest of the gesture.
                    shape = shapeLayer.addUpLine(paint, canvasWidth);
                    int tapSpriteIndex = itemLayer.hitTest(startX, startY, rect);
                    // Start snaps to a marked cell's centre, otherwise it stays at the down point.
                    if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                        shape.setStartPoint((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                    } else {
                        shape.setStartPoint(startX, startY);
                    }
                    moved = true;
                }
            }

            currentX = (touchX - offsetX) / zoom;
            currentY = (touchY + getScrollY()) / zoom;
            shape = shapeLayer.getCurrent();
            if (null == shape) {
                return 0;
            }
            shape.setEndPoint(currentX, currentY);
            return 1;
        }

        @Override
        int end(float touchX, float touchY) {
            shape = shapeLayer.getCurrent();
            if (null != shape) {
                // The final end point is the last move position, replaced by the cell centre when
                // it lies on a marked cell; then one undo step is recorded.
                int tapSpriteIndex = itemLayer.hitTest(currentX, currentY, rect);
                if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                    currentX = (rect.right + rect.left) / 2;
                    currentY = (rect.top + rect.bottom) / 2;
                }
                shape.setEndPoint(currentX, currentY);
                undoStack.add(shapeLayer);
            }

            shapeLayer.clearSelection();
            return 0;
        }
    }

    /**
     * Same flow as ShapeDragMode, but the line added to shapeLayer comes from addDownLine.
     */
    class LineDragMode extends DrawMode {
        private float startX, startY;

        private float currentX, currentY;

        private float downRawX, downRawY;

        EditableShape shape;

        boolean moved = false;

        RectF rect = new RectF();

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A pinch removes the line in progress from shapeLayer.
                if (null != shapeLayer.getCurrent()) {
                    shape = null;
                    shapeLayer.removeLast();
                    shapeLayer.clearSelection();
                }
            }
            return 0;
        }


        @Override
        void start(float touchX, float touchY) {
            downRawX = touchX;
            downRawY = touchY;
            startX = (touchX - offsetX) / zoom;
            startY = (touchY + getScrollY()) / zoom;
            currentX = startX;
            currentY = startY;
            moved = false;
        }

        @Override
        int move(float touchX, float touchY) {
            if (null == shapeLayer) {
                return 0;
            }

            if (!moved) {
                if (dragThreshold < Math.abs(downRawX - touchX) || dragThreshold < Math.abs(downRawY - touchY)) {
                    // Created once per gesture, after the threshold is crossed.
                    shape = shapeLayer.addDownLine(paint, canvasWidth);
                    int tapSpriteIndex = itemLayer.hitTest(startX, startY, rect);
                    // Start snaps to a marked cell's centre, otherwise it stays at the down point.
                    if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                        shape.setStartPoint((rect.right + rect.left) / 2, (rect.top + rect.bottom) / 2);
                    } else {
                        shape.setStartPoint(startX, startY);
                    }
                    moved = true;
                }
            }
            currentX = (touchX - offsetX) / zoom;
            currentY = (touchY + getScrollY()) / zoom;
            shape = shapeLayer.getCurrent();
            if (null == shape) {
                return 0;
            }
            shape.setEndPoint(currentX, currentY);
            return 1;
        }

        @Override
        int end(float touchX, float touchY) {
            shape = shapeLayer.getCurrent();
            if (null != shape) {
                // End snaps to a marked cell or stays at the last move, is written to the line,
                // and one undo step is pushed.
                int tapSpriteIndex = itemLayer.hitTest(currentX, currentY, rect);
                if (tapSpriteIndex != -1 && null != mosaicLayer && mosaicLayer.containsHit(tapSpriteIndex)) {
                    currentX = (rect.right + rect.left) / 2;
                    currentY = (rect.top + rect.bottom) / 2;
                }
                shape.setEndPoint(currentX, currentY);
                undoStack.add(shapeLayer);
            }

            shapeLayer.clearSelection();
            return 0;
        }
    }

    /**
     * 文字编辑模式——点击空白处弹出输入框, 再次点击时把输入内容写入textLayer;
     * 点中已有文字后可拖动、缩放或再次编辑
     */
    class TextEditMode extends DrawMode {
        /**
         * Drag states set in start. dragMove follows selecting a sprite. dragResize starts from
         * its bottom-right handle. dragRotate starts from its bottom-left handle and toggles the
         * background on release instead of rotating.
         */
        private static final int dragNone = 0;
        private static final int dragMove = 1;
        private static final int dragResize = 2;
        private static final int dragRotate = 3;

        /**
         * 上次按下的位置（画布坐标）
         */
        private float startX, startY;

        /**
         * Displacement already applied during the current drag, so move applies only the increment
         * since the previous sample.
         */
        private float deltaX, deltaY;

        private float rawDownX, rawDownY;

        private int dragState = dragNone;

        /**
         * 1 after a first tap that selected a sprite or hit empty canvas, 2 after a tap on the
         * already selected sprite, 0 after cancel or switchMode. end reopens a selected sprite in
         * the input box only when phase exceeds 1.
         */
        private int phase = 0;

        /**
         * Counts moves past the threshold in this gesture; 0 at release means the touch was a tap.
         */
        private int moveCount = 0;

        /**
         * Input box returned by textController.showEditText; the next start commits its content.
         */
        private EditText editText;

        /**
         * True while the input box is open, so the next down commits or discards the text instead
         * of selecting.
         */
        private boolean editing = false;

        /**
         * Set by a tap on empty canvas inside the canvas width; end opens a new input box only
         * then.
         */
        private boolean tappedEmpty = false;

        /**
         * Sprite currently selected for moving, resizing or re-editing; null when nothing is
         * selected.
         */
        private TextSprit selected;

        /**
         * Sprite bounds at the start of a gesture, passed to recordMove as the old position after
         * a drag.
         */
        private RectF selectionBounds = new RectF();

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A pinch during a drag records the move from the saved bounds; nothing is pushed
                // onto undoStack here. All text state is then reset and the input box removed,
                // which drops any uncommitted input.
                if (dragState == dragMove && moveCount > 0 && null != selected) {
                    textLayer.recordMove(selected, selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom);
                    textLayer.size();
                }
                moveCount = 0;
                dragState = dragNone;
                tappedEmpty = false;
                editing = false;
                phase = 0;
                if (null != selected) {
                    selected.stopEditing();
                }
                textLayer.setCurrent(null);
                editText = null;
                textController.removeAllViews();
            }
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            // Bounds are set to Float.MIN_VALUE until a sprite's real bounds are copied in below.
            selectionBounds.left = Float.MIN_VALUE;
            selectionBounds.right = Float.MIN_VALUE;
            selectionBounds.top = Float.MIN_VALUE;
            selectionBounds.bottom = Float.MIN_VALUE;
            tappedEmpty = false;
            rawDownX = touchX;
            rawDownY = touchY;

            float x = (touchX - offsetX) / zoom;
            float y = (touchY + getScrollY()) / zoom;
            deltaX = 0;
            deltaY = 0;

            if (null == textLayer) {
                return;
            }

            // Three cases. Nothing open or selected: select a sprite or note an empty tap. Input
            // box open: commit it. A sprite selected: pick a handle, the body, or another sprite.
            if (!editing && null == selected) {
                TextSprit tapped = textLayer.findSpriteAt(x, y);
                if (tapped != null) {
                    // The tapped sprite becomes current in textLayer and is ready to be dragged
                    // straight away.
                    tapped.startEditing();
                    textLayer.setCurrent(tapped);
                    selected = tapped;
                    selectionBounds.left = tapped.getLeft();
                    selectionBounds.right = selected.getRight();
                    selectionBounds.top = selected.getTop();
                    selectionBounds.bottom = selected.getBottom();
                    dragState = dragMove;
                } else {
                    // 画布外的点击忽略
                    if (x < 0 || x > canvasWidth) {
                        // Returning here also leaves startX/startY and phase unchanged.
                        return;
                    }
                    // The input box opens in end only if this touch stays an undragged tap.
                    tappedEmpty = true;
                    dragState = dragNone;
                }
                // Phase 1 whether a sprite or empty canvas was hit.
                phase = 1;
            } else if (editing) {
                if (null == selected) {
                    // New text: only non-blank input creates a sprite. It is placed at
                    // startX/startY, which still hold the previous down point, where the empty tap
                    // was made.
                    if (null != editText && !TextUtils.isEmpty(editText.getText().toString().trim())) {
                        // Clamp the position. x of 0 or less, or y below 0, moves that coordinate
                        // to 12. A box whose bottom would pass canvasHeight is lifted to end 12
                        // units above it. Example: canvasHeight 1000, box height 60 and startY 980
                        // give newY 928.
                        float newX = startX <= 0 ? 12 : startX;
                        float newY = startY < 0 ? 12 : startY;

                        float editWidth = editText.getWidth();
                        float editHeight = editText.getHeight();
                        if (newY + editHeight > canvasHeight) {
                            newY = canvasHeight - 12 - editHeight;
                        }

                        TextSprit textSprit = textLayer.addTextSprite(editText.getText().toString(), paint, newX, newY, editWidth, editHeight);
                        textSprit.fitWidth();
                        // After fitWidth, a sprite whose right edge passes canvasWidth - 12 is
                        // shifted left by the overflow, keeping its width. Example: canvasWidth
                        // 720, left 600 and right 760 shift by 52, to 548 and 708.
                        if (textSprit.getRight() > canvasWidth - 12) {
                            textSprit.setBounds(
                                    textSprit.getLeft() - (textSprit.getRight() - canvasWidth + 12),
                                    textSprit.getTop(),
                                    textSprit.getRight() - (textSprit.getRight() - canvasWidth + 12),
                                    textSprit.getBottom());
                        }
                        // One undo step for the new sprite.
                        undoStack.add(textLayer);
                    }
                } else if (null != editText) {
                    // Re-editing a sprite. Empty text removes the sprite. Whitespace-only text
                    // leaves it unchanged. Other text is recorded with recordTextEdit before being
                    // applied. No undoStack entry is pushed in these branches.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        textLayer.removeSprite(selected);
                    } else if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                        textLayer.recordTextEdit(selected);
                        selected.setText(editText.getText().toString());
                        selected.fitWidth();
                    }
                }
                // A commit tap only closes the box; it neither selects nor starts a drag, though
                // startX/startY are still updated below.
                if (null != textController) {
                    textController.removeAllViews();
                }
                editing = false;
                selected = null;
                dragState = dragNone;
            } else {
                // Handles are checked before the body, so a tap on a corner handle resizes or
                // toggles instead of moving.
                if (selected.hitsBottomRightTips(x, y)) {
                    dragState = dragResize;
                } else if (selected.hitsBottomLeftTips(x, y)) {
                    dragState = dragRotate;
                } else if (selected.isHitting(x, y)) {
                    // A tap inside the selected sprite sets phase 2, so a release without movement
                    // reopens the editor. dragState is left unchanged, and the fresh bounds
                    // snapshot serves a following move.
                    phase = 2;
                    selectionBounds.left = selected.getLeft();
                    selectionBounds.right = selected.getRight();
                    selectionBounds.top = selected.getTop();
                    selectionBounds.bottom = selected.getBottom();
                } else {
                    // Outside the selected sprite: empty canvas deselects; the same sprite found
                    // by findSpriteAt sets phase 2; another sprite becomes the selection at phase
                    // 1.
                    TextSprit tapped = textLayer.findSpriteAt(x, y);
                    if (tapped == null) {
                        selected.stopEditing();
                        textLayer.setCurrent(null);
                        selected = null;
                        dragState = dragNone;
                    } else {
                        if (selected == tapped) {
                            phase = 2;
                        } else {
                            selected.stopEditing();
                            tapped.startEditing();
                            textLayer.setCurrent(tapped);
                            selected = tapped;
                            dragState = dragMove;
                            phase = 1;
                        }
                        selectionBounds.left = selected.getLeft();
                        selectionBounds.right = selected.getRight();
                        selectionBounds.top = selected.getTop();
                        selectionBounds.bottom = selected.getBottom();
                    }
                }
            }
            // startX/startY become this down point. move measures against it, and the next commit
            // uses it to place new text.
            moveCount = 0;
            startX = x;
            startY = y;
        }

        @Override
        int move(float touchX, float touchY) {
            float x = (touchX - offsetX) / zoom;
            float y = (touchY + getScrollY()) / zoom;
            // Only the part not yet applied is used. Example: down at x 100, a first move to 110
            // applies 10; a next move to 115 applies 115 - 100 - 10 = 5.
            float deltaY = y - startY - this.deltaY;
            float deltaX = x - startX - this.deltaX;

            // With nothing grabbed, a drag only counts moves, which keeps end from opening the
            // input box.
            if (dragState == dragNone && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                moveCount++;
                return 1;
            } else if (dragMove == dragState && null != selected && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                float newLeft = selected.getLeft() + deltaX;
                float newRight = selected.getRight() + deltaX;
                float newTop = selected.getTop() + deltaY;
                float newBottom = selected.getBottom() + deltaY;

                // Keeps the moved box at least 12 units inside every canvas edge while preserving
                // its size. Example: left 20, right 120 and delta -15 give left 5, clamped to 12
                // with right 112.
                if (newLeft < 12) {
                    newLeft = 12;
                    newRight = selected.getRight() + newLeft - selected.getLeft();
                }
                if (newRight > canvasWidth - 12) {
                    newRight = canvasWidth - 12;
                    newLeft = newRight - selected.getRight() + selected.getLeft();
                }
                if (newTop < 12) {
                    newTop = 12;
                    newBottom = selected.getBottom() + newTop - selected.getTop();
                }
                if (newBottom > canvasHeight - 12) {
                    newBottom = canvasHeight - 12;
                    newTop = newBottom - selected.getBottom() + selected.getTop();
                }

                selected.setBounds(newLeft, newTop, newRight, newBottom);
                // Stores the total requested displacement, even when the clamp applied less.
                this.deltaX = x - startX;
                this.deltaY = y - startY;
                moveCount++;

                return 1;
            } else if (dragResize == dragState && null != selected && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                // The bottom-right corner follows the finger but stays at least selectionMargin
                // (15 × density) right of and below the top-left corner, and 12 units inside the
                // canvas. Example: density 2, left 100 and finger x 110 give x 130.
                if (selected.getLeft() + selectionMargin > x) {
                    x = selected.getLeft() + selectionMargin;
                }
                if (selected.getTop() + selectionMargin > y) {
                    y = selected.getTop() + selectionMargin;
                }
                if (x > canvasWidth - 12) {
                    x = canvasWidth - 12;
                }
                if (y > canvasHeight - 12) {
                    y = canvasHeight - 12;
                }
                selected.setBounds(selected.getLeft(), selected.getTop(), x, y);
                // The font size is refitted to the new box on every resize step.
                selected.fitTextSize();

                return 1;
            } else if (dragRotate == dragState) {
                return 1;
            }
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // An undragged tap on empty canvas opens the input box at the raw touch point in
            // screen coordinates, using the layer's text size and the pen colour.
            if (dragState == dragNone && tappedEmpty && moveCount == 0) {
                editText = textController.showEditText(null, touchX, touchY, textLayer.getTextSize(), paint.getColor());
                editing = true;
                return 0;
            } else if (dragState == dragResize) {
                if (null != selected) {
                    selected.fitWidth();
                }
                dragState = dragMove;
                return 1;
            } else if (dragState == dragMove && moveCount > 0) {
                if (null != selected) {
                    textLayer.recordMove(selected, selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom);
                    undoStack.add(textLayer);
                }
                return 1;
            } else if (dragState == dragRotate) {
                selected.toggleBg();
                dragState = dragMove;
                return 1;
            } else if (phase > 1 && moveCount == 0 && null != selected && null != textLayer && null != textController) {
                selected.stopEditing();
                textLayer.setCurrent(null);
                editText = textController.showEditText(selected.getText(), selected.getLeft() * zoom + offsetX,
                        selected.getTop() * zoom - getScrollY(),
                        textLayer.getTextSize(), paint.getColor());
                editing = true;
                dragState = dragNone;
                return 1;
            }
            return 0;
        }
    }

    /**
     * Set through setTextController; shows and removes the floating text input boxes.
     */
    private TextController textController;

    /**
     * 非文字模式下点中已有文字时使用的选择模式
     */
    class TextSelectMode extends DrawMode {
        /**
         * TextSelectMode runs as activeMode. MultiTouchHandler keeps sending gestures here while
         * end returns non-zero. A first touch on a sprite selects it. Later touches move, resize,
         * toggle or reopen it as in TextEditMode. A touch on empty canvas deselects, end returns
         * 0, and control goes back to currentMode.
         */
        private static final int dragNone = 0;
        private static final int dragMove = 1;
        private static final int dragResize = 2;
        private static final int dragRotate = 3;

        private float startX, startY;

        private float deltaX, deltaY;

        private float rawDownX, rawDownY;

        private int dragState = dragNone;

        private int phase = 0;

        private int moveCount = 0;

        private EditText editText;

        private boolean editing = false;

        private TextSprit selected;

        private RectF selectionBounds = new RectF();

        @Override
        int cancel(boolean fromMulti) {
            if (fromMulti) {
                // A pinch during a drag records the move from the saved bounds, then the
                // selection's editing highlight and input box are dropped.
                if (dragState == dragMove && moveCount > 0 && null != selected) {
                    textLayer.recordMove(selected, selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom);
                    textLayer.size();
                }
                if (null != selected) {
                    selected.stopEditing();
                }
                editText = null;
                textController.removeAllViews();
                phase = 0;
                moveCount = 0;
                textLayer.setCurrent(null);
                editing = true;
                dragState = dragNone;
            }
            return 0;
        }

        @Override
        void start(float touchX, float touchY) {
            selectionBounds.left = Float.MIN_VALUE;
            selectionBounds.right = Float.MIN_VALUE;
            selectionBounds.top = Float.MIN_VALUE;
            selectionBounds.bottom = Float.MIN_VALUE;
            rawDownX = touchX;
            rawDownY = touchY;

            float x = (touchX - offsetX) / zoom;
            float y = (touchY + getScrollY()) / zoom;
            deltaX = 0;
            deltaY = 0;

            if (null == textLayer) {
                return;
            }

            // A first touch on a sprite selects it ready to move. A miss leaves nothing selected
            // at phase 0, so end returns 0 and activeMode is released.
            if (!editing && null == selected) {
                TextSprit tapped = textLayer.findSpriteAt(x, y);
                if (tapped != null) {
                    tapped.startEditing();
                    textLayer.setCurrent(tapped);
                    selected = tapped;
                    dragState = dragMove;
                    phase = 1;
                    selectionBounds.left = tapped.getLeft();
                    selectionBounds.right = selected.getRight();
                    selectionBounds.top = selected.getTop();
                    selectionBounds.bottom = selected.getBottom();
                } else {
                    dragState = dragNone;
                    phase = 0;
                }
            } else if (editing) {
                // Commit. Empty input removes the sprite; any other input, whitespace included,
                // replaces its text after recordTextEdit.
                if (null != selected && null != editText) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        textLayer.removeSprite(selected);
                    } else {
                        textLayer.recordTextEdit(selected);
                        selected.setText(editText.getText().toString());
                        selected.fitWidth();
                    }
                }
                // Closing the box ends the selection, so this touch's end returns 0 and activeMode
                // is released.
                if (null != textController) {
                    textController.removeAllViews();
                }
                editing = false;
                selected = null;
                dragState = dragNone;
            } else {
                // Handles take priority over the body. Bounds are snapshotted here for a resize.
                if (selected.hitsBottomRightTips(x, y)) {
                    selectionBounds.left = selected.getLeft();
                    selectionBounds.right = selected.getRight();
                    selectionBounds.top = selected.getTop();
                    selectionBounds.bottom = selected.getBottom();
                    dragState = dragResize;
                } else if (selected.hitsBottomLeftTips(x, y)) {
                    dragState = dragRotate;
                } else if (selected.isHitting(x, y)) {
                    phase = 2;
                    selectionBounds.left = selected.getLeft();
                    selectionBounds.right = selected.getRight();
                    selectionBounds.top = selected.getTop();
                    selectionBounds.bottom = selected.getBottom();
                } else {
                    // Outside the selection: empty canvas deselects (end then returns 0), the same
                    // sprite sets phase 2, and another sprite takes over the selection.
                    TextSprit tapped = textLayer.findSpriteAt(x, y);
                    if (tapped == null) {
                        selected.stopEditing();
                        textLayer.setCurrent(null);
                        selected = null;
                        dragState = dragNone;
                    } else if (selected == tapped) {
                        phase = 2;
                    } else {
                        selected.stopEditing();
                        tapped.startEditing();
                        textLayer.setCurrent(tapped);
                        selected = tapped;
                        dragState = dragMove;
                        phase = 1;
                        selectionBounds.left = tapped.getLeft();
                        selectionBounds.right = selected.getRight();
                        selectionBounds.top = selected.getTop();
                        selectionBounds.bottom = selected.getBottom();
                    }
                }
            }
            moveCount = 0;
            startX = x;
            startY = y;
        }

        @Override
        int move(float touchX, float touchY) {
            float x = (touchX - offsetX) / zoom;
            float y = (touchY + getScrollY()) / zoom;
            float deltaY = y - startY - this.deltaY;
            float deltaX = x - startX - this.deltaX;

            // Past the threshold with nothing grabbed, moves are only counted, so a drag is not
            // taken as a tap.
            if (dragState == dragNone && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                moveCount++;
            }

            if (dragMove == dragState && null != selected && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                float newLeft = selected.getLeft() + deltaX;
                float newRight = selected.getRight() + deltaX;
                float newTop = selected.getTop() + deltaY;
                float newBottom = selected.getBottom() + deltaY;

                // Same 12-unit edge clamp as TextEditMode, keeping the box size.
                if (newLeft < 12) {
                    newLeft = 12;
                    newRight = selected.getRight() + newLeft - selected.getLeft();
                }
                if (newRight > canvasWidth - 12) {
                    newRight = canvasWidth - 12;
                    newLeft = newRight - selected.getRight() + selected.getLeft();
                }
                if (newTop < 12) {
                    newTop = 12;
                    newBottom = selected.getBottom() + newTop - selected.getTop();
                }
                if (newBottom > canvasHeight - 12) {
                    newBottom = canvasHeight - 12;
                    newTop = newBottom - selected.getBottom() + selected.getTop();
                }

                selected.setBounds(newLeft, newTop, newRight, newBottom);
                this.deltaX = x - startX;
                this.deltaY = y - startY;
                moveCount++;

                return 1;
            } else if (dragResize == dragState && null != selected && (dragThreshold < Math.abs(rawDownX - touchX)
                    || dragThreshold < Math.abs(rawDownY - touchY))) {
                // Bottom-right corner follows the finger, at least selectionMargin from the
                // top-left and 12 units inside the canvas.
                if (selected.getLeft() + selectionMargin > x) {
                    x = selected.getLeft() + selectionMargin;
                }
                if (selected.getTop() + selectionMargin > y) {
                    y = selected.getTop() + selectionMargin;
                }
                if (x > canvasWidth - 12) {
                    x = canvasWidth - 12;
                }
                if (y > canvasHeight - 12) {
                    y = canvasHeight - 12;
                }
                selected.setBounds(selected.getLeft(), selected.getTop(), x, y);
                selected.fitTextSize();

                return 1;
            } else if (dragRotate == dragState) {
                return 1;
            }
            return 0;
        }

        @Override
        int end(float touchX, float touchY) {
            // A finished resize fits the width and keeps the mode active.
            if (dragState == dragResize) {
                if (null != selected) {
                    selected.fitWidth();
                }
                dragState = dragMove;
                return 1;
            } else if (phase <= 1 || moveCount != 0 || null == selected || null == textLayer || null == textController) {
                if (dragState == dragMove) {
                    if (moveCount > 0) {
                        textLayer.recordMove(selected, selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.bottom);
                        undoStack.add(textLayer);
                    }
                    return 1;
                } else if (dragState == dragRotate) {
                    selected.toggleBg();
                    dragState = dragMove;
                    return 1;
                }
                return 0;
            }
            // Undragged second tap: reopen the sprite in the input box at its screen position and
            // keep this mode active.
            selected.stopEditing();
            textLayer.setCurrent(null);
            editText = textController.showEditText(selected.getText(), offsetX + selected.getLeft() * zoom, selected.getTop() * zoom - getScrollY(),
                    textLayer.getTextSize(), paint.getColor());
            editing = true;
            dragState = dragNone;
            return 1;
        }
    }

    private final int toolbarHeight = 50;

    /**
     * 画布横向宽度
     */
    private int canvasWidth;

    /**
     * 画布垂直高度
     */
    private int canvasHeight;

    /**
     * Display height from layoutContent, used as the visible height until onMeasure has set
     * viewHeight.
     */
    private int screenHeight;

    private int screenWidth;

    /**
     * Identifiers stored in modeId. Pinch zoom in MultiTouchHandler checks modeIdle, and
     * enterPanMode sets modeZoom once a pinch starts.
     */
    private final int modeNone = -1;

    private final int modeStroke = 0;

    private final int modeIdle = 1;

    private final int modeZoom = 2;

    private final int modeLine = 10;

    private final int modeArrow = 11;

    private final int modeRect = 12;

    private final int modeTextEdit = 13;

    private final int modeShape = 14;

    private final int modeCurve = 15;

    private final int modeShapeDrag = 16;

    private final int modeLineDrag = 17;

    private int modeId = modeNone;

    /**
     * One instance per mode, reused across gestures, so their fields (such as
     * TextEditMode.editing) carry over between touches.
     */
    DrawMode strokeMode = new StrokeMode();

    DrawMode lineMode = new LineMode();

    DrawMode arrowMode = new ArrowMode();

    DrawMode rectMode = new RectMode();

    DrawMode shapeMode = new ShapeMode();

    DrawMode curveMode = new CurveMode();

    TextEditMode textEditMode = new TextEditMode();

    DrawMode markerStampMode = new MarkerStampMode();

    DrawMode penStampMode = new PenStampMode();

    DrawMode highlightStampMode = new HighlightStampMode();

    DrawMode brushStampMode = new BrushStampMode();

    DrawMode shapeDragMode = new ShapeDragMode();

    DrawMode lineDragMode = new LineDragMode();

    TextSelectMode textSelectMode = new TextSelectMode();

    /**
     * Primary mode for touches not taken by activeMode; null in the idle, pan and cleared states.
     */
    DrawMode currentMode;

    /**
     * 与当前模式同时响应触摸的附加模式
     */
    DrawMode secondaryMode;

    /**
     * 记录ACTION_DOWN获取的Mode,在MOVE和UP阶段使用
     */
    DrawMode activeMode;

    /**
     * 背景网格
     */
    private ChartGrid backgroundLayer = null;

    /**
     * Holds the straight lines drawn by RectMode; it is painted just above the grid.
     */
    private LineAutoLayer lineLayer = null;

    /**
     * Holds the circles and rectangles drawn by LineMode, ArrowMode, ShapeMode and CurveMode.
     */
    private ShapeLayer strokeLayer = null;

    /**
     * Holds the lines drawn by ShapeDragMode and LineDragMode.
     */
    private KinkedLineLayer shapeLayer = null;

    /**
     * Holds the per-cell marks from the stamp modes. itemLayer is registered as its listener in
     * layoutContent, and the line modes snap their ends to cells it marks.
     */
    private AutoShapeLayer mosaicLayer = null;

    /**
     * Draws the content rows and answers hitTest with a cell index and bounds.
     */
    private ContentLayer itemLayer = null;

    /**
     * Holds the freehand paths from StrokeMode.
     */
    private HandDrawLayer penLayer = null;

    /**
     * Holds the text sprites edited by TextEditMode and TextSelectMode.
     */
    private TextLayer textLayer = null;

    /**
     * Last result of cacheResult; the next cacheResult or recycleBitmap recycles it.
     */
    private Bitmap cachedBitmap;

    /**
     * Display metrics read by setItems or computeContentHeight; applyPenStyle scales stroke width
     * by their density.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Rows behind the canvas. setItems sets them, and layoutContent, computeContentHeight and
     * findFourIndices read them; all three expect at least one row.
     */
    private ArrayList<ContentRow> items;

    /**
     * Pen used for new shapes and marks. applyPenStyle replaces the object instead of changing it.
     */
    private Paint paint;

    /**
     * Ordered list of the layer changed by each edit, newest last. undo pops it, and
     * saveOperations and loadOperations convert it to and from strings.
     */
    private ArrayList<DataSource> undoStack = new ArrayList<DataSource>();

    /**
     * Largest allowed scroll, canvasHeight × zoom minus the visible height, never below 0.
     */
    private float maxScrollY = 0;

    /**
     * Animates flings and snap-backs for ScrollTouchHandler; computeScroll applies its position.
     */
    Scroller scroller;

    /**
     * Set at the end of layoutContent; the scroll helpers refuse to move before it, and onDraw
     * lays out lazily until it is set.
     */
    private boolean layoutReady = false;

    /**
     * Inset for stamp marks on most cells, 3 × density.
     */
    private float radiusSmall = 0;

    private float radiusLarge = 0;

    /**
     * Stamp insets in dp, turned into radiusSmall and radiusLarge by layoutContent.
     */
    private final int handleSizeSmall = 3;

    private final int handleSizeLarge = 6;

    /**
     * Minimum text box size in dp while resizing, turned into selectionMargin by layoutContent.
     */
    private final float handleRadius = 15.0F;

    private float selectionMargin = 0;

    /**
     * True once layoutContent has built the layers from items; onTouchEvent ignores touches until
     * then.
     */
    private boolean initialized = false;

    Rect textBounds = new Rect();

    RectF tempRect = new RectF();

    /**
     * 双指按下时的缩放与滚动位置
     */
    private float savedScale;

    /**
     * Both touch handlers share these. zoomAt always scales from the values saved at pinch start,
     * so the zoom follows the total finger spread instead of compounding on every move.
     */
    private float savedScrollY;

    /**
     * Modes stashed by MultiTouchHandler.saveModes when a pinch begins, and put back by
     * restoreModes on the final ACTION_UP.
     */
    private DrawMode savedCurrentMode;

    private DrawMode savedSecondaryMode;

    private int savedModeId;

    /**
     * Measured size from onMeasure. viewHeight 0 means not yet measured, in which case
     * screenHeight is used instead.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Fill of the side bars drawn beside a zoomed-out canvas.
     */
    private int sideColor = 0xFF4C4A4A;

    /**
     * 导出图片的宽度
     */
    private float exportWidth = 640.0F;

    /**
     * Drawing-mode touch routing. One finger drives a mode through start, move and end. A second
     * finger cancels the gesture, stashes the modes and clears them, so the pinch zooms instead of
     * drawing. The final ACTION_UP restores the modes.
     */
    class MultiTouchHandler {
        /**
         * Fingers currently down, counted from the action types rather than read from the event.
         */
        private int pointerCount = 0;

        /**
         * Finger spread and midpoint at the moment the second finger landed; the pinch scale is
         * measured against them.
         */
        private float startDistance = 0;

        private PointF midpoint = new PointF();

        private float[] startXs = new float[2];

        private float[] startYs = new float[2];

        private float pinchDelta = 0;

        /**
         * Guards saveModes, so a finger lifted and placed again during the same pinch does not
         * overwrite the stash with the cleared modes.
         */
        private boolean stateSaved = false;

        /**
         * Puts back the mode id and both modes saved when the pinch began.
         */
        private void restoreModes() {
            stateSaved = false;
            modeId = savedModeId;
            currentMode = savedCurrentMode;
            secondaryMode = savedSecondaryMode;
        }

        private void saveModes() {
            stateSaved = true;
            savedModeId = modeId;
            savedCurrentMode = currentMode;
            savedSecondaryMode = secondaryMode;
        }

        public boolean handleTouch(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pointerCount = 1;
                    // A text selection kept from the previous gesture takes the touch first, then
                    // a text sprite under the finger; otherwise the primary mode and its secondary
                    // mode both start.
                    if (null != activeMode) {
                        activeMode.start(x, y);
                    } else {
                        activeMode = modeAt(x, y);
                        if (null != activeMode) {
                            activeMode.start(x, y);
                        } else if (null != currentMode) {
                            currentMode.start(x, y);
                            if (null != secondaryMode) {
                                secondaryMode.start(x, y);
                            }
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Snapshot zoom and scroll, so the pinch scales from the values at its start.
                    savedScale = zoom;
                    savedScrollY = getScrollY();
                    pointerCount++;
                    startDistance = pointerDistance(event);
                    midpoint(midpoint, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);
                    pinchDelta = 0;
                    // When the count reaches two, the current gesture is cancelled and closed at
                    // the first finger's position, then the modes are stashed once.
                    if (2 == pointerCount) {
                        if (null != currentMode) {
                            currentMode.cancel(true);
                            currentMode.end(startXs[0], startYs[0]);
                        }
                        if (!stateSaved) {
                            saveModes();
                        }
                    }
                    // All modes, activeMode included, are cleared on every extra finger, so
                    // nothing draws until all fingers lift.
                    clearMode();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After one finger of a pinch lifts, single-finger moves find no mode and draw
                    // nothing.
                    pointerCount--;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (1 == pointerCount) {
                        if (null != activeMode) {
                            activeMode.move(x, y);
                        } else if (null != currentMode) {
                            currentMode.move(x, y);
                        }
                        invalidate();
                    } else if (pointerCount >= 2) {
                        float currentDistance = pointerDistance(event);
                        float curYDiff0 = event.getY(0) - startYs[0];
                        float curYDiff1 = event.getY(1) - startYs[1];
                        // Taken as a pinch when the two fingers moved in opposite vertical
                        // directions, or one did not move vertically (product of 0 or less). Two
                        // fingers sliding the same way do not zoom.
                        boolean pinchGesture = (curYDiff0 * curYDiff1) <= 0;
                        if (pinchGesture && isNotIdle()) {
                            if (modeZoom != modeId) {
                                enterPanMode();
                            }
                            // Scale is the current spread over the starting spread times the saved
                            // zoom. Example: 200 to 300 pixels from zoom 1 gives 1.5.
                            float scaleFactor = currentDistance / startDistance;
                            zoomAt(savedScale, scaleFactor, savedScrollY, midpoint);
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    // activeMode stays for the next gesture only if its end returns non-zero.
                    if (null != activeMode) {
                        if (activeMode.end(x, y) == 0) {
                            activeMode = null;
                        }
                    } else if (null != currentMode) {
                        currentMode.end(x, y);
                        if (null != secondaryMode) {
                            secondaryMode.end(x, y);
                        }
                    }
                    invalidate();

                    // Restoring after the ends means the pinch's own release reaches no mode, and
                    // the stashed drawing mode is back for the next touch.
                    if (stateSaved) {
                        restoreModes();
                    }
                    break;
            }
            return true;
        }
    }

    private MultiTouchHandler multiTouchHandler = new MultiTouchHandler();

    /**
     * 单指滚动
     * 双指缩放
     */
    class ScrollTouchHandler {
        /**
         * Id of the finger whose movement scrolls; it switches to the other finger when this one
         * lifts.
         */
        private int pointerId;

        private VelocityTracker velocityTracker = null;

        private float lastX;

        private float lastY;

        /**
         * Fling speed cap in pixels per second for computeCurrentVelocity(1000, …). Flings slower
         * than minFlingVelocity are skipped.
         */
        private float maxFlingVelocity = 1000;

        private float minFlingVelocity = 1;

        int pointerCount = 0;

        private float startDistance = 0;

        private PointF midpoint = new PointF();

        private float[] startXs = new float[2];

        private float[] startYs = new float[2];

        /**
         * Chooses what happens on release. A scroll past maxScrollY animates back to it, and a
         * negative scroll animates back to 0. Otherwise a fling within [0, maxY] starts if the
         * speed is at least minFlingVelocity and there is room to scroll. Example: scroll 1300
         * with max 1200 animates by -100.
         */
        private void settleScroll(float dx, float dy) {
            int currentY = getScrollY();
            int maxY = (int) maxScrollY;

            if (currentY > maxY) {
                scroller.startScroll(0, currentY, 0, maxY - currentY);
                invalidate();
            } else if (currentY < 0) {
                scroller.startScroll(0, currentY, 0, -currentY);
                invalidate();
            } else if (Math.abs(dy) >= minFlingVelocity && maxY > 0) {
                scroller.fling(0, currentY, 0, (int) dy, 0, 0, 0, maxY);
                invalidate();
            }
        }

        public boolean handleTouch(MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        // One tracker per gesture; it is created lazily and recycled on release or
                        // when a second finger lands.
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(event);

                    pointerCount = 1;

                    pointerId = event.getPointerId(0);
                    lastX = event.getX();
                    lastY = event.getY();

                    // A new touch stops any running fling.
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    savedScale = zoom;
                    savedScrollY = getScrollY();
                    pointerCount++;
                    startDistance = pointerDistance(event);
                    midpoint(midpoint, event);
                    startXs[0] = event.getX(0);
                    startXs[1] = event.getX(1);
                    startYs[0] = event.getY(0);
                    startYs[1] = event.getY(1);

                    // The tracker is dropped when a second finger lands. Unless single-finger
                    // moves follow, the final release starts no fling or snap-back.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    int pointerIndex = event.getActionIndex();
                    int upPointerId = event.getPointerId(pointerIndex);
                    // If the scrolling finger lifts, continue with the other one and reset
                    // lastX/lastY and the tracker, so the scroll does not jump.
                    if (this.pointerId == upPointerId) {
                        // Identify remaining pointer to continue
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        this.pointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        if (velocityTracker != null) {
                            velocityTracker.clear();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (1 == pointerCount) {
                        // findPointerIndex returns -1 when the tracked pointer is not in the
                        // event; such moves are skipped.
                        int pointerIndex1 = event.findPointerIndex(this.pointerId);
                        if (-1 == pointerIndex1) {
                            break;
                        }
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }

                        velocityTracker.addMovement(event);

                        float x = event.getX(pointerIndex1);
                        float y = event.getY(pointerIndex1);

                        // A finger moving up (y decreasing) gives a positive value and scrolls
                        // further down the canvas; scrollRelative scales it by zoom and clamps it.
                        scrollRelative(lastY - y);

                        lastX = x;
                        lastY = y;
                    } else if (2 == pointerCount) {
                        float currentDistance = pointerDistance(event);
                        float curYDiff0 = event.getY(0) - startYs[0];
                        float curYDiff1 = event.getY(1) - startYs[1];
                        boolean pinchGesture = (curYDiff0 * curYDiff1) <= 0;

                        // Same pinch test and zoom math as the drawing handler, without switching
                        // modes.
                        if (pinchGesture) {
                            float scaleFactor = currentDistance / startDistance;
                            zoomAt(savedScale, scaleFactor, savedScrollY, midpoint);
                            invalidate();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float vx = 0;
                        // Negated so an upward finger velocity becomes a positive scroll velocity,
                        // matching scrollY growing downward.
                        float vy = -velocityTracker.getYVelocity(pointerId);
                        settleScroll(vx, vy);
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }

    private ScrollTouchHandler scrollTouchHandler = new ScrollTouchHandler();

    /**
     * 为true时触摸只用于滚动和缩放
     */
    public void setScrollMode(boolean scrollMode) {
        // Entering scroll mode closes any open text edit through switchMode but leaves currentMode
        // set, so turning scroll mode off resumes drawing in the same mode.
        this.scrollMode = scrollMode;
        if (scrollMode) {
            switchMode(null);
        }
    }

    /**
     * 进入平移缩放模式
     */
    public void enterPanMode() {
        // Closes any text edit, then leaves no mode to receive touches.
        switchMode(null);
        modeId = modeZoom;
        currentMode = null;
    }

    /**
     * 画笔模式
     */
    public void enterStrokeMode() {
        // Each enter method closes text editing when leaving a text mode, then sets the id and the
        // primary mode; it leaves secondaryMode to the caller.
        switchMode(strokeMode);
        modeId = modeStroke;
        currentMode = strokeMode;
    }

    /**
     * 直线模式
     */
    public void enterLineMode() {
        switchMode(lineMode);
        modeId = modeLine;
        currentMode = lineMode;
    }


    /**
     * 箭头模式
     */
    public void enterArrowMode() {
        switchMode(arrowMode);
        modeId = modeArrow;
        currentMode = arrowMode;
    }

    /**
     * 方框模式
     */
    public void enterRectMode() {
        switchMode(rectMode);
        modeId = modeRect;
        currentMode = rectMode;
    }

    /**
     * 曲线模式
     */
    public void enterCurveMode() {
        switchMode(curveMode);
        modeId = modeCurve;
        currentMode = curveMode;
    }

    /**
     * 图形模式
     */
    public void enterShapeMode() {
        switchMode(shapeMode);
        modeId = modeShape;
        currentMode = shapeMode;
    }

    /**
     * 文字编辑模式
     */
    public void enterTextEditMode() {
        switchMode(textEditMode);
        modeId = modeTextEdit;
        currentMode = textEditMode;
    }

    /**
     * 退出绘制状态
     */
    public void enterIdleMode() {
        switchMode(null);
        modeId = modeIdle;
        currentMode = null;
    }

    public void clearMode() {
        // Drops every mode, including secondaryMode and a kept activeMode; MultiTouchHandler calls
        // this when a second finger lands.
        switchMode(null);
        modeId = modeNone;
        currentMode = null;
        secondaryMode = null;
        activeMode = null;
    }

    /**
     * 初始化要显示的内容行数据
     */
    public int setItems(ArrayList<ContentRow> items, ThemeStyle style) {
        // items must be non-empty and getContext must be an Activity. The canvas takes the full
        // display width and the height from computeContentHeight, which is also returned.
        this.items = items;

        Activity activity = (Activity) getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayMetrics = metrics;
        int contentHeight = computeContentHeight();
        layoutContent(displayMetrics.widthPixels, contentHeight, style);
        applyStyle(style);
        return contentHeight;
    }

    public Bitmap cacheResult() {
        // Renders exportWidth pixels wide, plus a footer strip of 50 × density canvas units.
        // Example: canvasWidth 1280, canvasHeight 2560 and density 2 give scale 0.5 and a 640 ×
        // 1330 bitmap.
        float scaleFactor = exportWidth / canvasWidth;
        // The previous bitmap is recycled first, so a caller must stop using an earlier result
        // once this runs again.
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        cachedBitmap = Bitmap.createBitmap((int) (canvasWidth * scaleFactor), (int) (canvasHeight * scaleFactor + density * 50 * scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(cachedBitmap);
        bitmapCanvas.scale(scaleFactor, scaleFactor);
        // Layers are painted in the same order as on screen, with every text sprite drawn through
        // drawTextSprites and the footer last.
        if (null != backgroundLayer) {
            backgroundLayer.draw(bitmapCanvas);
        }
        if (null != lineLayer) {
            lineLayer.draw(bitmapCanvas);
        }
        if (null != shapeLayer) {
            shapeLayer.draw(bitmapCanvas);
        }
        if (null != strokeLayer) {
            strokeLayer.drawAll(bitmapCanvas);
        }
        if (null != mosaicLayer) {
            mosaicLayer.draw(bitmapCanvas);
        }
        if (null != penLayer) {
            penLayer.draw(bitmapCanvas);
        }
        if (null != itemLayer) {
            itemLayer.draw(bitmapCanvas);
        }
        if (null != textLayer) {
            textLayer.drawTextSprites(bitmapCanvas);
        }
        drawWatermark(bitmapCanvas, null);

        // The returned bitmap stays held by this view; recycleBitmap recycles it.
        return cachedBitmap;
    }

    private boolean isNotIdle() {
        return modeIdle != modeId;
    }

    private boolean isNotPanMode() {
        return modeZoom != modeId;
    }

    /**
     * 点中已有文字且不在文字编辑模式时返回文字选择模式
     */
    private DrawMode modeAt(float x, float y) {
        // Returns textSelectMode only when a text sprite lies under the point and TextEditMode is
        // not current. null makes the caller fall back to currentMode.
        float contentX = (x - offsetX) / zoom;
        float contentY = (getScrollY() + y) / zoom;
        if (null != textLayer) {
            TextSprit hit = textLayer.findSpriteAt(contentX, contentY);
            if (null != hit && currentMode != textEditMode) {
                return textSelectMode;
            }
        }
        return null;
    }

    private void midpoint(PointF point, MotionEvent event) {
        // Uses pointers 0 and 1, so the event must carry at least two pointers.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    private float pointerDistance(MotionEvent event) {
        // Straight-line distance between the first two pointers, in screen pixels.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 按双指中点缩放, 并保持中点处的内容位置
     */
    private void zoomAt(float lastScale, float scaleFactor, float lastScrollY, PointF mid) {
        // The canvas y under the midpoint is taken before the zoom changes, and scrollToPosition
        // keeps it under the midpoint. Example, first move: saved zoom 1, saved scroll 400 and
        // midpoint y 300 give canvas y 700. At zoom 1.5 the scroll becomes 400 + 0.5 × 700 = 750,
        // and 700 × 1.5 - 750 = 300.
        float midScrollY = (getScrollY() + mid.y) / zoom;
        setZoom(scaleFactor * lastScale);
        scrollToPosition(lastScale, zoom, lastScrollY, midScrollY);
    }

    /**
     * 设置画布宽高并创建各图层
     */
    public void layoutContent(int width, int height, ThemeStyle style) {
        canvasWidth = width;
        canvasHeight = height;
        // Resets zoom first, so offsetX and maxScrollY start from scale 1.
        setZoom(1);

        DisplayMetrics metrics = new DisplayMetrics();
        // In edit mode the Activity lookup is skipped and the metrics keep their default values.
        if (!isInEditMode()) {
            Activity activity = (Activity) getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
        }
        float density = metrics.density;
        // Handle sizes in dp become pixel insets and the resize margin here.
        radiusSmall = handleSizeSmall * density;
        radiusLarge = handleSizeLarge * density;
        selectionMargin = handleRadius * density;

        // Layers exist only when items was set. The grid's start column is the first row's issue
        // modulo 4, so issue must parse as an integer.
        if (null != items) {
            backgroundLayer = new ChartGrid(canvasWidth, canvasHeight,
                    density, Integer.parseInt(items.get(0).issue) % 4, items.size(), style);
            lineLayer = new LineAutoLayer(canvasWidth, canvasHeight, metrics.density);
            strokeLayer = new ShapeLayer(canvasWidth, canvasHeight, metrics.density);
            shapeLayer = new KinkedLineLayer(canvasWidth, canvasHeight, metrics.density);
            itemLayer = new ContentLayer(canvasWidth, canvasHeight, metrics.density, items, style);
            mosaicLayer = new AutoShapeLayer(canvasWidth, canvasHeight, metrics.density);
            // itemLayer is registered as mosaicLayer's listener.
            mosaicLayer.setListener(itemLayer);
            penLayer = new HandDrawLayer();
            textLayer = new TextLayer(width, height, metrics.density);

            this.density = metrics.density;
            initialized = true;
            float threshold = this.density * 4.0F;
            // Raises the shared threshold to 4 dp when that is larger; density 3 gives 12, and a
            // smaller result keeps the old value.
            dragThreshold = threshold < dragThreshold ? dragThreshold : threshold;
        }

        // A new layout starts with an empty undo history; the list is replaced rather than
        // cleared.
        undoStack = new ArrayList<>();

        // Before measurement the screen height stands in for the view height. Example: content
        // 2400 high in a 1200-pixel view allows 1200 of scroll.
        int visibleHeight = viewHeight == 0 ? screenHeight : viewHeight;
        maxScrollY = height - visibleHeight;
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }

        if (paint == null) {
            paint = new Paint();
        }

        // The view opens scrolled to the bottom of the content.
        scrollTo(0, (int) maxScrollY);
        layoutReady = true;
    }

    public void applyStyle(ThemeStyle style) {
        // A null style changes nothing, not even the pen.
        if (null == style) {
            return;
        }
        if (null != backgroundLayer) {
            backgroundLayer.setColors(style);
        }

        if (null != itemLayer) {
            itemLayer.setColors(style);
        }

        // Menu action first, so applyPenStyle sees the new currentMode when deciding whether to
        // recolour the selected text.
        applyMenuAction(style);
        applyPenStyle(style);
    }

    /**
     * 配置笔
     *
     * @param style strokeColor: 笔颜色, strokeWidth: 笔粗细
     */
    public void applyPenStyle(ThemeStyle style) {
        // Stroke width is given in dp and scaled by density, or by 1 before any metrics have been
        // read.
        float scale = null == displayMetrics ? 1 : displayMetrics.density;
        // A fresh Paint each time; modes read the paint field when they create shapes.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(scale * style.strokeWidth);
        paint.setColor(style.strokeColor);

        // In text editing or text selection, the current text sprite also takes the new pen
        // colour.
        if ((null != currentMode && currentMode == textEditMode) || activeMode == textSelectMode) {
            if (null != textLayer) {
                TextSprit target = (TextSprit) textLayer.getCurrent();
                if (null != target) {
                    target.setColor6(style.strokeColor);
                    invalidate();
                }
            }
        }
    }

    public void applyMenuAction(ThemeStyle style) {
        // style.radius picks the primary mode. Except for text (20) and unknown values,
        // style.width then picks the stamp mode that runs beside it. An unknown value falls back
        // to rect mode and keeps the previous secondaryMode.
        switch (style.radius) {
            case 0:
                enterRectMode();
                secondaryMode = modeFor(style);
                break;
            case 1:
                enterCurveMode();
                secondaryMode = modeFor(style);
                break;
            case 2:
                enterShapeMode();
                secondaryMode = modeFor(style);
                break;
            case 3:
                enterArrowMode();
                secondaryMode = modeFor(style);
                break;
            case 4:
                enterLineMode();
                secondaryMode = modeFor(style);
                break;
            case 10:
                enterStrokeMode();
                secondaryMode = modeFor(style);
                break;
            case 20:
                enterTextEditMode();
                secondaryMode = null;
                break;
            case 30:
                enterDragMode(style);
                secondaryMode = modeFor(style);
                break;
            default:
                enterRectMode();
                break;
        }
    }

    private void enterDragMode(ThemeStyle style) {
        // style.padding 0 or 1 picks the drag line mode; any other value leaves the previous
        // primary mode in place.
        switch (style.padding) {
            case 0:
                enterShapeDragMode();
                break;
            case 1:
                enterLineDragMode();
                break;
        }
    }

    private DrawMode modeFor(ThemeStyle style) {
        // 0 and unknown values give the filled circle stamp.
        switch (style.width) {
            case 1:
                return penStampMode;
            case 2:
                return highlightStampMode;
            case 3:
                return brushStampMode;
            case 0:
            default:
                return markerStampMode;
        }
    }

    public void enterShapeDragMode() {
        // Closes text editing if needed, then makes ShapeDragMode primary.
        switchMode(shapeDragMode);
        modeId = modeShapeDrag;
        currentMode = shapeDragMode;
    }

    public void enterLineDragMode() {
        // Closes text editing if needed, then makes LineDragMode primary.
        switchMode(lineDragMode);
        modeId = modeLineDrag;
        currentMode = lineDragMode;
    }

    public void clearAll() {
        // Wipes all drawing and history, then repaints.
        clearLayers();
        invalidate();
    }

    private void clearLayers() {
        // Empties every drawing layer, clears the cell selection, closes the input box and drops
        // the whole undo history; the grid is kept.
        if (null != lineLayer) {
            lineLayer.reset();
        }
        if (null != shapeLayer) {
            shapeLayer.reset();
        }
        if (null != strokeLayer) {
            strokeLayer.clear();
        }
        if (null != mosaicLayer) {
            mosaicLayer.clear();
        }
        if (null != itemLayer) {
            itemLayer.clearSelection();
        }
        if (null != penLayer) {
            penLayer.reset();
        }
        if (null != textLayer) {
            textLayer.clear();
        }
        if (null != textController) {
            textController.removeAllViews();
        }
        if (null != undoStack) {
            undoStack.clear();
        }
    }

    /**
     * 每组取连续四期号码, 查找前三期中四个位置之和的个位数在各组里都等于第四期前四个号码之一的位置组合;
     * 找到时返回的各位置都比下标大一
     */
    public int[] findFourIndices(int targetResultCount) {
        items.size();
        // Collects groups of four consecutive rows, walking back from the row eighth from the end
        // in steps of four. It stops when targetResultCount groups exist or the index drops below
        // 3. Fields one to seven must parse as integers. Inside a group the layout is oldest row
        // first: indices 0-6, 7-13 and 14-20 hold the first three rows, and 21-27 the fourth.
        ArrayList<ArrayList<Integer>> resultSet = new ArrayList<ArrayList<Integer>>();
        int targetIndex = items.size() - 8;
        boolean found = false;

        while ((targetIndex >= 3) && (!found)) {
            ArrayList<Integer> temp = new ArrayList<Integer>();
            // Each insert goes to index 0, so pushing seven down to one for the newest row first
            // leaves the oldest row's one at index 0 when the group is complete.
            temp.add(0, Integer.parseInt(items.get(targetIndex).seven));
            temp.add(0, Integer.parseInt(items.get(targetIndex).six));
            temp.add(0, Integer.parseInt(items.get(targetIndex).five));
            temp.add(0, Integer.parseInt(items.get(targetIndex).four));
            temp.add(0, Integer.parseInt(items.get(targetIndex).three));
            temp.add(0, Integer.parseInt(items.get(targetIndex).two));
            temp.add(0, Integer.parseInt(items.get(targetIndex).one));

            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).seven));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).six));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).five));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).four));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).three));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).two));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 1).one));

            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).seven));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).six));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).five));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).four));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).three));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).two));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 2).one));

            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).seven));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).six));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).five));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).four));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).three));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).two));
            temp.add(0, Integer.parseInt(items.get(targetIndex - 3).one));

            targetIndex = targetIndex - 4;
            // Groups are also inserted at the front, so resultSet ends with the oldest group
            // first.
            resultSet.add(0, temp);
            // The test is equality, so a count of 0 or below never stops early and every available
            // group is taken.
            if (resultSet.size() == targetResultCount) {
                found = true;
            }
        }

        // Tries every index quadruple i < j < k < candidate within 0-20, in increasing order. A
        // quadruple is accepted when, in every group, the last digit of the sum of its four values
        // equals one of that group's values at indices 21-24.
        int i = 0;
        boolean noFourZone = false;
        int j = 0;
        int k = 0;
        int m = 0;
        int nextI;

        // The for updates run after the accepting pass, so i, j, k and m each end one past the
        // matched indices. Example: a match at (0, 3, 5, 9) returns {1, 4, 6, 10}.
        for (; i <= 17 && !noFourZone; i = nextI) {
            nextI = i + 1;
            int nextJ;
            for (j = nextI; j <= 18 && !noFourZone; j = nextJ) {
                nextJ = j + 1;
                k = nextJ;
                while (k <= 19 && !noFourZone) {
                    int nextK;
                    int candidate = nextK = k + 1;
                    while (candidate <= 20 && !noFourZone) {
                        int p = 0;
                        // Stops at the first group that fails; p reaching the group count means
                        // all passed. With no groups (fewer than 11 rows) this holds at once, so
                        // the first quadruple is accepted and {1, 2, 3, 4} comes back.
                        while (p < resultSet.size()) {
                            ArrayList<Integer> temp = resultSet.get(p);
                            // Example: values 7, 8, 9 and 5 sum to 29, giving 9, which must appear
                            // among the group's indices 21-24.
                            int key = (temp.get(i) + temp.get(j) + temp.get(k) + temp.get(candidate)) % 10;
                            if (key != temp.get(21) && key != temp.get(22) && key != temp.get(23) && key != temp.get(24)) {
                                break;
                            }
                            p++;
                        }
                        noFourZone = p >= resultSet.size();
                        candidate++;
                    }
                    k = nextK;
                    m = candidate;
                }
            }
        }

        return new int[]{i, j, k, m};
    }

    private int computeContentHeight() {
        // Reads the metrics lazily when setItems has not already done so.
        if (null == displayMetrics) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            displayMetrics = metrics;
        }
        float width = displayMetrics.widthPixels;
        // Height is one colWidth (width / 8) per row plus one colSpace gap (width × 0.009375) per
        // group of four. The first issue modulo 4, with 0 counted as 4, offsets where groups
        // break. A group is added for leftover rows when leftover + offset reaches 5. Example:
        // width 720, 10 rows, first issue 7: 90 × 10 + 6.75 × 3 = 920.
        float colSpace = width * 0.009375f;
        float colWidth = width * 0.125f;
        int startCol = Integer.parseInt(items.get(0).issue) % 4;
        if (startCol == 0) {
            startCol = 4;
        }
        int fullRows = items.size() / 4;
        int rem = items.size() % 4;
        if (rem > 0) {
            if (rem + startCol >= 5) {
                fullRows += 1;
            }
        }
        return (int) (colWidth * items.size() + colSpace * fullRows);
    }

    public void onHide() {}

    public void undo() {
        // Pops the newest entry, and keeps popping while the popped layer reports size 0 and
        // entries remain. It stops after popping one whose layer has a size above 0. Example:
        // [pen(3), text(0), text(0)] pops both text entries and then pen.
        if (null != undoStack && undoStack.size() > 0) {

            for (; undoStack.size() > 0; ) {
                int totalItemsInLastStep = undoStack.get(undoStack.size() - 1).size();
                undoStack.remove(undoStack.size() - 1);

                if (totalItemsInLastStep > 0 || undoStack.size() <= 0) {
                    break;
                }
            }

            invalidate();
        }
    }

    public boolean hasUndo() {
        return null != undoStack && undoStack.size() > 0;
    }

    public void resetZoom() {
        // Returns to scale 1, then scrolls down by maxScrollY, which the clamp turns into
        // scrolling to the bottom. When maxScrollY is under dragThreshold, nothing scrolls.
        setZoom(1);
        scrollWithThreshold(maxScrollY);
    }

    /**
     * 滚动距离不小于dragThreshold时才按缩放比例滚动
     */
    public boolean scrollWithThreshold(float offset) {
        // The offset is in canvas units, scaled by zoom and clamped to [0, maxScrollY]; offsets
        // under dragThreshold are ignored. Example: zoom 2, scroll 100 and offset 30 give 160.
        if (!layoutReady) {
            return false;
        }
        if (Math.abs(offset) < dragThreshold) {
            return false;
        }
        float newY = getScrollY() + (offset * zoom);
        if (newY < 0) {
            newY = 0;
        }
        scrollTo(0, (int) (maxScrollY >= newY ? newY : maxScrollY));
        return true;
    }

    public boolean scrollRelative(float relativeOffset) {
        if (!layoutReady) {
            return false;
        }
        // scrollBy with the offset scaled by zoom and trimmed so the result stays within [0,
        // maxScrollY]. Example: zoom 1, scroll 1150, max 1200 and offset 80 scroll by 50.
        float offset = relativeOffset * zoom;
        if (getScrollY() + offset < 0) {
            offset = 0 - getScrollY();
        }
        scrollBy(0, (int) (maxScrollY >= getScrollY() + offset ? offset : maxScrollY - getScrollY()));
        return true;
    }

    public boolean scrollToPosition(float lastScale, float scale, float lastScrollY, float midScrollY) {
        if (!layoutReady) {
            return false;
        }
        // Keeps canvas y midScrollY at the same screen height, since screen y = canvas y × scale -
        // scroll; the result is clamped to [0, maxScrollY].
        float newY1 = lastScrollY + (scale - lastScale) * midScrollY;
        if (newY1 < 0) {
            newY1 = 0;
        }
        scrollTo(0, (int) (maxScrollY >= newY1 ? newY1 : maxScrollY));
        return true;
    }

    private void setZoom(float scale) {
        // A scale of 0 or less is ignored, leaving zoom, offsetX and maxScrollY as they were.
        if (scale <= 0) {
            return;
        }
        if (scale < 1) {
            // 缩小时画布高度不小于视图高度
            if (scale < viewHeight * 1.0F / canvasHeight) {
                // Example: canvasHeight 2400, viewHeight 1200, width 720: scale 0.3 is raised to
                // 0.5, giving offsetX 180 and maxScrollY 0.
                scale = viewHeight * 1.0F / canvasHeight;
            }
            offsetX = (1 - scale) * canvasWidth / 2;
            zoom = scale;
        } else {
            offsetX = 0;
            zoom = scale;
        }
        int visibleHeight = viewHeight == 0 ? screenHeight : viewHeight;
        // Zooming in with the same sizes, scale 2 gives maxScrollY 2400 × 2 - 1200 = 3600.
        maxScrollY = canvasHeight * scale - visibleHeight;
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
    }

    private void drawWatermark(Canvas canvas, Bitmap icon) {
        // Fills the strip 50 × density high below canvasHeight with a logo and a fixed caption;
        // only the two export paths call this. When a user is logged in, the logo is larger and a
        // second line shows a label with the current user's name2.
        String watermark = "正在使用《彩票走势画板》手机软件";
        if (UserSession.isLoggedIn()) {
            Paint bgPaint = new Paint();
            bgPaint.setColor(0xFF252424);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, canvasHeight, canvasWidth, density * 50 + canvasHeight, bgPaint);

            Drawable logoDrawable = getResources().getDrawable(R.drawable.bg_small);
            logoDrawable.setBounds((int) (density * 10), (int) (canvasHeight + 5 * density),
                    (int) (density * 10 + density * 40), (int) (canvasHeight + density * 45));
            logoDrawable.draw(canvas);

            bgPaint.setColor(0xFFFFFFFF);
            bgPaint.setTextSize(density * 16);
            bgPaint.setAntiAlias(true);
            bgPaint.setFakeBoldText(true);
            Rect tr = new Rect();
            bgPaint.getTextBounds(watermark, 0, watermark.length(), tr);
            // Text starts at 60 × density, right of the logo. Its baseline sits 13 × density into
            // the strip plus half the text's bound height.
            canvas.drawText(watermark, (int) (density * 10 + density * 40 + density * 10),
                    canvasHeight + density * 13 + (tr.bottom - tr.top) / 2, bgPaint);

            bgPaint.setColor(0xFFFD3D44);
            bgPaint.setTextSize(density * 16);
            bgPaint.setAntiAlias(true);
            bgPaint.setFakeBoldText(true);
            String author = "作者： " + UserSession.getCurrentUser().name2;
            Rect tr1 = new Rect();
            bgPaint.getTextBounds(author, 0, author.length(), tr1);
            // Second line, 20 × density below the first, in a contrasting colour.
            canvas.drawText(author, (int) (density * 10 + 40 * density + 10 * density),
                    canvasHeight + density * 33 + (tr1.bottom - tr1.top) / 2, bgPaint);
        } else {
            Paint bgPaint = new Paint();
            bgPaint.setColor(0xFF252424);
            bgPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, canvasHeight, canvasWidth, density * 50 + canvasHeight, bgPaint);

            Drawable logoDrawable = getResources().getDrawable(R.drawable.bg_small);
            logoDrawable.setBounds((int) (density * 10), (int) (canvasHeight + density * 10),
                    (int) (density * 10 + 30 * density), (int) (canvasHeight + density * 40));
            logoDrawable.draw(canvas);

            bgPaint.setColor(0xFFFFFFFF);
            bgPaint.setTextSize(density * 16);
            bgPaint.setAntiAlias(true);
            bgPaint.setFakeBoldText(true);
            Rect tr = new Rect();
            bgPaint.getTextBounds(watermark, 0, watermark.length(), tr);
            // Without a user only the caption is drawn, centred lower at 25 × density.
            canvas.drawText(watermark, (int) (density * 10 + 40 * density + 10 * density),
                    canvasHeight + density * 25 + (tr.bottom - tr.top) / 2, bgPaint);
        }
    }

    public int exportToGallery(String imageName) {
        // Returns -1 without external storage, 0 on success, 1 when FileNotFoundException is
        // thrown and 2 on other I/O errors. A null Uri writes nothing and still returns 0.
        if (!FileUtil.isExternalStorageMounted()) {
            return -1;
        }
        float scaleFactor = exportWidth / canvasWidth;
        // Same rendering as cacheResult, but into a local bitmap that the finally block recycles.
        Bitmap bitmap = Bitmap.createBitmap((int) (canvasWidth * scaleFactor), (int) (canvasHeight * scaleFactor + density * 50 * scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleFactor, scaleFactor);
        if (null != backgroundLayer) {
            backgroundLayer.draw(canvas);
        }
        if (null != lineLayer) {
            lineLayer.draw(canvas);
        }
        if (null != shapeLayer) {
            shapeLayer.draw(canvas);
        }
        if (null != strokeLayer) {
            strokeLayer.drawAll(canvas);
        }
        if (null != mosaicLayer) {
            mosaicLayer.draw(canvas);
        }
        if (null != penLayer) {
            penLayer.draw(canvas);
        }
        if (null != itemLayer) {
            itemLayer.draw(canvas);
        }
        if (null != textLayer) {
            textLayer.drawTextSprites(canvas);
        }
        drawWatermark(canvas, null);

        int resultCode = 0;
        try {
            Uri uri = ImageStreamLoader.createImageUri(getContext(), imageName, getResources().getString(R.string.save_root_directory));
            if (null != uri) {
                OutputStream imageOutStream = getContext().getContentResolver().openOutputStream(uri);
                if (null != imageOutStream) {
                    try {
                        // JPEG at quality 90; the stream is closed even if compress or flush
                        // throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOutStream);
                        imageOutStream.flush();
                    } finally {
                        imageOutStream.close();
                    }
                }
                // Two media-scan broadcasts: one for the content Uri, and one for the file path
                // made of the public Pictures directory, the save folder name and imageName.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getContext().sendBroadcast(intent);
                String filePath = "file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                        + "/" + getResources().getString(R.string.save_root_directory) + "/" + imageName;
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filePath));
                getContext().sendBroadcast(scanIntent);
            }
        } catch (FileNotFoundException e) {
            resultCode = 1;
            e.printStackTrace();
        } catch (IOException e) {
            resultCode = 2;
            e.printStackTrace();
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        return resultCode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size for EXACTLY and AT_MOST, and 500 pixels when unspecified; viewHeight
        // then feeds setZoom and maxScrollY.
        viewHeight = measureHeight(heightMeasureSpec);
        viewWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int defaultHeight = 500;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            defaultHeight = specSize;
        }

        return defaultHeight;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int defaultWidth = 500;

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            defaultWidth = specSize;
        }

        return defaultWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!layoutReady) {
            // Fallback layout at the view's own size with a default style. Without items no layers
            // are built and initialized stays false, so touches are still ignored.
            layoutContent(viewWidth, viewHeight, ThemeStyle.applyStyle(null, 0));
        }
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored until the layers exist.
        if (!initialized) {
            return true;
        }
        if (scrollMode) {
            return scrollTouchHandler.handleTouch(event);
        }
        return multiTouchHandler.handleTouch(event);
    }

    /**
     * 按缩放和滚动绘制各图层, 再画两侧边栏和当前选中的文字
     */
    private void drawContent(Canvas canvas) {
        // Layers are drawn translated by offsetX and scaled by zoom; the view's own scroll
        // supplies the vertical shift.
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.scale(zoom, zoom);
        if (null != backgroundLayer) {
            backgroundLayer.draw(canvas);
        }
        if (null != lineLayer) {
            lineLayer.draw(canvas);
        }
        if (null != shapeLayer) {
            shapeLayer.draw(canvas);
        }
        if (null != strokeLayer) {
            strokeLayer.drawAll(canvas);
        }
        if (null != mosaicLayer) {
            mosaicLayer.draw(canvas);
        }
        if (null != penLayer) {
            penLayer.draw(canvas);
        }
        if (null != itemLayer) {
            itemLayer.draw(canvas);
        }
        if (null != textLayer) {
            textLayer.drawSprites(canvas);
        }
        canvas.restore();

        // The bars cover the empty margins left and right of a zoomed-out canvas; at zoom 1 or
        // more offsetX is 0 and they are empty.
        RectF leftBar = new RectF(0, 0, offsetX, canvasHeight);
        RectF rightBar = new RectF(canvasWidth - offsetX, 0, canvasWidth, canvasHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sideColor);
        canvas.drawRect(leftBar, paint);
        canvas.drawRect(rightBar, paint);

        // The selected text is drawn again after the bars, so it stays visible above them.
        canvas.save();
        canvas.translate(offsetX, 0);
        canvas.scale(zoom, zoom);

        if (null != textLayer && textLayer.hasCurrent()) {
            textLayer.drawCurrent(canvas);
        }
        canvas.restore();
    }

    public void recycleBitmap() {
        // Safe to call repeatedly: a recycled or null bitmap is skipped, and the field is cleared
        // either way.
        if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    /**
     * 离开文字模式时结束文字编辑
     */
    private void switchMode(DrawMode mode) {
        // Does nothing when no mode is current or the target equals it. Otherwise a text edit open
        // in TextEditMode is closed without committing the input box. The same happens for a kept
        // textSelectMode.
        if (null == currentMode) {
            return;
        }

        if (currentMode == mode) {
            return;
        }

        if (currentMode == textEditMode) {
            if (null != textEditMode.selected) {
                textEditMode.selected.stopEditing();
            }
            if (null != textLayer) {
                textLayer.setCurrent(null);
            }
            if (null != textController) {
                textController.removeAllViews();
            }
            textEditMode.editing = false;
            textEditMode.phase = 0;
        }

        if (activeMode == textSelectMode) {
            if (null != textSelectMode.selected) {
                textSelectMode.selected.stopEditing();
            }
            if (null != textLayer) {
                textLayer.setCurrent(null);
            }
            if (null != textController) {
                textController.removeAllViews();
            }
            textSelectMode.editing = false;
            textSelectMode.phase = 0;
        }
    }

    public void setTextController(TextController textController) {
        this.textController = textController;
    }

    public DrawingView(Context context) {
        super(context);
        // Every constructor creates the Scroller, which ScrollTouchHandler and computeScroll need.
        scroller = new Scroller(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // While a fling or snap-back runs, moves to its current y and schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());

            postInvalidate();
        }
    }

    public void loadOperations(String index) {
        // Requires the layers from layoutContent, since each one is used directly. Each layer gets
        // the key through setValue. The saved operList is then read back into undoStack by
        // matching each string against the layers' getValue values, in a fixed order, with the
        // first match winning and unknown strings skipped.
        lineLayer.setValue(index);
        shapeLayer.setValue(index);
        strokeLayer.setValue(index);
        itemLayer.setValue(index);
        mosaicLayer.setValue(index);
        penLayer.setValue(index);
        textLayer.setValue(index);

        try {
            String operStr = AppPreferences.getHuaguiCache(index, "operList");
            // A parse failure here is caught before undoStack is cleared, leaving the old history.
            // A failure inside the loop leaves the entries added so far.
            JSONObject obj = new JSONObject(operStr);
            undoStack.clear();
            if (obj.has("operList")) {
                JSONArray jsonArray = obj.getJSONArray("operList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String value = jsonArray.getString(i);
                    if (lineLayer.getValue().equals(value)) {
                        undoStack.add(lineLayer);
                    } else if (shapeLayer.getValue().equals(value)) {
                        undoStack.add(shapeLayer);
                    } else if (strokeLayer.getValue().equals(value)) {
                        undoStack.add(strokeLayer);
                    } else if (itemLayer.getValue().equals(value)) {
                        undoStack.add(itemLayer);
                    } else if (mosaicLayer.getValue().equals(value)) {
                        undoStack.add(mosaicLayer);
                    } else if (penLayer.getValue().equals(value)) {
                        undoStack.add(penLayer);
                    } else if (textLayer.getValue().equals(value)) {
                        undoStack.add(textLayer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存各图层内容和操作顺序
     */
    public void saveOperations(String index) {
        // Each layer gets the key through indexOf. undoStack is then stored as each entry's
        // getValue string, in order, under the key and "operList", the format loadOperations reads
        // back. Any exception is printed and swallowed.
        lineLayer.indexOf(index);
        shapeLayer.indexOf(index);
        strokeLayer.indexOf(index);
        itemLayer.indexOf(index);
        mosaicLayer.indexOf(index);
        penLayer.indexOf(index);
        textLayer.indexOf(index);
        try {
            JSONObject obj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < undoStack.size(); ++i) {
                jsonArray.put(undoStack.get(i).getValue());
            }
            obj.put("operList", jsonArray);
            AppPreferences.saveHuaguiCache(index, "operList", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
