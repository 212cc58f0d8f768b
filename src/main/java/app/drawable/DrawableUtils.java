/*
 * Static drawable helpers that work independently of one another. They stack a sized, centered
 * foreground over a background, tint a mutated drawable, add the checked state to a state set,
 * read a color list from color drawables, and set a view outline path by API level. The two nested
 * classes each wrap a single Outline call so that every API-level branch goes through one method.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** @noinspection SuspiciousNameCombination*/
    public static Drawable layerWithSize(Drawable background, Drawable foreground, int sizeX, int sizeY) {
        // With one layer missing there is nothing to stack, so the other is returned unchanged; if
        // both are null, the result is null.
        if (background == null) {
            return foreground;
        }
        if (foreground == null) {
            return background;
        }

        // -1 asks for the foreground's intrinsic size, then the background's. It can stay -1 when
        // neither drawable has one.
        if (sizeX == -1) {
            sizeX = foreground.getIntrinsicWidth();
            if (sizeX == -1) {
                sizeX = background.getIntrinsicWidth();
            }
        }
        if (sizeY == -1) {
            sizeY = foreground.getIntrinsicHeight();
            if (sizeY == -1) {
                sizeY = background.getIntrinsicHeight();
            }
        }

        // When the requested size exceeds the background, shrink it to fit inside the background
        // while keeping its aspect ratio. Example: 200x100 over a 100x100 background gives
        // ratio 2 >= 1, so 100x50.
        // A background without an intrinsic size (-1, e.g. a color) has no size to fit inside.
        if (background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0 && (sizeX > background.getIntrinsicWidth() || sizeY > background.getIntrinsicHeight())) {
            float ratio = sizeX / (float) sizeY;
            float ratioBG = background.getIntrinsicWidth() / (float) background.getIntrinsicHeight();
            if (ratio >= ratioBG) {
                sizeX = background.getIntrinsicWidth();
                sizeY = (int) (sizeX / ratio);
            } else {
                // Example: 50x200 over a 100x100 background gives ratio 0.25 < 1, so the height
                // becomes 100 and the width 25. The int cast truncates any fraction.
                sizeY = background.getIntrinsicHeight();
                sizeX = (int) (ratio * sizeY);
            }
        }

        // Index 0 is drawn first, so the foreground paints over the background.
        LayerDrawable layer = new LayerDrawable(new Drawable[]{background, foreground});
        // Only layer 1 (the foreground) is sized and centered; layer 0 keeps filling the bounds.
        layer.setLayerSize(1, sizeX, sizeY);
        layer.setLayerGravity(1, Gravity.CENTER);
        return layer;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tintList, PorterDuff.Mode tintMode) {
        if (drawable != null && tintList != null) {
            // Mutating first keeps the tint off other drawables that share the same constant
            // state. A null drawable or tint list returns the input untouched.
            drawable = drawable.mutate();
            DrawableCompat.setTintList(drawable, tintList);
            // A null mode keeps the drawable's current tint mode.
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode);
            }
        }
        return drawable;
    }

    /**
     * Stops at state_checked or at the first 0. If checked is found, the same array is returned. A
     * 0 slot is filled in a clone; otherwise a copy one longer gets checked appended. Example:
     * {pressed, 0} becomes {pressed, checked}, and {pressed} also becomes {pressed, checked}.
     * Entries after the first 0 are not inspected.
     */
    @NonNull
    public static int[] withCheckedState(@NonNull int[] states) {
        int targetIdx = -1;
        for (int i = 0; i < states.length; ++i) {
            int state = states[i];
            if (state == android.R.attr.state_checked) {
                return states;
            }
            if (state == 0) {
                targetIdx = i;
                break;
            }
        }
        if (targetIdx < 0) {
            int[] newStates = Arrays.copyOf(states, states.length + 1);
            newStates[states.length] = android.R.attr.state_checked;
            return newStates;
        }
        int[] newStates = states.clone();
        newStates[targetIdx] = android.R.attr.state_checked;
        return newStates;
    }

    /**
     * Only a ColorDrawable, or a ColorStateListDrawable from API 29, yields a list. Any other
     * drawable, including null, gives null.
     */
    public static ColorStateList getColorStateList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable instanceof ColorStateListDrawable) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    /**
     * From API 30, setPath also accepts non-convex paths. On API 29, an IllegalArgumentException
     * from setConvexPath is swallowed. Below that, the path is set only if isConvex reports true.
     */
    public static void setOutlineConvexPath(@NonNull Outline outline, @NonNull Path convexPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            OutlineApi30.setPath(outline, convexPath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                OutlineApi29.setConvexPath(outline, convexPath);
            } catch (IllegalArgumentException ignored) {
                // 可能不是凸路径
            }
        } else if (convexPath.isConvex()) {
            // 低于Android 10，直接判断凸路径
            OutlineApi29.setConvexPath(outline, convexPath);
        }
    }


    public static class OutlineApi29 {
        private OutlineApi29() {
        }

        public static void setConvexPath(@NonNull Outline outline, @NonNull Path convexPath) {
            outline.setConvexPath(convexPath);
        }
    }

    public static class OutlineApi30 {
        private OutlineApi30() {
        }

        public static void setPath(@NonNull Outline outline, @NonNull Path path) {
            outline.setPath(path);
        }
    }
}
