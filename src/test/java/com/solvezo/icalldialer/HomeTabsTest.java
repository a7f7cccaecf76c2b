/*
 * Robolectric tests that drive the home screen through the HomeTestSupport helpers, on the fake
 * providers, role and SIM account that TestProviders sets up before each test. The first test
 * removes the dialer role and follows the hand-off from MainActivity to DefaultActivity and back.
 * The other tests open MainActivity with startMain, act on it with click, and read the front
 * panel, the started intents and the "tab_order" preference. That preference outlives each
 * startMain within a test, so the restore test can check which tab a later start shows.
 */
package com.solvezo.icalldialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.solvezo.icalldialer.dialer.activites.BlockListActivity;
import com.solvezo.icalldialer.dialer.activites.DarkModeActivity;
import com.solvezo.icalldialer.dialer.activites.DefaultActivity;
import com.solvezo.icalldialer.dialer.activites.MainActivity;
import com.solvezo.icalldialer.dialer.activites.WallpaperActivity;
import com.solvezo.icalldialer.screen.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

/** Default dialer, tabs and extras, tel: intents, settings; the tab restore rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends HomeTestSupport {

    @Test
    public void withoutTheDialerRoleDefaultActivityAsksForItThenOpensHome() {
        // setUp gave the app the dialer role, so the role is removed here to make MainActivity
        // hand over to DefaultActivity.
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).removeHeldRole(RoleManager.ROLE_DIALER);
        // Only create() runs, because the activity finishes inside onCreate and is never meant to
        // be resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DefaultActivity.class.getName(), next.getComponent().getClassName());

        // DefaultActivity is started with the very intent MainActivity fired, so any extras it
        // carried are kept.
        DefaultActivity screen = Robolectric.buildActivity(DefaultActivity.class, next).setup().get();
        settle();
        screen.findViewById(R.id.make_default_dialer).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The test pins the request code that the role request is started with.
        assertEquals(320, request.requestCode);
        // The role is granted before the result comes back, so the screen sees it held when it
        // handles RESULT_OK.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_DIALER);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachTabShowsItsPanelHighlightsItsLabelAndIsStored() {
        startMain();
        assertEquals(R.id.keypad_layout, frontPanel());
        // Each row holds a tab button, its label and the panel it brings to the front, in the
        // order the stored index counts them.
        int[][] tabs = {{R.id.loutFav, R.id.tv_fav, R.id.fav_layout}, {R.id.loutRecent, R.id.tv_recent, R.id.layout_recent},
                {R.id.loutContact, R.id.tv_contact, R.id.contact_layout}, {R.id.loutKeypad, R.id.tv_keypad, R.id.keypad_layout},
                {R.id.loutSetting, R.id.tv_setting, R.id.setting_layout}};
        int selected = ContextCompat.getColor(activity, R.color.bottom_tab_selected);
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i][0]);
            assertEquals(tabs[i][2], frontPanel());
            assertEquals(selected, ((TextView) view(tabs[i][1])).getCurrentTextColor());
            // The stored index is the row position plus one: favourites store 1, recents 2, keypad
            // 4 and settings 5.
            assertEquals(i + 1, (int) pref().getInteger("tab_order", 0));
        }
        // Settings was clicked last, so the favourites label must have lost the selected colour.
        assertFalse(((TextView) view(R.id.tv_fav)).getCurrentTextColor() == selected);
    }

    @Test
    public void theChosenTabIsRestoredOnTheNextStart() {
        startMain();
        click(R.id.loutSetting);
        startMain();
        assertEquals(R.id.setting_layout, frontPanel());
        click(R.id.loutFav);
        startMain();
        assertEquals(R.id.fav_layout, frontPanel());
        // Writing 2 directly, without a click, must bring up recents under the same plus-one
        // numbering.
        pref().setInteger("tab_order", 2);
        startMain();
        assertEquals(R.id.layout_recent, frontPanel());
    }

    @Test
    public void extrasOpenContactsOrRecentsOrPlaceTheReminderCall() {
        // Each start copies this base intent, so the extras of one start do not leak into the
        // next.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        startMain(new Intent(intent).putExtra("checkContacts", true));
        assertEquals(R.id.contact_layout, frontPanel());
        startMain(new Intent(intent).putExtra("checkAddCall", true));
        assertEquals(R.id.layout_recent, frontPanel());
        startMain(new Intent(intent).putExtra("placeCall", true).putExtra("reminderNumber", "5550100"));
        // The reminder number goes out through TelecomManager, and lastDialled reads the last
        // outgoing call back.
        assertEquals("5550100", TestProviders.lastDialled());
    }

    @Test
    public void dialAndViewTelIntentsOpenTheKeypadWithTheNumber() {
        // The stored tab is set to favourites first, so a keypad on screen proves that the tel
        // intent overrides it.
        pref().setInteger("tab_order", 1);
        startMain(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-1234")));
        assertEquals(R.id.keypad_layout, frontPanel());
        // The number is shown as the URI gave it, dash included.
        assertEquals("555-1234", text(R.id.textViewPhoneNumber));
        // Opening the keypad this way also stores its index, 4.
        assertEquals(4, (int) pref().getInteger("tab_order", 0));
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5550199")));
        assertEquals("5550199", text(R.id.textViewPhoneNumber));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        startMain();
        click(R.id.loutSetting);
        click(R.id.lout_SimSettings);
        assertEquals(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS, next().getAction());
        // The rows and the screens they must open are parallel arrays, matched by index.
        int[] rows = {R.id.loutBlock, R.id.loutChangeWallPaper, R.id.loutDarkTheme};
        Class<?>[] screens = {BlockListActivity.class, WallpaperActivity.class, DarkModeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        click(R.id.loutRate);
        // The rate row opens a URI that carries the app's package name.
        assertTrue(next().getData().toString().contains(activity.getPackageName()));
        click(R.id.loutShare);
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        click(R.id.loutPrivacy);
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }

    @Test
    public void switchesAreStoredFlashBlinksOnceAndARatingHidesTheRateRow() {
        // Camera "0" reports a flash unit, so the flash option has a torch to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);
        startMain();
        click(R.id.loutSetting);

        SwitchCompat flashSwitch = view(R.id.switchFlash);
        assertFalse(flashSwitch.isChecked());
        click(R.id.lout_Flash);
        assertTrue(flashSwitch.isChecked());
        assertTrue(pref().getBoolean("flash", false));
        assertTrue(PreferenceUtils.getInstance().getBoolean("led_flash"));
        // The torch comes on as the switch is turned on.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later it is off again: a single blink.
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        SwitchCompat postCall = view(R.id.switchPostCallScreen);
        // The post-call screen switch starts out on, and clicking the switch itself turns it off
        // and stores false.
        assertTrue(postCall.isChecked());
        click(R.id.switchPostCallScreen);
        assertFalse(postCall.isChecked());
        assertFalse(pref().getBoolean("PostCallScreen", true));

        ((RatingBar) view(R.id.rbRate)).setRating(5);
        // Setting a rating starts an activity and stores the "rate" flag.
        assertNotNull(next());
        assertTrue(pref().getBoolean("rate", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the rate row is hidden.
        assertEquals(View.GONE, view(R.id.layoutRate).getVisibility());
    }
}
