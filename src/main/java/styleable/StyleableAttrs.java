/*
 * Lists the attribute ids that the app's widgets read; each value is read back by its position in
 * the array.
 */
package styleable;

import com.soldalio.newplayer.R;

/**
 * Attribute sets read by the app's own widgets.
 */
public final class StyleableAttrs {

    /** buttonTint at index 0, useMaterialThemeColors at index 1, as MaterialRadioButton reads them. */
    public static final int[] MATERIAL_RADIO_BUTTON = {R.attr.buttonTint, R.attr.useMaterialThemeColors};

    private StyleableAttrs() {
    }
}
