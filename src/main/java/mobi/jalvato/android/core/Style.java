/*
 * Fixed ARGB colours that UCell reads through Core's style. Each one starts with FF in its top
 * byte, so none is transparent.
 */
package mobi.jalvato.android.core;

/**
 * The app's colours.
 */
public class Style {

    public final int textColor = 0xFF212121;

    public final int backgroundColor = 0xFFFFFFFF;

    /** Background of odd list rows. */
    public final int alternateBackgroundColor = 0xFFF0F0F0;

    public final int buttonColor = 0xFF2E7D32;

    public final int buttonTextColor = 0xFFFFFFFF;
}
