/*
 * Checks the sizes DialogParams.create computes under ldpi (density 0.75) with font scale 0.85. dp
 * values are multiplied by density, sp values by density and font scale. The float sizes are
 * compared with zero tolerance, so they must already be rounded: 10.2 to 10 and 8.925 to 9.
 */
package com.lb.library;

import com.lb.library.dialog.CommenMaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** dp and sp to pixels, as the dialogs size themselves: by density, sp by font scale, rounded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DensityUtilsTest {

    @Test
    @Config(qualifiers = "ldpi", fontScale = 0.85f)
    public void dialogSizesFollowDensityAndFontScaleRounded() {
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.create(RuntimeEnvironment.getApplication());
        assertEquals(18, params.paddingTop);            // 24dp * 0.75
        assertEquals(13, params.titleSize);             // 20sp * 0.75 * 0.85 = 12.75
        assertEquals(10f, params.messageSize, 0f);      // 16sp: 10.2
        assertEquals(9f, params.buttonTextSize, 0f);    // 14sp: 8.925
    }
}
