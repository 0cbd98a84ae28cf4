/*
 * Keeps shapes keyed by an integer hit index, together with a per-index record of shape type and
 * color and a list of undo records, and draws the shapes onto a Canvas. Adding, updating or
 * erasing a shape changes the shape map and the hit record together, appends an undo record and,
 * when a ContentLayer listener is set, tells it which index was selected or deselected. size()
 * pops the newest undo record and reverses that step. indexOf(key) writes shapes, undo list and
 * hit records as one JSON object through AppPreferences, and setValue(key) reads that object back
 * into the same three collections.
 */
package com.talvator.common.components.draw;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;
import com.talvator.lottery.biz.AppPreferences;

/**
 * 自带擦除功能的形状层
 */
public class AutoShapeLayer extends DataSource {
	/**
	 * Returned by getValue and used as the second part of the cache key when saving and loading.
	 */
	private static final String TYPE_NAME = "ShapeAutoLayer";

	// 撤销记录的操作类型
	private static final int UNDO_OPT_ADD = 0;
	/**
	 * These codes are saved as strings in the cached undo list and compared in size(), so changing
	 * a value changes how previously saved steps are reversed.
	 */
	private static final int UNDO_OPT_UPDATE = 1;
	private static final int UNDO_OPT_ERASE = 2;

	// 形状类型
	private static final int TYPE_RECT_FILL = 1;
	/**
	 * Shape codes choose the sprite class in createSprite and are saved in undo and hit records; a
	 * code outside these four leaves createSprite without a shape.
	 */
	private static final int TYPE_RECT_STROKE = 2;
	private static final int TYPE_CIRCLE_FILL = 3;
	private static final int TYPE_CIRCLE_STROKE = 4;

	private EditableShape selectedSprite = null;
	/**
	 * Multiplied by scale in the constructor, e.g. scale 2 gives 5.0, and passed to every shape
	 * this layer creates.
	 */
	private float strokeWidth = 2.5f;
	/**
	 * Keyed by hit index, so adding at an index that already has a shape replaces it.
	 */
	private HashMap<Integer, EditableShape> sprites = new HashMap<Integer, EditableShape>();
	/**
	 * Holds the current type and color for each index; updateSprite compares against it to skip
	 * unchanged calls, and containsHit answers from it.
	 */
	private HashMap<Integer/* hit index */, HitRecord> hitRecords = new HashMap<Integer, HitRecord>();

	/** 撤销记录 */
	private ArrayList<UndoRecord> undoList = new ArrayList<UndoRecord>();

	/**
	 * Optional; every notification below is skipped while it is null.
	 */
	private ContentLayer listener;

	private int width;
	private int height;
	private float scale;

	/**
	 * The annotation silences the lint hint to use SparseArray for the Integer-keyed maps; the
	 * constructor scales the stroke width once and then empties all three collections.
	 */
	@SuppressLint("UseSparseArrays")
	public AutoShapeLayer(int width, int height, float scale) {
		this.height = height;
		this.width = width;
		this.scale = scale;
		this.strokeWidth = this.strokeWidth * scale;
		clear();
	}

	/**
	 * Stores the new shape and its hit record, notifies the listener, then appends an ADD record
	 * so size() can later remove this index.
	 */
	private void addSprite(int type, int color, float cX, float cY, float radius, int hitIndex) {
		EditableShape shape = createSprite(type, color, cX, cY, radius);
		sprites.put(hitIndex, shape);
		// 同步添加击中记录
		putHitRecord(hitIndex, type, color);
		if (listener != null) {
			listener.select(hitIndex, type);
		}
		if (undoList == null) {
			undoList = new ArrayList<UndoRecord>();
		}
		undoList.add(createUndoRecord(UNDO_OPT_ADD, type, color, cX, cY, radius, hitIndex));
	}

	/**
	 * Bounds are a square of side 2 * radius centred on (cX, cY), e.g. cX 100, cY 50, radius 10
	 * gives (90, 40) to (110, 60); filled shapes also receive scale, outline shapes only the
	 * width.
	 */
	private EditableShape createSprite(int type, int color, float cX, float cY, float radius) {
		EditableShape shape = null;
		switch (type) {
		case TYPE_CIRCLE_FILL:
			shape = new CircleFillSprit(color, strokeWidth, scale);
			break;
		case TYPE_CIRCLE_STROKE:
			shape = new CircleStrokeSprit(color, strokeWidth);
			break;
		case TYPE_RECT_FILL:
			shape = new RectFillSprite(color, strokeWidth, scale);
			break;
		case TYPE_RECT_STROKE:
			shape = new RectStrokeSprite(color, strokeWidth);
			break;
		}
		shape.setBounds(cX - radius, cY - radius, cX + radius, cY + radius);
		return shape;
	}

