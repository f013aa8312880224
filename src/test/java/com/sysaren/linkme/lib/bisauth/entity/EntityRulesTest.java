/*
 * Checks the plain entity rules: third-party and sex codes compare case-sensitively and reject
 * null, and a login token counts as expired once its expire time in milliseconds lies in the past.
 */
package com.sysaren.linkme.lib.bisauth.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The entity rules. */
public class EntityRulesTest {

    @Test
    public void thirdTypeAndSexMatchExactCodes() {
        assertTrue(ThirdType.isWX("wx"));
        assertFalse(ThirdType.isWX("WX"));
        assertFalse(ThirdType.isWX(null));
        assertTrue(ThirdType.isYZT("yzt"));
        assertTrue(SexType.isMale("1"));
        assertFalse(SexType.isMale("2"));
        assertTrue(SexType.isFemale("2"));
        assertFalse(SexType.isFemale(null));
    }

    @Test
    public void loginTokenExpiresAtItsTime() {
        UserData.LoginToken token = new UserData.LoginToken();
        // One minute ahead keeps the token valid; one millisecond behind expires it.
        token.expire = System.currentTimeMillis() + 60000;
        assertFalse(token.isExpire());
        token.expire = System.currentTimeMillis() - 1;
        assertTrue(token.isExpire());
    }
}
