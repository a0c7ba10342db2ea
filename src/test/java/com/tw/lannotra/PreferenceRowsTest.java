/*
 * Checks the ButtonPreference and TogglePreference rows, each built straight from a Robolectric
 * attribute set and the application context with no activity. android:text and android:textColor
 * set the title. A button click or toggle change reaches the registered listener together with the
 * row itself. A row built with no attributes gets an opaque white title at the
 * preference_item_title_text_size dimension.
 */
package com.tw.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The settings rows show their titles and report their controls. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The title colour is opaque black, so the first test can tell it apart from the opaque white
     * a row gets when no colour is given.
     */
    private AttributeSet titled(String title) {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, title)
                .addAttribute(android.R.attr.textColor, "#ff000000")
                .build();
    }

    @Test
    public void buttonPreferenceShowsTitleAndReportsClicks() {
        ButtonPreference row = new ButtonPreference(context, titled("Reset"));
        final List<ButtonPreference> clicked = new ArrayList<>();
        row.setOnButtonClickListener(new ButtonPreference.OnButtonClickListener() {
            @Override
            public void buttonClickListener(ButtonPreference preference) {
                clicked.add(preference);
            }
        });
        assertEquals("Reset", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0xff000000, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor());
        // The click goes to the inner button, not the row, and must reach the listener exactly
        // once with the row itself as the argument.
        row.findViewById(R.id.btn_button).performClick();
        assertEquals(1, clicked.size());
        assertSame(row, clicked.get(0));
    }

    @Test
    public void togglePreferenceShowsTitleAndReportsChanges() {
        TogglePreference row = new TogglePreference(context, titled("Beep"));
        final List<Boolean> states = new ArrayList<>();
        row.setOnToggleStateChange(new TogglePreference.OnToggleStateChange() {
            @Override
            public void toggleStateChange(TogglePreference preference, boolean isOn) {
                states.add(isOn);
            }
        });
        assertEquals("Beep", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ((ToggleButton) row.findViewById(R.id.toggle_btn)).performClick();
        row.setToggleState(true);
        row.setToggleState(false);
        assertEquals(2, states.size());
        assertEquals(true, states.get(0));
        assertEquals(false, states.get(1));
    }

    /**
     * Under xhdpi, getDimension returns the size scaled to pixels, so the title is compared
     * against the resolved dimension rather than a literal, with a 0.01 tolerance for float
     * rounding.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void rowsWithoutColourShowOpaqueTitleAtTheDimensionSize() {
        float size = context.getResources().getDimension(R.dimen.preference_item_title_text_size);
        View[] rows = {
                new ButtonPreference(context, Robolectric.buildAttributeSet().build()),
                new TogglePreference(context, Robolectric.buildAttributeSet().build())};
        for (View row : rows) {
            TextView title = row.findViewById(R.id.tv_title);
            // With no textColor attribute, the title colour is opaque white (0xffffffff).
            assertEquals(0xffffffff, title.getCurrentTextColor());
            assertEquals(size, title.getTextSize(), 0.01f);
        }
    }
}
