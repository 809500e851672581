// Stand-in for FontEditText of the smartfontslib library, which no package registry serves.
// The screens use it as a plain EditText, so this is one, inflatable from layouts.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Shows an editable text field in the platform's default font.
 */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
