/*
 * Holds the text bubbles drawn on a canvas and the undo stack of their edits. New bubbles come in
 * through addTextSprite or addTipsSprite, each of which pushes an add record, and recordMove and
 * recordTextEdit push records that size() later pops to restore an earlier state. The list order
 * is the z-order: drawSprites paints from first to last, and the hit tests scan from last to
 * first. indexOf serialises the bubbles and the undo stack into the AppPreferences cache under a
 * key plus TAG, and setValue reads them back and relinks each undo record to the live bubble with
 * the same id. currentSprite marks the bubble being edited and is drawn on its own by drawCurrent.
 */
package com.talvator.common.components.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.biz.AppPreferences;

/**
 * 文本图层，管理所有的TextSprit以及它们的撤销记录。
 */
public class TextLayer extends DataSource {
    /**
     * Doubles as the second key for the AppPreferences cache entry and as the value returned by
     * getValue.
     */
    private static final String TAG = "TextLayer";

    /**
     * Field initialisers run before this body, so textSize starts at 14 and is scaled here. For
     * example, scale 2 gives 28.
     */
    public TextLayer(int viewWidth, int viewHeight, float scale) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.scale = scale;
        textSize *= scale;

        clear();
    }

    //TextBg当前选中的对象
    private EditableShape currentSprite = null;
    //文本默认的大小
    private float textSize = 14f;
    /**
     * 所有的字标。
     */
    private ArrayList<EditableShape> sprites = new ArrayList<EditableShape>();
    /**
     * 用于撤销功能。
     */
    private ArrayList<UndoRecord> undoList = new ArrayList<UndoRecord>();
    //视图的宽和高
    private int viewHeight, viewWidth;
    //比例用于计算布局时候用到
    private float scale;

    /**
     * One undoable step. logType 0 is an add, 1 is a move whose left/top/right/bottom hold the
     * bounds to restore, and 2 is a text edit whose content holds the text to restore. sprite is
     * the affected bubble.
     */
    private class UndoRecord {
        int logType;
        float left, top, right, bottom;
        TextSprit sprite;
        int color;
        String content;
    }

    /**
     * 删除最后一个字标。
     */
    private void removeLastSprite() {
        // The guard keeps remove(-1) from being called on an empty list.
        if (sprites.size() > 0)
            sprites.remove(sprites.size() - 1);
    }

    @Override
    public String getValue() {
        return TextLayer.TAG;
    }

    @Override
    public void setValue(String key) {
        // Rebuilds state from the JSON cached under key and TAG. Parsed bubbles are appended to
        // the current list, and entries that SpriteFactory cannot parse are skipped.
        String json = AppPreferences.getHuaguiCache(key, TextLayer.TAG);

        try {
            JSONObject item = new JSONObject(json);
            if (item.has("sprits")) {
                JSONArray jsonArr = item.getJSONArray("sprits");
                for (int i = 0; i < jsonArr.length(); i++) {
                    EditableShape sprite = SpriteFactory.parseSprite(jsonArr.getJSONObject(i));
                    if (sprite == null) continue;
                    sprites.add(sprite);
                }
            }

            // Records are rebuilt after the bubbles, so each record can point at a bubble that is
            // already in the list.
            undoList.clear();
            if (item.has("undoList")) {
                JSONArray jsonArr1 = item.getJSONArray("undoList");
                for (int i = 0; i < jsonArr1.length(); i++) {
                    JSONObject child = jsonArr1.getJSONObject(i);
                    UndoRecord ur = new UndoRecord();
                    // Every value was written as a string by indexOf, so it is parsed back here. A
                    // record with no logType gets 10, which matches no case in size(), so undoing
                    // it only discards it.
                    ur.logType = Integer.valueOf(JsonUtil.getStringOrDefault(child, "logType", "10"));
                    ur.content = JsonUtil.getStringOrDefault(child, "content", "");
                    ur.color = Integer.valueOf(JsonUtil.getStringOrDefault(child, "color", "0"));
                    ur.left = Float.valueOf(JsonUtil.getStringOrDefault(child, "left", "0"));
                    ur.right = Float.valueOf(JsonUtil.getStringOrDefault(child, "right", "0"));
                    ur.top = Float.valueOf(JsonUtil.getStringOrDefault(child, "top", "0"));
                    ur.bottom = Float.valueOf(JsonUtil.getStringOrDefault(child, "bottom", "0"));
                    // The saved copy is matched by equals, which compares ids. The record then
                    // holds the instance that is in sprites, so undo changes what is drawn rather
                    // than a detached copy.
                    if (child.has("ts")) {
                        EditableShape sprite = SpriteFactory.parseSprite(child.getJSONObject("ts"));
                        if (sprite != null && sprite instanceof TextSprit) {
                            for (int j = 0; j < sprites.size(); j++) {
                                if (sprites.get(j).equals(sprite)) {
                                    ur.sprite = (TextSprit) sprites.get(j);
                                    break;
                                }
                            }
                        }
                    }
                    undoList.add(ur);
                }
            }

        } catch (Exception e) {
            // A parse failure stops loading at that point, and whatever was already added is kept.
            e.printStackTrace();
        }
    }

    @Override
    public int indexOf(String key) {
        // Writes each bubble's toJson and each undo record under "sprits" and "undoList", then
        // saves the string even if building it threw part-way. It always returns 0.
        JSONObject json = new JSONObject();
        JSONArray sprits = new JSONArray();
        try {
            for (int i = 0; i < sprites.size(); i++) {
                JSONObject t = sprites.get(i).toJson();
                sprits.put(t);
            }
            json.put("sprits", sprits);

            JSONArray undoList1 = new JSONArray();
            for (int i = 0; i < undoList.size(); i++) {
                UndoRecord r1 = undoList.get(i);
                JSONObject r1Json = new JSONObject();
                r1Json.put("logType", "" + r1.logType);
                r1Json.put("content", "" + r1.content);
                r1Json.put("color", "" + r1.color);
                r1Json.put("left", "" + r1.left);
                r1Json.put("right", "" + r1.right);
                r1Json.put("top", "" + r1.top);
                r1Json.put("bottom", "" + r1.bottom);

                // The full bubble JSON is stored as "ts" so that setValue can find the matching
                // bubble by its id.
                if (r1.sprite != null) {
                    JSONObject t = r1.sprite.toJson();
                    r1Json.put("ts", t);
                }

                undoList1.put(r1Json);
            }
            json.put("undoList", undoList1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPreferences.saveHuaguiCache(key, TextLayer.TAG, json.toString());
        return 0;
    }

    //如果undoList里面有数据，那么就撤销最后一条记录
    @Override
    public int size() {
        // Pops and reverts the newest undo record. It returns 1 when something was reverted or the
        // type is unknown, and 0 when the stack is empty or the bubble is no longer in the list.
        if (undoList == null || undoList.size() == 0)
            return 0;

        // Editing ends before the revert so that no bubble stays selected that might be removed by
        // this undo.
        if (currentSprite != null) {
            currentSprite.stopEditing();
            currentSprite = null;
        }

        int index = undoList.size() - 1;
        UndoRecord record = undoList.get(index);
        undoList.remove(index);

        switch (record.logType) {
            // Undoing an add removes the bubble.
            case 0: {
                if (sprites.contains(record.sprite)) {
                    sprites.remove(record.sprite);
                    return 1;
                }
                break;
            }
            case 1: {
                if (sprites.contains(record.sprite)) {
                    // The old box is restored first, and fitWidth then recomputes right and bottom
                    // from the current text and size.
                    record.sprite.setBounds(record.left, record.top, record.right, record.bottom);
                    record.sprite.fitWidth();
                    return 1;
                }
                break;
            }
            case 2: {
                if (sprites.contains(record.sprite)) {
                    // The previous text is restored, and the box is refitted to it.
                    record.sprite.setText(record.content);
                    record.sprite.fitWidth();
                    return 1;
                }
                break;
            }
            // Unknown types are dropped and still count as an undo step.
            default: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 创建一个新的文本。
     */
    public TextSprit addTextSprite(String text, Paint pt, float x, float y, float right, float bottom) {
        // right and bottom are a width and height added to x and y. For example, x=10, y=20,
        // right=100, bottom=40 gives bounds 10,20,110,60. The new bubble becomes current and gets
        // an add record.
        TextSprit sprite = new TextSprit(pt.getColor(), scale);
        sprite.setText(text);
        sprite.setBounds(x, y, right + x, bottom + y);
        sprites.add(sprite);
        currentSprite = sprite;
        recordAdd(sprite);
        return sprite;
    }

    /**
     * 创建一个不带背景的提示文本。
     */
    public TextSprit addTipsSprite(String text, Paint pt, float x, float y, float right, float bottom) {
        // Same flow as addTextSprite, but it builds a TextSpriteNoBg.
        TextSpriteNoBg sprite = new TextSpriteNoBg(pt.getColor(), scale);
        sprite.setText(text);
        sprite.setBounds(x, y, right + x, bottom + y);
        sprites.add(sprite);
        currentSprite = sprite;
        recordAdd(sprite);
        return sprite;
    }

    /**
     * 绘制所有的对象
     */
    public void drawSprites(Canvas canvas) {
        // Later entries paint over earlier ones, which is why the finders scan from the end.
        for (EditableShape sprite : sprites) {
            sprite.draw2(canvas);
        }
    }

    /**
     * 绘制正在被编辑的对象
     */
    public void drawCurrent(Canvas canvas) {
        if (currentSprite != null)
            currentSprite.draw2(canvas);
    }

    /**
     * Each entry is cast to TextSprit and drawn without the edit frame or control points.
     */
    public void drawTextSprites(Canvas canvas) {
        for (EditableShape sprite : sprites) {
            TextSprit p = (TextSprit) sprite;
            p.drawText(canvas);
        }
    }

    public void clearCurrent() {
        if (currentSprite != null) {
            // stopEditing is called before the reference is dropped, so the bubble leaves its
            // editing state.
            currentSprite.stopEditing();
        }
        currentSprite = null;
    }

    /**
     * 获取当前选中的对象
     */
    public EditableShape getCurrent() {
        return currentSprite;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * 从最上层开始查找包含该点的对象。
     */
    public TextSprit findSpriteAt(float x, float y) {
        // Uses containsPoint on the bubble's own bounds and returns the topmost match, or null.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (sprites.get(i).containsPoint(x, y)) {
                return (TextSprit) sprites.get(i);
            }
        }
        return null;
    }

    /**
     * 查找选中的Shape
     */
    public TextSprit findSpriteNear(float x, float y) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            // isHitting also counts the padding around the box, so a touch on the frame selects
            // the bubble.
            if (sprites.get(i).isHitting(x, y)) {
                return (TextSprit) sprites.get(i);
            }
        }
        return null;
    }

    /**
     * 清除所有的Shape
     */
    public void clear() {
        // Empties both lists and the selection. The constructor relies on this to start clean.
        sprites.clear();
        undoList.clear();
        currentSprite = null;
    }

    public boolean hasCurrent() {
        return currentSprite != null;
    }

    /**
     * 为用户的文本编辑创建UndoRecord
     */
    public void recordTextEdit(TextSprit sprite) {
        // Captures the text the bubble has at the moment of the call, so it must be called before
        // the edit is applied.
        UndoRecord r = new UndoRecord();
        r.logType = 2;
        r.sprite = sprite;
        r.content = sprite.getText();
        undoList.add(r);
    }

    /**
     * 记录对象移动之前的区域，用于撤销
     */
    public void recordMove(TextSprit sprite, float left, float top, float right, float bottom) {
        // The bounds passed in are the ones that undo will restore, so pass the box from before
        // the move.
        UndoRecord record = new UndoRecord();
        record.logType = 1;
        record.sprite = sprite;
        record.left = left;
        record.right = right;
        record.top = top;
        record.bottom = bottom;
        undoList.add(record);
    }

    public void recordAdd(TextSprit sprite) {
        UndoRecord record = new UndoRecord();
        record.logType = 0;
        record.sprite = sprite;
        undoList.add(record);
    }


    /**
     * No undo record is pushed. Removal matches by id through equals.
     */
    public void removeSprite(TextSprit sprit) {
        sprites.remove(sprit);
    }

    public void setCurrent(EditableShape sp) {
        this.currentSprite = sp;
    }

}
