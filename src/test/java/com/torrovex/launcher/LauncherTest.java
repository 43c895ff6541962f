/*
 * Drives the launcher under Robolectric with native graphics and checks the search bar fragment in
 * qsb_container: how saved settings pick its shape, colour, logo and date formats, what taps and
 * long presses start or show, how broadcasts restyle it or refresh the date, how widget bind
 * results are stored, and what teardown releases. Each test writes preferences through start,
 * builds a fresh Launcher, then reads views, drawn pixels, started intents, shown dialogs or
 * registered receivers. Preferences written by one start stay for later starts in the same test,
 * so each later call only changes the keys it names.
 */
package com.torrovex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.launcher.oreo.R;
import com.torrovex.launcher.qsb.QsbFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Config line swaps every AppWidgetHost in these tests for the recording shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherTest.ShadowQsbWidgetHost.class)
public class LauncherTest {
    /** Records deleteHost, which has no widget service to reach here. */
    @Implements(AppWidgetHost.class)
    public static class ShadowQsbWidgetHost extends ShadowAppWidgetHost {
        /**
         * Static so a test can read it without a handle on the shadow instance; it is only set
         * when deleteHost runs.
         */
        static boolean sDeleted;

        @Implementation
        protected void deleteHost() {
            sDeleted = true;
        }
    }

    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    /** Saves the settings, given as key and value pairs, then starts the launcher. */
    private void start(Object... settings) {
        // Settings come in key and value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and any value that is not a Boolean must be an Integer
        // or the cast throws.
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putInt((String) settings[i], (Integer) settings[i + 1]);
            }
        }
        // Committed synchronously before the activity is built, so the launcher's create step
        // already reads the new values.
        editor.commit();
        // setup runs create, start, post-create, resume and makes the window visible; an activity
        // from an earlier start in the same test is left as it is, not destroyed.
        mController = Robolectric.buildActivity(Launcher.class).setup();
        mLauncher = mController.get();
    }

    private static SharedPreferences prefs() {
        return Utilities.getPrefs(RuntimeEnvironment.getApplication());
    }

    private View view(int id) {
        return mLauncher.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private QsbFragment fragment() {
        return (QsbFragment) mLauncher.getFragmentManager()
                .findFragmentById(R.id.qsb_container);
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Draws the whole view into a new bitmap, so x and y must lie inside the laid-out view or
     * getPixel throws.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Broadcasts and dismiss listeners reach their handlers as posted main-looper tasks, so tests
     * call this before checking their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Consumes the next recorded start, so a second call after one tap returns null.
        return shadowOf(mLauncher).getNextStartedActivity();
    }

    @Test
    public void startShowsTheSearchBarWithTheDate() {
        // First checks that the manifest's home filter resolves to Launcher itself.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals(Launcher.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(home, 0).activityInfo.name);
        start();
        assertTrue(fragment().getView().isShown());
        assertTrue(view(R.id.search_g).isShown());
        assertEquals(today("MMMM d"), text(R.id.month_day));
        assertEquals(today("EEEE, yyyy"), text(R.id.year_week));
    }

    @Test
    public void barStyleFollowsTheSettings() {
        // Shape 0 with a solid red colour and logo 1; these keys stay stored for the later starts
        // in this test.
        start("ui_desktop_search_bar_background", 0, "ui_desktop_search_bar_color", Color.RED,
                "ui_desktop_search_bar_logo", 1);
        View bar = view(R.id.search_content);
        assertTrue(bar.isShown());
        assertFalse(view(R.id.search_g_content).isShown());
        assertEquals(Color.RED, pixel(bar, bar.getWidth() / 2, bar.getHeight() / 2));
        // The top-left pixel is red too, so shape 0 has square corners filled to the edge.
        assertEquals(Color.RED, pixel(bar, 0, 0));
        assertTrue(((ImageView) view(R.id.voice_button)).getDrawable() != null);

        // Shape 2 has round ends, so its corner stays clear.
        start("ui_desktop_search_bar_background", 2);
        // The stored red colour still applies here; only the corner changes.
        assertEquals(Color.TRANSPARENT, pixel(view(R.id.search_content), 0, 0));

        start("pref_enable_color_mode", true);
        bar = view(R.id.search_content);
        // Shape 2 and the red colour are still stored, yet colour mode paints the centre with the
        // colour mode value instead of red.
        assertEquals(0xFF37474F, pixel(bar, bar.getWidth() / 2, bar.getHeight() / 2));

        // Shape 3 is 100dp wide for logos 2 to 5; shape 4 has short names, year first.
        start("ui_desktop_search_bar_background", 3, "ui_desktop_search_bar_logo", 3);
        // The width is read in pixels, so it equals 100dp only where the test screen's density
        // makes one dp one pixel.
        assertEquals(100, view(R.id.search_g).getLayoutParams().width);
        // Logo 3 from the previous start is still stored here.
        start("ui_desktop_search_bar_background", 4);
        assertEquals(today("EEE d"), text(R.id.month_day));
        assertEquals(today("yyyy MMM"), text(R.id.year_week));

        start("ui_desktop_search_bar_background", 5);
        assertTrue(view(R.id.search_no_bg_box).isShown());
        assertFalse(view(R.id.search_g_content).isShown());

        start("ui_desktop_persistent_search_bar", false);
        // Shape 5 is still stored, but with the persistent bar off the fragment's root view holds
        // no children.
        assertEquals(0, ((ViewGroup) fragment().getView()).getChildCount());
    }

    @Test
    public void clockModeShowsMonthDayAndWeekdayYear() {
        start("pref_hotseat_search", true);
        assertEquals(today("MMMM d"), text(R.id.digital_month_day));
        assertEquals(today("EEEE, yyyy"), text(R.id.digital_week_yeah));
    }

    @Test
    public void tappingTheBarOpensSearch() {
        start();
        view(R.id.search_g).performClick();
        Intent search = nextStarted();
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, search.getAction());
        // Global search is started with an empty query extra rather than none.
        assertEquals("", search.getStringExtra(SearchManager.QUERY));
        // With no search app installed, nothing opens and the launcher goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.search_g).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void tappingTheMicOpensVoiceSearch() {
        // Shape 0 is the style that shows the voice button.
        start("ui_desktop_search_bar_background", 0);
        view(R.id.voice_button).performClick();
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, nextStarted().getAction());
    }

    @Test
    public void tappingTheDateOpensTheCalendar() {
        start();
        view(R.id.search_date).performClick();
        Intent calendar = nextStarted();
        assertEquals(Intent.ACTION_VIEW, calendar.getAction());
        // The calendar is opened by a view intent whose MIME type is time/epoch.
        assertEquals("time/epoch", calendar.getType());
        // With no calendar app installed, nothing opens and the launcher goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.search_date).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void tappingTheBoxShowsTheLaunchableApps() throws Exception {
        // Adds two foreign activities: only the mail one gets a MAIN and LAUNCHER filter, so the
        // sync job is expected to be left out.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        pm.addActivityIfNotPresent(mail);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(mail, launchable);
        pm.addActivityIfNotPresent(new ComponentName("com.example.sync", "com.example.sync.Job"));

        start("ui_desktop_search_bar_background", 5);
        view(R.id.search_no_bg_box).performClick();
        ListView apps = (ListView) view(R.id.apps_view);
        assertTrue(apps.isShown());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            labels.add(apps.getAdapter().getItem(i).toString());
        }
        // Two entries, the launcher's own activity and the mail activity, shown by its class name
        // since it has no label set.
        assertEquals(2, labels.size());
        assertTrue(labels.contains("Launcher"));
        assertTrue(labels.contains("com.example.mail.Inbox"));
    }

    @Test
    public void longPressMenuEditsTheStyleAndRemovesTheBar() {
        start();
        QsbFragment fragment = fragment();
        // performLongClick returns true only when a handler consumed the press, which here opens
        // the quick action popup.
        assertTrue(view(R.id.search_g).performLongClick());
        assertTrue(fragment.mQuickAction.isShowing());
        ViewGroup items = (ViewGroup) fragment.mQuickAction.getContentView();
        assertEquals("Edit", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertFalse(fragment.mQuickAction.isShowing());
        // Picks the sixth style in the edit dialog, which the next assertions show is the
        // no-background box layout.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // The restyle is posted, so the box only shows after the looper runs.
        idle();
        assertTrue(view(R.id.search_no_bg_content).isShown());

        view(R.id.search_no_bg_content).performLongClick();
        items = (ViewGroup) fragment.mQuickAction.getContentView();
        assertEquals("Remove", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        // Remove both drops the bar's views and saves the persistent bar setting as false.
        assertNull(view(R.id.search_no_bg_content));
        assertFalse(prefs().getBoolean("ui_desktop_persistent_search_bar", true));
    }

    @Test
    public void lockedDesktopShowsOneLockDialogAndNoMenu() {
        start("ui_desktop_lock_desktop", true);
        // A locked desktop leaves the long press unconsumed; the second press finds the
        // open-dialog flag set and shows nothing more.
        assertFalse(view(R.id.search_g).performLongClick());
        assertFalse(view(R.id.search_g).performLongClick());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // No quick action popup is ever built while locked.
        assertNull(fragment().mQuickAction);
        // Once it is closed, the next long press shows it again.
        ShadowDialog.getLatestDialog().dismiss();
        // Lets the dismiss listener run, which clears the open-dialog flag so the next press can
        // show a new dialog.
        idle();
        view(R.id.search_g).performLongClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void styleBroadcastRestylesTheBar() {
        start();
        // Changing the preference alone does nothing; the bar is only restyled when the style
        // broadcast arrives.
        prefs().edit().putInt("ui_desktop_search_bar_background", 0).commit();
        mLauncher.sendBroadcast(new Intent("search_style_action"));
        idle();
        assertTrue(view(R.id.search_content).isShown());
        assertFalse(view(R.id.search_g_content).isShown());
    }

    @Test
    public void timeBroadcastsRefreshTheDate() {
        start();
        TextView day = (TextView) view(R.id.month_day);
        // Overwrites the date so the check proves the broadcast rewrote it.
        day.setText("stale");
        mLauncher.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(today("MMMM d"), day.getText().toString());
        // The receiver stays registered, but a bar with no date is left alone.
        prefs().edit().putInt("ui_desktop_search_bar_background", 0).commit();
        day.setText("stale");
        mLauncher.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals("stale", day.getText().toString());

        // Shape 0 from above is still stored; the hotseat search setting switches to the digital
        // clock, whose date views still follow time broadcasts.
        start("pref_hotseat_search", true);
        day = (TextView) view(R.id.digital_month_day);
        day.setText("stale");
        mLauncher.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertEquals(today("MMMM d"), day.getText().toString());
    }

    @Test
    public void widgetBindResultStoresTheIdOrDeletesTheHost() {
        start();
        QsbFragment fragment = fragment();
        View bar = view(R.id.search_g_content);
        // Request code 1 with an appWidgetId extra stores that id and builds a new bar view in
        // place of the old one.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("appWidgetId", 42));
        assertEquals(42, prefs().getInt("qsb_widget_id", 0));
        assertNotSame(bar, view(R.id.search_g_content));
        assertTrue(view(R.id.search_g_content).isShown());
        // A successful result with no id extra stores -1, and the host is not deleted.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(-1, prefs().getInt("qsb_widget_id", 0));
        assertFalse(ShadowQsbWidgetHost.sDeleted);

        // Only a cancelled result deletes the widget host.
        fragment.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowQsbWidgetHost.sDeleted);
    }

    @Test
    public void leavingStopsTheHostAndUnregistersTheReceivers() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A bar with no date registers no time receiver.
        start("ui_desktop_search_bar_background", 0);
        assertEquals(1, app.getRegisteredReceivers().size());
        mController.pause().stop().destroy();
        assertEquals(0, app.getRegisteredReceivers().size());

        start("ui_desktop_search_bar_background", 3);
        // Shape 3 shows the date, so the time receiver adds a second registration.
        assertEquals(2, app.getRegisteredReceivers().size());
        // Reads the private mQsbWidgetHost field by name, so renaming that field breaks this test.
        AppWidgetHost host = ReflectionHelpers.getField(fragment(), "mQsbWidgetHost");
        assertTrue(shadowOf(host).isListening());
        mController.pause().stop().destroy();
        assertEquals(0, app.getRegisteredReceivers().size());
        // Teardown both unregisters the receivers and stops the widget host listening.
        assertFalse(shadowOf(host).isListening());
    }
}
