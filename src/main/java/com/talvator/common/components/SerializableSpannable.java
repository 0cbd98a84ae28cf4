package com.talvator.common.components;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * A SpannableString that can sit in a Serializable bean. SpannableString itself is not
 * serializable, so the text travels and the copy read back has no spans.
 */
public class SerializableSpannable extends SpannableString implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializableSpannable(String source) {
        super(source);
    }

    private Object writeReplace() {
        return new Text(toString());
    }

    private static class Text implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String text;

        Text(String text) {
            this.text = text;
        }

        private Object readResolve() {
            return new SerializableSpannable(text);
        }
    }
}
