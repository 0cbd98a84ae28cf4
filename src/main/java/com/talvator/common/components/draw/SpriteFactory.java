/*
 * Rebuilds a shape from its JSON by reading the "type" string, constructing the matching class
 * with fixed constructor arguments and letting its restoreFromJson overwrite them. Null input, a
 * missing or unknown type, or any exception during restore gives null, and both layers skip null
 * results.
 */
package com.talvator.common.components.draw;

import org.json.JSONObject;

import com.talvator.common.utils.JsonUtil;

public class SpriteFactory {
	static EditableShape parseSprite(JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			// A missing type gives "", which matches no branch and falls through to null.
			String type = JsonUtil.getStringOrDefault(json, "type", "");
			if (type.equals("TextSpritNoBg")) {
				TextSpriteNoBg sprite = new TextSpriteNoBg(0, 1);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("TextSprit")) {
				TextSprit sprite = new TextSprit(0, 1);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals(RectStrokeSprite.TYPE_NAME)) {
				RectStrokeSprite sprite = new RectStrokeSprite(0, 1);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals(RectFillSprite.TYPE_NAME)) {
				// Scale 1 keeps inset at 3 so that restoreFromJson multiplies it by the saved
				// mScale only once.
				RectFillSprite sprite = new RectFillSprite(0, 1, 1);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("LineSprit")) {
				LineSprit sprite = new LineSprit(null);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("KinkedLineDownSprit")) {
				KinkedLineDownSprit sprite = new KinkedLineDownSprit(0, 0, 0);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("KinkedLineUpSprit")) {
				KinkedLineUpSprit sprite = new KinkedLineUpSprit(0, 0, 0);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("DrawPath")) {
				DrawPathSprit sprite = new DrawPathSprit();
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("CircleStrokeSprit")) {
				CircleStrokeSprit sprite = new CircleStrokeSprit(0, 0);
				sprite.restoreFromJson(json);
				return sprite;
			}
			else if (type.equals("CircleFillSprit")) {
				CircleFillSprit sprite = new CircleFillSprit(0, 0, 1);
				sprite.restoreFromJson(json);
				return sprite;
			}
		} catch (Exception e) {
			// Any failure while building or restoring returns null instead of a partly restored
			// shape.
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
