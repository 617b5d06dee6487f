package com.torsano.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Html.TagHandler that strikes through the text inside strike, s and del tags, for the old
 * description of a gem shop item (an old price shown crossed out before the new one).
 */
public class StrikeThroughTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"strike".equalsIgnoreCase(tag) && !"s".equalsIgnoreCase(tag) && !"del".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            // An empty marker span remembers where the struck-through text starts.
            output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            StrikethroughSpan[] marks = output.getSpans(0, output.length(), StrikethroughSpan.class);
            for (int i = marks.length - 1; i >= 0; i--) {
                StrikethroughSpan mark = marks[i];
                if (output.getSpanFlags(mark) == Spanned.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    if (start != output.length()) {
                        output.setSpan(new StrikethroughSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }
}
