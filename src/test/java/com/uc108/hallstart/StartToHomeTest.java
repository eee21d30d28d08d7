/*
 * Starts the hall from the launcher with a saved account, checks the splash came first and the
 * home card lists two games from the server, then checks that UIHelper.showHallHomeActivity passes
 * its page key as the selectPage extra.
 */
package com.uc108.hallstart;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.cymevo.m.hallhomemodule.ui.UIHelper;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher, with a saved account, to the home page with the server's games on the card. */
public class StartToHomeTest extends HallTestBase {

    @Test
    public void savedAccountReachesHomeWithServerCard() {
        HallHomeActivity home = startToHome();
        assertTrue(host.started().get(0) instanceof SplashActivity);
        // One second gives the card time to fill from the server before its texts are read.
        runFor(1000);
        List<String> card = shownTexts(home.findViewById(R.id.game_connection));
        assertTrue("card: " + card, card.contains("斗地主经典场") && card.contains("掼蛋经典场"));
        UIHelper.showHallHomeActivity(home, "Fyxk");
        // getNextStartedActivity reads the intent the home asked to start without launching it.
        assertEquals("Fyxk", shadowOf(home).getNextStartedActivity().getStringExtra("selectPage"));
    }
}
