/*
 * Robolectric tests of the start screen. For a returning user it picks a content host and an API
 * host, then opens the main screen; for a new user it shows a birth-date picker first. Host choice
 * is checked through the shared test server, which can mark hosts as down. The data URL and the
 * API service are then read back from the GlobalParams singleton.
 */
package com.miveno.maps.forminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SplashActivityTest extends AppTestBase {

    /**
     * Prefixes of the two primary hosts, which one test takes down.
     */
    private static final String[] HOSTS = {"www", "bravo"};

    @After
    public void hostsUp() {
        for (String host : HOSTS) server.setDown(host + ".content-host.example", false);
    }

    private Intent runSplash(SplashActivity activity) {
        // The next screen starts only after the host checks finish, so the helper waits for a
        // started activity and then consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the splash screen of a returning user: it opens the main screen with the images from
     * dataHost and the API on apiHost.
     */
    private void assertSplashPicks(String dataHost, String apiHost) throws Exception {
        // A stored birth date skips the age gate, and this one is old enough for isUserOver13 to
        // hold.
        LocalPreferences.setBirthDate(app(), 1000000000000L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), runSplash(splash).getComponent().getClassName());
        assertEquals("https://" + dataHost, GlobalParams.getInstance().getDataURL());
        // Counting hits around one real getCount call shows which host the API service was built
        // on.
        int before = server.hits(apiHost + "/api/count");
        GlobalParams.getInstance().getApiService().getCount("maps", 0, "0.0").execute();
        assertEquals(before + 1, server.hits(apiHost + "/api/count"));
    }

    @Test
    public void primaryHostsAnsweringAreKept() throws Exception {
        assertSplashPicks("www.content-host.example", "bravo.content-host.example");
        assertTrue(GlobalParams.getInstance().isUserOver13());
    }

    @Test
    public void failingHostsFallBackToTheirSecond() throws Exception {
        for (String host : HOSTS) server.setDown(host + ".content-host.example", true);
        // With both primaries down, the splash must switch to srv1 for data and srv2 for the API.
        assertSplashPicks("srv1.content-host.example", "srv2.content-host.example");
    }

    @Test
    public void ageGateRefusesRecentDatesThenStoresAndRelaunches() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog first = (DatePickerDialog) ShadowDialog.getLatestDialog();

        Calendar date = Calendar.getInstance();
        // A date two years back is under the age limit: it brings a toast, stores nothing and
        // opens a fresh picker.
        date.add(Calendar.YEAR, -2);
        first.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.sign_in_set_age_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LocalPreferences.getBirthDate(app()));
        DatePickerDialog second = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);

        // Months are zero-based here, so 5 is June; only the year is compared afterwards, so the
        // check does not depend on the time of day stored.
        second.updateDate(2000, 5, 1);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, dateOf(LocalPreferences.getBirthDate(app())).get(Calendar.YEAR));
        assertTrue(GlobalParams.getInstance().isUserOver13());
        // Accepting a valid date restarts the splash in a new task and finishes this one.
        Intent relaunch = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    private static Calendar dateOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