	/**
	 * refContentHitIndex ties the record to the map key that size() restores or removes.
	 */
	private UndoRecord createUndoRecord(int optType, int type, int color, float cX, float cY, float radius, int hitIndex) {
		UndoRecord record = new UndoRecord();
		record.color = color;
		record.type = type;
		record.cX = cX;
		record.cY = cY;
		record.logType = optType;
		record.radius = radius;
		record.refContentHitIndex = hitIndex;
		return record;
	}

	/**
	 * 标记移除
	 */
	private int removeSprite(float cX, float cY, float radius, int hitIndex) {
		// The record is read before it is removed so the erase entry keeps the old type and color,
		// which size() needs to recreate the shape; the method returns 1 in every case.
		HitRecord record = hitRecords.get(hitIndex);
		if (listener != null) {
			listener.deselect(hitIndex);
		}
		sprites.remove(hitIndex);
		// 同步删除击中记录
		removeHitRecord(hitIndex);
		// Geometry comes from the caller's arguments, type and color from the stored hit record.
		undoList.add(createUndoRecord(UNDO_OPT_ERASE, record.type, record.color, cX, cY, radius, hitIndex));
		return 1;
	}

	/**
	 * 更新
	 */
	private int updateSprite(int type, int color, float cX, float cY, float radius, int hitIndex) {
		// 检查是否记录存在,不存在时,抛出异常, 因为是通过击中记录才存在的,反之,击中记录也是要同步过来.
		// 不一致,是严重错误
		HitRecord record = hitRecords.get(hitIndex);
		// Only type and color are compared, so a call that changes just cX, cY or radius returns 0
		// with no undo record and no listener call.
		if (record != null) {
			if (record.type == type && record.color == color) {
				// 参数未发生改变,无需做任何事情
				return 0;
			}
		}

		if (listener != null) {
			listener.select(hitIndex, type);
		}
		// The undo record takes the old type and color before they are overwritten below, paired
		// with the new geometry, so undoing restores the old look at this position.
		undoList.add(createUndoRecord(UNDO_OPT_UPDATE, record.type, record.color, cX, cY, radius, hitIndex));
		EditableShape shape = createSprite(type, color, cX, cY, radius);
		sprites.put(hitIndex, shape);

		// The record is changed in place, which updates the map entry without another put.
		record.color = color;
		record.type = type;
		return 1;
	}

	private void removeHitRecord(int hitIndex) {
		if (hitRecords == null)
			return;
		hitRecords.remove(hitIndex);
	}

	/**
	 * Replaces any record already held for this index.
	 */
	private void putHitRecord(int hitIndex, int type, int color) {
		if (hitRecords == null) {
			hitRecords = new HashMap<Integer, HitRecord>();
		}
		HitRecord record = new HitRecord(type, color);
		hitRecords.put(hitIndex, record);
	}

	@Override
	public String getValue() {
		return TYPE_NAME;
	}

