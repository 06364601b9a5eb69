/*
 * Tests that each of the five size buttons sets mySize.mysize to its index, 0 for the first button
 * through 4 for the last.
 */
package com.alvanor.myActivity;

import static org.junit.Assert.assertEquals;

import com.alvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizerChooserActivityTest {

    @Test
    public void eachButtonSetsItsSize() {
        SizerChooserActivity activity = Robolectric.buildActivity(SizerChooserActivity.class).setup().get();
        int[] buttons = {R.id.sizer_sI, R.id.sizer_mI, R.id.sizer_lI, R.id.sizer_xlI, R.id.sizer_xxlI};
        // The buttons are clicked from last to first, so after the first click each click has to
        // change the value set by the one before.
        for (int size = buttons.length - 1; size >= 0; size--) {
            activity.findViewById(buttons[size]).performClick();
            assertEquals(size, activity.mySize.mysize);
        }
    }
}
