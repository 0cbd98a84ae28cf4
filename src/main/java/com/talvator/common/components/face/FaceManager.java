/*
 * Loads the emoticon table and turns codes into images. reload gets "name,code" lines from
 * FaceTextLoader, and loadFaces keeps each face whose "b_"-prefixed drawable exists, grouping them
 * into pages of 20 plus a backspace cell in the public pages list. toExpressionText replaces each
 * known bracketed code in a text with an image span, and createSpannable wraps a single code in
 * one. Scaled bitmaps are shared through bitmapCache, keyed by drawable id, and the class is used
 * as a lazily created singleton.
 */
package com.talvator.common.components.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import com.talvator.dgjqxc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {

	private static FaceManager instance;
	private int pageSize = 20;
	/**
	 * Maps each code to its drawable name. It is filled for every line, even when the drawable is
	 * absent, and replaceEmoticons looks codes up here.
	 */
	private HashMap<String, String> codeToResName = new HashMap<>();
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
	private List<FaceItem> allFaces = new ArrayList<>();
	private float density = 1;

	public List<List<FaceItem>> pages = new ArrayList<>();

	private FaceManager() {

	}

	private void loadFaces(List<String> lines, Context context) {
		if (lines == null) {
			return;
		}
		try {
			for (String line : lines) {
				// Each line must be "name,code". A line with no comma, including an empty line,
				// throws here, and the outer catch then ends the whole load, so later lines and
				// the page build are skipped.
				String[] pair = line.split(",");

				String resName = "b_" + pair[0];
				codeToResName.put(pair[1], resName);

				int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
				// getIdentifier returns 0 when no drawable has that name; such a face gets no grid
				// cell, but its code stays mapped.
				if (resId != 0) {
					FaceItem item = new FaceItem();
					item.setResId(resId);
					item.setCode(pair[1]);
					item.setResourceName(resName);

					bitmapCache.put(resId, loadScaledBitmap(context, resId));
					allFaces.add(item);
				}
			}

			// 总页数=总数/每页个数，向上取整
			int pageCount = (int) Math.ceil(allFaces.size() / 20.0);
			// Example: 45 faces give ceil(2.25) = 3 pages, and the last page holds 5 faces.
			for (int i = 0; i < pageCount; i++) {
				pages.add(buildPage(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载表情到spannableString
	 */
	private void replaceEmoticons(Context context, SpannableString spannableString, Pattern pattern,
			int start) throws Exception {
		// Each call puts a span on only the first known code that starts at or after start, then
		// recurses from that code's end. Every call rescans from the beginning and skips earlier
		// matches. Example: for "[a]x[b]" the first call spans 0–3, the call with start 3 skips
		// [a] and spans 4–7, and recursion stops because 7 is the length.
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String str = matcher.group();
			if (matcher.start() < start) {
				continue;
			}

			// Unknown codes and codes without a drawable stay plain text, and the scan moves on.
			String resourceName = codeToResName.get(str);
			if (TextUtils.isEmpty(resourceName)) {
				continue;
			}
			int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = loadScaledBitmap(context, resId);
			ImageSpan span = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
			int end = matcher.start() + str.length();
			spannableString.setSpan(span, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) { // 如果整个字符串还未验证完，则继续。。
				replaceEmoticons(context, spannableString, pattern, end);
			}
			break;
		}
	}

	/**
	 * 生成每一页的数据，20个表情，末尾放一个删除键
	 */
	private List<FaceItem> buildPage(int pageNo) {
		// Example with 45 faces: page 2 takes items 40–44, adds 15 blank FaceItems to reach 20,
		// then the backspace cell, for 21 items that fill three rows of the 7-column grid.
		int start = pageNo * pageSize;
		int end = start + pageSize;
		if (end > allFaces.size()) {
			end = allFaces.size();
		}
		List<FaceItem> sublist = new ArrayList<>();
		sublist.addAll(allFaces.subList(start, end));
		if (sublist.size() < pageSize) {
			// 不足一页时用空白项填充
			for (int i = sublist.size(); i < pageSize; i++) {
				sublist.add(new FaceItem());
			}
		}
		if (sublist.size() == pageSize) {
			// 末尾添加一个删除按钮
			FaceItem backspaceItem = new FaceItem();
			backspaceItem.setResId(R.drawable.btn_backspace);
			sublist.add(backspaceItem);
		}
		return sublist;

	}

	/**
	 * 返回加载缩放后的Bitmap
	 */
	private Bitmap loadScaledBitmap(Context context, int resId) {
		float deviceDensity = context.getResources().getDisplayMetrics().density;
		Bitmap bitmap = bitmapCache.get(resId);
		// Bitmaps are decoded again only when missing or recycled. Each is forced to a 24 dp
		// square, for example 72 pixels at density 3, without keeping the aspect ratio.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			int width = (int) (24F * deviceDensity);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
			bitmapCache.put(resId, bitmap);
		}
		return bitmap;
	}

	public static FaceManager getInstance() {
		if (instance == null) {
			instance = new FaceManager();
		}
		return instance;
	}

	/**
	 * The whole text gets one image span, so the code string displays as the resId image while the
	 * text still holds the code. Null or empty text gives null.
	 */
	public SpannableString createSpannable(Context context, int resId, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Bitmap bitmap = loadScaledBitmap(context, resId);
		ImageSpan span = new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BOTTOM);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	public SpannableString createPlainSpannable(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		return new SpannableString(text);
	}

	/**
	 * 将字符串转成带有表情符号的字符串
	 */
	public SpannableString toExpressionText(Context context, String txt) {

		SpannableString spStr = new SpannableString(txt);// 新建一个SpannableString对象
		// Matches "[" followed by one or more characters other than "]" and then "]", such as
		// "[smile]"; "[]" does not match.
		Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);// 运用正则表达式，匹配[]这种格式的表情
		try {
			replaceEmoticons(context, spStr, pattern, 0);// 加载表情
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spStr;
	}

	public void reload(Context context, boolean force) {
		// codeToResName and bitmapCache are not cleared, so cached bitmaps are reused by resId
		// after a reload.
		if (force || pages.size() == 0) {
			// A reload replaces what an earlier load built, so faces and pages are not doubled.
			allFaces.clear();
			pages.clear();
			List<String> lines = FaceTextLoader.readFaceList(context);
			loadFaces(lines, context);
		}
	}

	public void setDensity(float density) {
		this.density = density;
	}
}
