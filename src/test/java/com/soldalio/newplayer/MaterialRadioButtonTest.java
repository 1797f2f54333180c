/*
 * Checks the button tint that MaterialRadioButton builds from the app theme. With
 * useMaterialThemeColors on, its colour list gives one colour for checked and enabled, another for
 * unchecked and enabled, and a third whenever state_enabled is absent. An explicit buttonTint
 * attribute is kept as given. attach() builds each button in an AppTheme activity and reads the
 * tint back through CompoundButtonCompat.
 */
package com.soldalio.newplayer;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.widget.MaterialRadioButton;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {

    @Test
    public void themeColorsTintCheckedUncheckedAndDisabled() {
        ColorStateList tint = attach(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        int[] enabledChecked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        int[] enabledUnchecked = {android.R.attr.state_enabled};
        // Without state_enabled the state counts as disabled, whether checked or not.
        int[] disabledChecked = {android.R.attr.state_checked};
        assertEquals(0xFFF47BB6, tint.getColorForState(enabledChecked, 0));
        // The theme's on-surface black over its white surface at 54% and 38%.
        assertEquals(0xFF757575, tint.getColorForState(enabledUnchecked, 0));
        assertEquals(0xFF9E9E9E, tint.getColorForState(disabledChecked, 0));
        // An empty state set also matches the disabled colour.
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[0], 0));
    }

    @Test
    public void aButtonTintStays() {
        ColorStateList tint = attach(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true")
                .addAttribute(R.attr.buttonTint, "#FF00AA00").build());
        // An explicit buttonTint wins over the theme colours, so its colour is the list's default.
        assertEquals(0xFF00AA00, tint.getDefaultColor());
    }

    private static ColorStateList attach(AttributeSet attrs) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the button is built, so the button's constructor reads
        // AppTheme's colours.
        activity.setTheme(R.style.AppTheme);
        MaterialRadioButton button = new MaterialRadioButton(activity, attrs);
        activity.setContentView(button);
        return CompoundButtonCompat.getButtonTintList(button);
    }
}
