/*
 * Checks that FaceManager turns a known face code into an image span: in "好[微笑]啊[没有]" only one
 * span is made, and one face page is loaded.
 */
package com.talvator.common.components;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.robolectric.RuntimeEnvironment;

import com.talvator.common.components.face.FaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceManagerTest {

    @Test
    public void faceCodesBecomeImageSpans() {
        Application app = RuntimeEnvironment.getApplication();
        FaceManager faces = FaceManager.getInstance();
        faces.reload(app, true);
        SpannableString text = faces.toExpressionText(app, "好[微笑]啊[没有]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // 好 is index 0, so "[微笑]" spans characters 1 to 4 and its end is 5.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(1, faces.pages.size());
    }
}
