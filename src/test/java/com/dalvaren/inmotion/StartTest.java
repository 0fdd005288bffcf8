/*
 * Checks the start of the app: the launcher opens the licence screen until it is accepted, then
 * the sign-in screen stays open. The test reads the stored agreement flag from default shared
 * preferences and presses the agreement's buttons by their captions. Disagreeing must show a
 * dialog and leave the flag false, and agreeing must set it, finish the licence screen and start
 * sign-in.
 */
package com.dalvaren.inmotion;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the licence agreement comes first until it is accepted, then the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private boolean accepted() {
        // The flag is stored under the key "endUserLicenseAgreement" and reads as false until it
        // has been set.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("endUserLicenseAgreement", false);
    }

    private static void click(EulaActivity eula, int caption) {
        // FIND_VIEWS_WITH_TEXT matches any text that contains the caption, ignoring case, so only
        // an exact match is clicked. With no match nothing is clicked, and only the later
        // assertions can fail.
        ArrayList<View> found = new ArrayList<View>();
        eula.findViewById(R.id.eula_button_layout).findViewsWithText(found, eula.getString(caption),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(eula.getString(caption)))
                assertTrue(view.performClick());
    }

    @Test
    public void agreementFirstThenSignIn() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toEula = shadowOf(launcher).getNextStartedActivity();
        // With a fresh preference store the flag is false, so the launcher must start the licence
        // screen first.
        assertEquals(EulaActivity.class.getName(), toEula.getComponent().getClassName());

        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, toEula).setup().get();
        click(eula, R.string.eula_button_disagree_caption);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Disagreeing shows a dialog but neither finishes the licence screen nor records
        // acceptance.
        assertFalse(eula.isFinishing());
        assertFalse(accepted());

        click(eula, R.string.eula_button_agree_caption);
        assertTrue(accepted());
        assertTrue(eula.isFinishing());
        Intent toLogin = shadowOf(eula).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Built from the licence screen's intent, the sign-in screen now stays open and shows its
        // submit button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_submit_button));
    }
}
