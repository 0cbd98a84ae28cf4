/*
 * Supplies FaceManager.reload with the raw, unparsed lines of the emoticon table, empty lines
 * included.
 */
package com.talvator.common.components.face;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 逐行读取assets中的face_exp.txt
 */
public class FaceTextLoader {

	/**
	 * Both streams are closed automatically. Any read failure is printed and returns null, which
	 * loadFaces treats as no faces.
	 */
	public static List<String> readFaceList(Context context) {
		try (InputStream is = context.getResources().getAssets().open("face_exp.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			List<String> lines = new ArrayList<>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			return lines;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
