// Stand-in for FontTextView of the smartfontslib library, which no package registry serves.
// The screens use it as a plain TextView, so this is one, inflatable from layouts.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a text view in the platform's default font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
