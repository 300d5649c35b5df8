/*
 * Inflates EditionFragment from attribute sets: a folder id alone inflates, but an index together
 * with a folder id throws InvalidConfigurationException. The index "0" shows that any index
 * counts, even zero.
 */
package com.velrotor.reader.fragments;

import static org.junit.Assert.assertThrows;

import com.velrotor.reader.R;
import com.velrotor.reader.StructureEditionActivity;
import com.velrotor.reader.exception.InvalidConfigurationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An edition fragment is configured by an index or a folder id, never both. */
@RunWith(RobolectricTestRunner.class)
public class EditionFragmentTest {

    @Test
    public void anyIndexWithAFolderIdIsASetupError() {
        StructureEditionActivity activity = Robolectric.buildActivity(StructureEditionActivity.class).setup().get();
        new EditionFragment().onInflate(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.edition_folder_id, "daily").build(), null);
        assertThrows(InvalidConfigurationException.class, () -> new EditionFragment().onInflate(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.edition_index, "0")
                        .addAttribute(R.attr.edition_folder_id, "daily").build(), null));
    }
}
