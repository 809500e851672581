package com.bralavex.motorcycle.gauge;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavex.motorcycle.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more: pairs the gauge stand-in, starts MainActivity under Robolectric and
 * taps through it as a user would. Run by the README's start command, not by its test command.
 * -Dtaps holds comma-separated texts; each clicks the view that shows that text (or has it as its
 * description, e.g. "back", "home", "help"), in the dialog on top or else on screen.
 * "long:TEXT" long-clicks it, "type:TEXT" types TEXT into the focused (or first) input and presses
 * done. After the start and after each tap it prints the texts on screen and writes
 * target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class Start {

    @Test
    public void run() throws Exception {
        Gauge gauge = new Gauge();
        gauge.pair();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        show(activity, 0);
        int n = 1;
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            System.out.println("== tap: " + tap.trim());
            tap(activity, tap.trim());
            settle();
            show(activity, n++);
        }
        gauge.close();
    }

    /** Lets the gauge answer and the app's posted work run, for two seconds of the app's clock. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The roots a user sees, the dialog on top first. */
    public static List<View> roots(MainActivity activity) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    public static void tap(MainActivity activity, String tap) {
        if (tap.startsWith("type:")) {
            EditText input = (EditText) activity.getCurrentFocus();
            if (!(input instanceof EditText)) input = find(roots(activity), EditText.class, null);
            input.setText(tap.substring(5));
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return;
        }
        boolean longClick = tap.startsWith("long:");
        String text = longClick ? tap.substring(5) : tap;
        // A button showing the text wins over a title showing the same text.
        View view = find(roots(activity), Button.class, text);
        if (view == null) view = find(roots(activity), View.class, text);
        if (view == null) throw new AssertionError("nothing on screen shows \"" + text + "\"");
        for (View v = view; v != null; v = (View) v.getParent()) {
            if (longClick ? v.isLongClickable() && v.performLongClick() : v.hasOnClickListeners() && v.performClick()) return;
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!(v.getParent() instanceof View)) break;
        }
        view.performClick();
    }

    /** The first shown view of that type whose text or description is the text (any, when null). */
    public static <T extends View> T find(List<View> roots, Class<T> type, String text) {
        for (View root : roots) {
            T found = find(root, type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && (text == null || text.equals(label(view)))) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString().replace('\n', ' ');
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    /** The texts on screen, in order, dialog on top first. */
    public static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : roots(activity)) collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static void show(MainActivity activity, int n) throws Exception {
        System.out.println("== screen " + n + ": " + String.join(" | ", texts(activity)));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> roots = roots(activity);
        for (int i = roots.size() - 2; i >= 0; i--) {
            View dialog = roots.get(i);
            canvas.save();
            canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
