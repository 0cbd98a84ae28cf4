/*
 * Checks that UserSession keeps a user logged in from saving the user until logout.
 */
package com.talvator.lottery.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvator.lottery.bean.UserInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void keepsALoginUntilLogout() throws Exception {
        assertFalse(UserSession.isLoggedIn());
        // With nobody logged in, the user id reads as "0", and after logout so does the token.
        assertEquals("0", UserSession.getUserId());

        // The JSON's upk becomes the user id and its token the session token, as the asserts below
        // show.
        UserSession.saveCurrentUser(new UserInfo2("{\"upk\":\"42\",\"name\":\"ann\",\"token\":\"t42\"}"));
        UserSession.saveUserVersion();
        assertTrue(UserSession.isLoggedIn());
        assertEquals("42", UserSession.getUserId());
        assertEquals("t42", UserSession.getToken());

        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("0", UserSession.getUserId());
        assertEquals("0", UserSession.getToken());
    }
}
