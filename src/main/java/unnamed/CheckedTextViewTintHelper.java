package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CheckedTextViewCompat;

/**
 * A helper class for handling tinting the check mark of CheckedTextView.
 */
public class CheckedTextViewTintHelper {
    public final CheckedTextView view;
    public ColorStateList checkTint = null;
    public PorterDuff.Mode checkTintMode = null;
    public boolean hasTint = false;
    public boolean hasTintMode = false;
    public boolean pendingSkip;

    public CheckedTextViewTintHelper(CheckedTextView view) {
        this.view = view;
    }

    /**
     * Reads the check mark drawable and its tint from the given attributes.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(
                view.getContext(), attrs, StyleableAttrs.CheckedTextView, defStyleAttr, 0);

        ViewCompat.saveAttributeDataForStyleable(view,
                view.getContext(), StyleableAttrs.CheckedTextView, attrs, a.getWrappedTypeArray(), defStyleAttr, 0);

        try {
            boolean checkMarkLoaded = false;
            if (a.hasValue(StyleableAttrs.checkMarkCompat)) {
                int checkMarkResId = a.getResourceId(StyleableAttrs.checkMarkCompat, 0);
                if (checkMarkResId != 0) {
                    try {
                        view.setCheckMarkDrawable(AppCompatResources.getDrawable(view.getContext(), checkMarkResId));
                        checkMarkLoaded = true;
                    } catch (Resources.NotFoundException ignored) {
                    }
                }
            }
            // Only consulted when no check mark was loaded above
            if (!checkMarkLoaded && a.hasValue(StyleableAttrs.checkMark)) {
                int checkMarkResId = a.getResourceId(StyleableAttrs.checkMark, 0);
                if (checkMarkResId != 0) {
                    view.setCheckMarkDrawable(AppCompatResources.getDrawable(view.getContext(), checkMarkResId));
                }
            }

            if (a.hasValue(StyleableAttrs.checkMarkTint)) {
                CheckedTextViewCompat.setCheckMarkTintList(this.view,
                        a.getColorStateList(StyleableAttrs.checkMarkTint));
            }
            if (a.hasValue(StyleableAttrs.checkMarkTintMode)) {
                CheckedTextViewCompat.setCheckMarkTintMode(this.view, DrawableUtils.parseTintMode(
                        a.getInt(StyleableAttrs.checkMarkTintMode, -1),
                        null
                ));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Applies the tint on every other call, skipping the calls in between.
     */
    public void applyTintGuarded() {
        if (pendingSkip) {
            pendingSkip = false;
            return;
        }
        pendingSkip = true;
        applyTint();
    }

    /**
     * Applies the current tint to the check mark drawable of the view.
     */
    public void applyTint() {
        Drawable checkMarkDrawable = CheckedTextViewCompat.getCheckMarkDrawable(view);
        if (checkMarkDrawable != null && (hasTint || hasTintMode)) {
            checkMarkDrawable = DrawableCompat.wrap(checkMarkDrawable).mutate();

            if (hasTint) {
                DrawableCompat.setTintList(checkMarkDrawable, checkTint);
            }
            if (hasTintMode) {
                DrawableCompat.setTintMode(checkMarkDrawable, checkTintMode);
            }

            if (checkMarkDrawable.isStateful()) {
                checkMarkDrawable.setState(view.getDrawableState());
            }
            view.setCheckMarkDrawable(checkMarkDrawable);
        }
    }

    /**
     * Sets the tint list to apply to the check mark drawable.
     */
    public void setTintList(ColorStateList tintList) {
        checkTint = tintList;
        hasTint = true;
        applyTint();
    }

    /**
     * Returns the tint list applied to the check mark drawable.
     */
    public ColorStateList getTintList() {
        return checkTint;
    }

    /**
     * Sets the blending mode used to apply the tint to the check mark drawable.
     */
    public void setTintMode(PorterDuff.Mode tintMode) {
        checkTintMode = tintMode;
        hasTintMode = true;
        applyTint();
    }

    /**
     * Returns the blending mode used to apply the tint to the check mark drawable.
     */
    public PorterDuff.Mode getTintMode() {
        return checkTintMode;
    }
}
