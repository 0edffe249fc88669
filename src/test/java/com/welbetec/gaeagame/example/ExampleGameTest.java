/*
 * Runs the example session the README starts and checks the lines ExampleGameActivity.PRINTED
 * collected. These cover init, guest login, a pay refused with code 4002, the user-center address
 * with its login token, role name and 32-character sign, a link share, and the Korean OK label.
 */
package com.welbetec.gaeagame.example;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: the README's start command (ExampleGameRun) prints each job's callback. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    @Test
    public void startCommandPrintsInitLoginPayUserCenterAndShare() throws Exception {
        ExampleGameRun.playerSession();
        List<String> out = ExampleGameActivity.PRINTED;
        // The printed list is the failure message, so a failed assertion shows everything the
        // session printed.
        assertTrue(out.toString(), out.contains("init onSuccess Init Success"));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("login onSuccess guest {\"user_id\":")));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("pay onError 4002 Billing unavailable")));
        // \w{32} matches a 32-character sign after the role name and login token.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.matches(
                "player user center opens http://127.0.0.1:18380/usercenter\\?.*loginToken=\\w+.*roleName=Knight.*sign=\\w{32}")));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("share link onSuccess")));
        assertTrue(out.toString(), out.contains("player the SDK's OK button now reads 확인"));
    }
}