	/**
	 * value is the cache key; shapes read are merged into the existing map, entries with the same
	 * index replacing current ones, while the undo and hit lists are cleared first. Any exception
	 * prints a stack trace and keeps whatever was loaded up to that point.
	 */
	@Override
	public void setValue(String value) {
		try {
			String json = AppPreferences.getHuaguiCache(value, TYPE_NAME);
			JSONObject huagui = new JSONObject(json);

			// 读取形状
			if (huagui.has("sprits")) {
				JSONArray spritcs = huagui.getJSONArray("sprits");
				for (int i = 0; i < spritcs.length(); i++) {
					JSONObject item = spritcs.getJSONObject(i);
					// The cast needs the index to come back as an Integer, which is how indexOf
					// writes it; any other type throws and ends the load in the catch.
					Integer index = (Integer) item.get("index");
					JSONObject value2 = item.getJSONObject("value");
					// SpriteFactory returns null for unknown types, and such entries are skipped.
					EditableShape sprite = SpriteFactory.parseSprite(value2);
					if (sprite != null) {
						sprites.put(index, sprite);
					}
				}
			}

			// 读取撤销记录
			undoList.clear();
			if (huagui.has("undoList")) {
				JSONArray array = huagui.getJSONArray("undoList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// indexOf stores every field as a string, so each is parsed back with a
					// default of "0"; a missing logType therefore becomes 0, which size() treats
					// as an add.
					int logType = Integer.valueOf(JsonUtil.getStringOrDefault(item, "logType", ""+0));
					int type = Integer.valueOf(JsonUtil.getStringOrDefault(item, "type", ""+0));
					int color = Integer.valueOf(JsonUtil.getStringOrDefault(item, "color", ""+0));
					float cX = Float.valueOf(JsonUtil.getStringOrDefault(item, "cX", ""+0));
					float cY = Float.valueOf(JsonUtil.getStringOrDefault(item, "cY", ""+0));
					float radius = Float.valueOf(JsonUtil.getStringOrDefault(item, "radius", ""+0));
					int refContentHitIndex = Integer.valueOf(JsonUtil.getStringOrDefault(item, "refContentHitIndex", ""+0));
					
					UndoRecord record = new UndoRecord();
					record.logType = logType;
					record.type = type;
					record.color = color;
					record.cX = cX;
					record.cY = cY;
					record.radius = radius;
					record.refContentHitIndex = refContentHitIndex;
					undoList.add(record);
				}
			}

			// 读取击中记录
			hitRecords.clear();
			if (huagui.has("hitItemRecord")) {
				JSONArray array = huagui.getJSONArray("hitItemRecord");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Integer hitIndex = Integer.valueOf(JsonUtil.getStringOrDefault(item, "hitIndex", ""+0));
					int color = Integer.valueOf(JsonUtil.getStringOrDefault(item, "color", ""+0));
					int type = Integer.valueOf(JsonUtil.getStringOrDefault(item, "type", ""+0));
					HitRecord record = new HitRecord(type, color);
					hitRecords.put(hitIndex, record);
					// Each restored index is reported as selected so the listener matches the
					// reloaded state.
					if (listener != null) {
						listener.select(hitIndex, type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * value is the cache key; all three collections are written as one JSON object, and 0 is
	 * returned whether or not saving succeeds.
	 */
	@Override
	public int indexOf(String value) {
		try {
			JSONObject huagui = new JSONObject();

			// 写入形状
			JSONArray array = new JSONArray();
			for (Integer key : sprites.keySet()) {
				JSONObject item = new JSONObject();
				item.put("index", key);
				// Each shape writes its own JSON, nested under "value" so setValue can pass it
				// straight to SpriteFactory.
				item.put("value", sprites.get(key).toJson());
				array.put(item);
			}
			huagui.put("sprits", array);

			// 写入撤销记录
			array = new JSONArray();
			for (int i = 0; i < undoList.size(); i++) {
				JSONObject item = new JSONObject();
				UndoRecord record = undoList.get(i);
				// Numbers are written as strings, matching the string parsing in setValue.
				item.put("logType", ""+record.logType);
				item.put("type", ""+record.type);
				item.put("color", ""+record.color);
				item.put("cX", ""+record.cX);
				item.put("cY", ""+record.cY);
				item.put("radius", ""+record.radius);
				item.put("refContentHitIndex", ""+record.refContentHitIndex);
				array.put(item);
			}
			huagui.put("undoList", array);

			array = new JSONArray();
			for (Integer key : hitRecords.keySet()) {
				JSONObject item = new JSONObject();
				HitRecord hit = hitRecords.get(key);
				item.put("color", ""+hit.color);
				item.put("type", ""+hit.type);
				item.put("hitIndex", key);
				array.put(item);
			}
			huagui.put("hitItemRecord", array);

			// A single save holds the whole layer, so setValue always reads shapes, undo list and
			// hit records together.
			AppPreferences.saveHuaguiCache(value, TYPE_NAME, huagui.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reverses the newest undo record and drops it; an empty list changes nothing, and 1 is
	 * returned in every case.
	 */
	@Override
	public int size() {
		if (undoList != null && undoList.size() != 0) {
			int index = undoList.size() - 1;
			UndoRecord undo = undoList.get(index);
			// 此 undo 是为了回撤到undo list的最初时刻，然后再与操作步骤对应
			if (undo.logType == UNDO_OPT_ADD) {
				// An add is reversed by removing both the shape and its hit record and deselecting
				// the index.
				sprites.remove(undo.refContentHitIndex);
				removeHitRecord(undo.refContentHitIndex);
				if (listener != null) {
					listener.deselect(undo.refContentHitIndex);
				}
			} else if (undo.logType == UNDO_OPT_UPDATE) {
				// An update is reversed by rebuilding the shape with the saved type and color at
				// the saved geometry, only if the index still has a hit record.
				EditableShape shape = createSprite(undo.type, undo.color, undo.cX, undo.cY, undo.radius);
				HitRecord hit = hitRecords.get(undo.refContentHitIndex);
				if (hit != null && sprites != null) {
					sprites.put(undo.refContentHitIndex, shape);
					hit.color = undo.color;
					hit.type = undo.type;
					if (listener != null) {
						listener.select(undo.refContentHitIndex, undo.type);
					}
				}
			} else if (undo.logType == UNDO_OPT_ERASE) {
				// An erase is reversed by recreating both the shape and its hit record from the
				// saved values.
				EditableShape shape = createSprite(undo.type, undo.color, undo.cX, undo.cY, undo.radius);
				sprites.put(undo.refContentHitIndex, shape);
				putHitRecord(undo.refContentHitIndex, undo.type, undo.color);
				if (listener != null) {
					listener.select(undo.refContentHitIndex, undo.type);
				}
			}
			// Reversing a step appends nothing to the list, so repeated calls walk back one step
			// at a time.
			undoList.remove(index);
		}
		return 1;
	}

	/**
	 * Each public add fixes the shape code; radius is half the side of the square bounds.
	 */
	public void addCircleFill(int color, float cX, float cY, float radius, int hitIndex) {
		this.addSprite(TYPE_CIRCLE_FILL, color, cX, cY, radius, hitIndex);
	}

	public void addCircleStroke(int color, float cX, float cY, float radius, int hitIndex) {
		this.addSprite(TYPE_CIRCLE_STROKE, color, cX, cY, radius, hitIndex);
	}

	public void addRectFill(int color, float cX, float cY, float radius, int hitIndex) {
		this.addSprite(TYPE_RECT_FILL, color, cX, cY, radius, hitIndex);
	}

	public void addRectStroke(int color, float cX, float cY, float radius, int hitIndex) {
		this.addSprite(TYPE_RECT_STROKE, color, cX, cY, radius, hitIndex);
	}
	
	/**
	 * HashMap iteration order decides drawing order, so overlapping shapes have no fixed stacking.
	 */
	public void draw(Canvas canvas) {
		for (EditableShape sprite : sprites.values()) {
			if (sprite != null)
				sprite.draw2(canvas);
		}
	}

	public void clearSelection() {
		this.selectedSprite = null;
	}

	public EditableShape getSelection() {
		return this.selectedSprite;
	}

	/**
	 * Empties all state without notifying the listener.
	 */
	public void clear() {
		sprites.clear();
		hitRecords.clear();
		undoList.clear();
		this.selectedSprite = null;
	}

	public boolean containsHit(int hitIndex) {
		if (hitRecords == null) {
			return false;
		}

		if (hitRecords.containsKey(hitIndex)) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns 1; the erase is recorded for undo.
	 */
	public int eraseSprite(float cX, float cY, float radius, int hitIndex) {
		return removeSprite(cX, cY, radius, hitIndex);
	}

	/**
	 * Each update returns 1 when a change was recorded and 0 when type and color were already the
	 * same.
	 */
	public int updateCircleFill(int color, float cX, float cY, float radius, int hitIndex) {
		return updateSprite(TYPE_CIRCLE_FILL, color, cX, cY, radius, hitIndex);
	}

	public int updateCircleStroke(int color, float cX, float cY, float radius, int hitIndex) {
		return updateSprite(TYPE_CIRCLE_STROKE, color, cX, cY, radius, hitIndex);
	}

	public int updateRectFill(int color, float cX, float cY, float radius, int hitIndex) {
		return updateSprite(TYPE_RECT_FILL, color, cX, cY, radius, hitIndex);
	}

	public int updateRectStroke(int color, float cX, float cY, float radius, int hitIndex) {
		return updateSprite(TYPE_RECT_STROKE, color, cX, cY, radius, hitIndex);
	}

	public void setListener(ContentLayer listener) {
		this.listener = listener;
	}

	/**
	 * One reversible step: the operation code plus the type, color and geometry needed to rebuild
	 * or remove the shape at refContentHitIndex.
	 */
	private class UndoRecord {
		int logType;
		int type;
		int color;
		float cX;
		float cY;
		float radius;
		int refContentHitIndex;
	}

	/**
	 * Current type and color for one hit index; updateSprite and size() change these fields in
	 * place.
	 */
	private class HitRecord {
		int type;
		int color;

		protected HitRecord(int type, int color) {
			this.type = type;
			this.color = color;
		}
	}

}
