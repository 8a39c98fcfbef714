package com.hx.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hx.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void newAccountSignsInAndSignsUp() throws Exception {
        Activity main = TestSupport.signIn("9876500001");
        assertTrue(main instanceof MainActivity);
    }
}
