// Stand-in for the map utilities' IconGenerator: draws the content view the app gives it (its text view
// showing the icon's text) into a bitmap, over the background if one is set.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private View content;
    private Drawable background;

    public IconGenerator(Context context) {
        this.context = context;
        content = new TextView(context);
    }

    public void setContentView(View contentView) { content = contentView; }

    public void setBackground(Drawable background) { this.background = background; }

    /** The content view with its text view (id amu_text if it has one, else its first) showing text. */
    public Bitmap makeIcon(CharSequence text) {
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        View found = id != 0 ? content.findViewById(id) : null;
        // The fallback to the first text view is this stub's own; the library sets text only on a
        // view with id amu_text.
        TextView textView = found instanceof TextView ? (TextView) found : firstTextView(content);
        if (textView != null) textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int w = Math.max(1, content.getMeasuredWidth()), h = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, w, h);
            background.draw(canvas);
        }
        content.draw(canvas);
        return bitmap;
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
