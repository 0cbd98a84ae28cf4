/*
 * Base for a drawable shape defined by a bounding rectangle, a start point and an end point, plus
 * an editing flag. Each setter creates its holder object on first use and overwrites its
 * coordinates after that. toJson and restoreFromJson round-trip this state through flat keys that
 * store numbers as strings. Subclasses supply the drawing in draw2.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talvator.common.utils.JsonUtil;

import org.json.JSONObject;

public abstract class EditableShape {
    public static final int STATE_IDLE = 0;
    public static final int STATE_MOVING = 1;
    public static final int STATE_RESIZING = 2;
    public static final int STATE_EDITING = 3;
    public static final int STATE_DONE = 4;

    public static final int HIT_RADIUS_SMALL = 10;
    public static final int HIT_RADIUS_LARGE = 20;

    protected RectF bounds;

    protected PointF startPoint;
    protected PointF endPoint;

    protected int state;

    protected boolean editing = false;

    public abstract void draw2(Canvas canvas);

    public void stopEditing() {
        this.editing = false;
    }

    /**
     * The edge getters return 0 until bounds has been set.
     */
    public float getBottom() {
        if (this.bounds != null) {
            return this.bounds.bottom;
        }
        return 0;
    }

    public float getLeft() {
        if (this.bounds != null) {
            return this.bounds.left;
        }
        return 0;
    }

    public float getRight() {
        if (this.bounds != null) {
            return this.bounds.right;
        }
        return 0;
    }

    public float getTop() {
        if (this.bounds != null) {
            return this.bounds.top;
        }
        return 0;
    }

    /**
     * Unlike the edge getters, containsPoint and isHitting read bounds directly, so bounds must be
     * set before either is called.
     */
    public boolean containsPoint(float x, float y) {
        return this.bounds.contains(x, y);
    }

    public boolean isHitting(float x, float y) {
        return bounds.contains(x, y);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Missing keys read as "0" or false. All eight floats are parsed before anything is assigned,
     * so a non-numeric value throws, is printed, and leaves the shape unchanged. After a
     * successful restore all three holders exist, even if the JSON lacked their keys.
     */
    public void restoreFromJson(JSONObject json) {
        try {
            float left = Float.valueOf(JsonUtil.getStringOrDefault(json, "rectf.left", "0"));
            float top = Float.valueOf(JsonUtil.getStringOrDefault(json, "rectf.top", "0"));
            float bottom = Float.valueOf(JsonUtil.getStringOrDefault(json, "rectf.bottom", "0"));
            float right = Float.valueOf(JsonUtil.getStringOrDefault(json, "rectf.right", "0"));
            float x = Float.valueOf(JsonUtil.getStringOrDefault(json, "ptStart.x", "0"));
            float y = Float.valueOf(JsonUtil.getStringOrDefault(json, "ptStart.y", "0"));
            float ex = Float.valueOf(JsonUtil.getStringOrDefault(json, "ptEnd.x", "0"));
            float ey = Float.valueOf(JsonUtil.getStringOrDefault(json, "ptEnd.y", "0"));
            this.editing = JsonUtil.getBooleanOrDefault(json, "isEditing", false);
            setBounds(left, top, right, bottom);
            setStartPoint(x, y);
            setEndPoint(ex, ey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置结束点
     */
    public void setEndPoint(float endX, float endY) {
        if (this.endPoint == null) {
            this.endPoint = new PointF();
        }
        this.endPoint.x = endX;
        this.endPoint.y = endY;
    }

    /**
     * 设置矩形位置
     */
    public void setBounds(float left, float top, float right, float bottom) {
        // Normalises the corners: setBounds(50, 80, 10, 20) stores left 10, right 50, top 20 and
        // bottom 80.
        if (this.bounds == null) {
            this.bounds = new RectF();
        }
        this.bounds.left = Math.min(left, right);
        this.bounds.right = Math.max(left, right);

        this.bounds.top = Math.min(top, bottom);
        this.bounds.bottom = Math.max(top, bottom);
    }

    /**
     * 设置起始点
     */
    public void setStartPoint(float startX, float startY) {
        if (this.startPoint == null) {
            this.startPoint = new PointF();
        }
        this.startPoint.x = startX;
        this.startPoint.y = startY;
    }

    /**
     * 开始编辑
     */
    public void startEditing() {
        this.editing = true;
    }

    /**
     * 转换为Json
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put declares JSONException, which the catch handles by printing it and
        // returning what was built.
        try {
            // Parts never set are left out, and restoreFromJson reads them back as zeros.
            if (this.bounds != null) {
                // Floats are stored in their string form, so 12.5f becomes "12.5", which
                // restoreFromJson parses with Float.valueOf.
                json.put("rectf.left", this.bounds.left + "");
                json.put("rectf.top", this.bounds.top + "");
                json.put("rectf.bottom", this.bounds.bottom + "");
                json.put("rectf.right", this.bounds.right + "");
            }
            if (this.startPoint != null) {
                json.put("ptStart.x", this.startPoint.x + "");
                json.put("ptStart.y", this.startPoint.y + "");
            }
            if (this.endPoint != null) {
                json.put("ptEnd.x", this.endPoint.x + "");
                json.put("ptEnd.y", this.endPoint.y + "");
            }
            json.put("isEditing", this.editing);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
