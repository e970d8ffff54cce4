/*
 * Intercepts link taps so the app can route them, falling back to the standard link handling.
 */
package co.belvirex.app.id_voggBfQKf3.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands taps on the links of a text to a listener; links the listener does not take open as usual.
 */
public class LinkClickMovementMethod extends LinkMovementMethod {

    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }

    private final LinkClickListener listener;

    public LinkClickMovementMethod(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are turned into text layout coordinates. For example, touch x 120
            // with a left padding of 16 and scrollX 0 gives x 104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // Only spans at the touched character count. If links overlap, the first one found
            // goes to the listener.
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            // The listener returns true to consume the tap. Otherwise the event, like every non-UP
            // event, goes to the default handling.
            if (links.length > 0 && listener.onLinkClick(links[0].getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
