// Stand-in for FlowTextView (not served by any registry): a TextView sized in pixels whose URLSpans become link boxes for the touch handler.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.flowtextview.helpers.ClickHandler;
import uk.co.deanwild.flowtextview.helpers.SpanParser;
import uk.co.deanwild.flowtextview.models.HtmlLink;

/**
 * Extends TextView, unlike the library's FlowTextView, which is a RelativeLayout that flows its
 * text around child views.
 */
public class FlowTextView extends TextView implements SpanParser {

    public FlowTextView(Context context) {
        super(context);
        setOnTouchListener(new ClickHandler(this));
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new ClickHandler(this));
    }

    @Override
    public void setTextSize(float pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    @Override
    public List<HtmlLink> getLinks() {
        List<HtmlLink> boxes = new ArrayList<>();
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return boxes;
        }
        Spanned spanned = (Spanned) text;
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            int firstLine = layout.getLineForOffset(start);
            int lastLine = layout.getLineForOffset(Math.max(start, end - 1));
            float left;
            float right;
            if (firstLine == lastLine) {
                float x1 = layout.getPrimaryHorizontal(start);
                float x2 = end < layout.getLineEnd(lastLine)
                        ? layout.getPrimaryHorizontal(end)
                        : layout.getLineRight(lastLine);
                left = Math.min(x1, x2);
                right = Math.max(x1, x2);
            } else {
                // a link wrapped over several lines gets one box around all of them
                left = Float.MAX_VALUE;
                right = 0;
                for (int line = firstLine; line <= lastLine; line++) {
                    left = Math.min(left, layout.getLineLeft(line));
                    right = Math.max(right, layout.getLineRight(line));
                }
            }
            HtmlLink box = new HtmlLink();
            box.xOffset = left + getTotalPaddingLeft();
            box.yOffset = layout.getLineTop(firstLine) + getTotalPaddingTop();
            box.width = right - left;
            box.height = layout.getLineBottom(lastLine) - layout.getLineTop(firstLine);
            box.url = span.getURL();
            boxes.add(box);
        }
        return boxes;
    }
}
