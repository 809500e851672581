// Stand-in for FontButton of the smartfontslib library, which no package registry serves.
// The screens use it as a plain Button, so this is one, inflatable from layouts.
package fr.arnaudguyon.smartfontslib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Shows a button in the platform's default font.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
