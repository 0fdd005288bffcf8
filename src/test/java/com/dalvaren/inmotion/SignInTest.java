package com.dalvaren.inmotion;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign in, auto sign-in and sign out against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void signInOpensDashboardOfServersSite() {
        MainActivity main = signIn();
        assertNotNull(MicrosAPIRequest.getAuthToken());
        assertEquals(url(), Constants.API_BASE_URL);
        assertTrue(topFragment(main) instanceof MainFragment);
        assertNotNull(Stores.currentStore());
    }
}
