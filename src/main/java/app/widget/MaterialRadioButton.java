/*
 * A radio button that can tint its circle from the current Material theme colors. The constructor
 * wraps the context in the default theme overlay, applies an explicit button tint from the
 * attributes when one is set, and records whether theme colors are wanted. When that flag is on
 * and no tint exists, onAttachedToWindow turns on the theme tint, which is built once from
 * colorControlActivated, colorOnSurface and colorSurface and then reused.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.soldalio.newplayer.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import styleable.StyleableAttrs;

public final class MaterialRadioButton extends AppCompatRadioButton {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public static final int[][] CHECKED_STATES = {{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ColorStateList materialTintList;
    /**
     * Read from styled attribute index 1 with a default of false; onAttachedToWindow acts on it.
     */
    public boolean useMaterialThemeColors;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The overlay wraps the context before super runs, and context is then reassigned from
        // getContext() so the attributes below resolve in the wrapped theme.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs);
        context = getContext();

        // The default style attribute and style match those given to the overlay, so a button
        // without its own style gets the same defaults.
        TypedArray buttonDrawableStyle = ThemeEnforcement.obtainStyledAttributes(context, attrs, StyleableAttrs.MATERIAL_RADIO_BUTTON, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // Index 0 holds the button tint, index 1 the material theme colors flag
        if (buttonDrawableStyle.hasValue(0))
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, buttonDrawableStyle, 0));

        useMaterialThemeColors = buttonDrawableStyle.getBoolean(1, false);
        // recycle returns the TypedArray to its pool; it must not be read afterwards.
        buttonDrawableStyle.recycle();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE INSTANCE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Build the tint list from the current theme colors, caching it on first use.
     *
     * @return {@code ColorStateList} built from the theme colors.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so a later theme change does not rebuild it on this instance.
        if (materialTintList == null) {
            // One color for each entry of CHECKED_STATES, in the same order: enabled checked,
            // enabled unchecked, disabled checked, disabled unchecked.
            int[] colors = new int[CHECKED_STATES.length];

            int materialPrimary = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int materialOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int materialSurface = MaterialColors.getColor(this, R.attr.colorSurface);

            // layer blends the second color over surface at the given alpha: enabled checked shows
            // full primary, enabled unchecked 54% on-surface, and both disabled states 38%
            // on-surface, so a disabled button looks the same checked or not.
            colors[0] = MaterialColors.layer(materialSurface, materialPrimary, 1f);
            colors[1] = MaterialColors.layer(materialSurface, materialOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(materialSurface, materialOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(materialSurface, materialOnSurface, 0.38f);

            materialTintList = new ColorStateList(CHECKED_STATES, colors);
        }

        return materialTintList;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set from attributes or code wins; the theme tint is applied only when
        // none is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null)
            setUseMaterialThemeColors(true);
    }

    /**
     * Apply tint based on current Material Theme colors.
     *
     * @param useMaterialThemeColors {@code true} to apply Material Theme colors, {@code false} otherwise.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the tint to null and does not restore an earlier one.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
