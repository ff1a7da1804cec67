/*
 * Switches between a collapsed and a full view of its text on a tap, and tells an optional
 * listener the new state. setContent sets both the text and the starting state.
 */
package com.lannevel.box.ui.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A text that shows 3 lines with an ellipsis and toggles to its full length on a tap. */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    /**
     * The view starts expanded until setContent or a tap changes it.
     */
    private boolean expanded = true;
    private ExpandListener listener;

    public interface ExpandListener {
        void onExpandChanged(boolean isExpanded);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that fits within 3 lines does not toggle, and neither does a tap before the
                // first layout.
                if (isLongerThanCollapsed()) {
                    setExpanded(!expanded);
                    if (listener != null) {
                        listener.onExpandChanged(expanded);
                    }
                }
            }
        });
    }

    public void setContent(String text, boolean collapsed) {
        setText(text);
        setExpanded(!collapsed);
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Integer.MAX_VALUE removes the line limit.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    private boolean isLongerThanCollapsed() {
        if (getLayout() == null) {
            return false;
        }
        // When expanded, the full line count is known. When collapsed, at most 3 lines are laid
        // out, so any overflow shows as an ellipsis on the last visible line.
        return expanded ? getLineCount() > COLLAPSED_LINES
                : getLayout().getEllipsisCount(getLineCount() - 1) > 0;
    }
}
