/*
 * Builds and keeps up the home screen search bar inside a FrameLayout wrapper. onCreateView adds
 * the bar when the persistent setting is on, and createQsb picks either a digital date layout or
 * the default bar, which setSearchStyle styles from settings by showing one of three containers.
 * Two receivers registered in onResume keep it current: one restyles on "search_style_action", the
 * other refreshes the date text on date, time and zone changes. Taps go to the Launcher for
 * search, voice and the apps view, or to the calendar. A long press opens an edit and remove menu
 * whose edit choice writes the shape and sends the restyle broadcast.
 */
package com.torrovex.launcher.qsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.batmobi.impl.h_2;
import com.launcher.oreo.R;
import com.torrovex.launcher.Launcher;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.setting.QuickAction;
import com.torrovex.launcher.setting.SearchDrawable;
import com.torrovex.launcher.setting.SettingsProvider;
import com.torrovex.launcher.util.Themes;
import com.torrovex.launcher.util.UIUtils;

import java.util.Calendar;

public class QsbFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * An anonymous inner class, so it calls setSearchStyle on this fragment; the action check
     * ignores any other intent it receives.
     */
    private BroadcastReceiver mSearchStyleReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if ("search_style_action".equals(intent.getAction())) {
                setSearchStyle(context);
            }
        }
    };

    /**
     * Filled only when the default layout is built; in digital clock mode these arrays stay null.
     */
    private int[] mLogoIds;
    /**
     * The last values read by setSearchStyle. resetDrawable and updateTime read them later, so
     * setSearchStyle must have run before they do.
     */
    private int mLogo;
    private int mShape;
    private int mColor;
    private int[] mVoiceIds;

    /**
     * Container, logo and mic used for shapes 0 to 2.
     */
    private View mSearchContent;
    private View mSearchLogo;
    private ImageView mSearchVoice;

    /**
     * Pixel-style container for shapes 3 and 4, with its background and date views.
     */
    private View mPixelContent;
    private View mPixelBg;
    private View mPixelDate;
    /**
     * Taken from whichever layout was built last, so both time methods write into the bar that is
     * currently shown.
     */
    private TextView mDay;
    private TextView mYear;

    /**
     * Container and parts used for shape 5, the bar without background.
     */
    private View mSearchNoBgContent;
    private ImageView mSearchNoBgLogo;
    private ImageView mSearchNoBgVoice;
    private ImageView mSearchNoBgBox;

    /**
     * Replaced on every long press.
     */
    public QuickAction mQuickAction;

    /**
     * True only between a successful register in onResume and the unregister in onDestroy.
     */
    private boolean isRegisterTimerBR;
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // The digital mode flag wins over the shape setting, so in digital mode the shape is
            // never consulted.
            if (mDigitalClockStyle) {
                updateDigitalTime();
                return;
            }
            // The default 3 matches setSearchStyle's default, so an unset preference counts as a
            // date-showing shape.
            int background = SettingsProvider.getIntCustomDefault(getActivity(),
                    "ui_desktop_search_bar_background", 3);
            if (background != 3 && background != 4) {
                return;
            }
            updateTime();
        }
    };

    /**
     * Rebuilt on every setSearchStyle call and set as the background of the visible container for
     * shapes 0 to 4; shape 5 does not use it.
     */
    private SearchDrawable mDrawable;

    /**
     * Checked in onResume for an orientation change; while it is null no rebuild happens there.
     */
    private QsbWidgetHostView mQsb;
    /**
     * Set true by createQsb when it builds the digital layout, and read by the time receiver to
     * choose the digital refresh.
     */
    boolean mDigitalClockStyle;

    /**
     * Created in onCreateView. rebindFragment refills it, and QsbActionListener empties it on
     * Remove.
     */
    FrameLayout mWrapper;
    /**
     * Created in onCreate, so it exists before any activity result arrives.
     */
    private QsbWidgetHost mQsbWidgetHost;

    /**
     * Builds one of two layouts. The digital clock layout is used when pref_hotseat_search is on;
     * otherwise the default search bar view is used, and every child looked up below must exist in
     * it, because setSearchStyle dereferences them without null checks.
     */
    private View createQsb(ViewGroup parent) {

        View qsb;

        // The second argument is the show_hotseat_search resource id, given in place of a literal
        // default.
        if (SettingsProvider.getBoolean(getActivity(), "pref_hotseat_search",
                R.bool.show_hotseat_search)) {
            mDigitalClockStyle = true;
            // Inflated with attachToRoot false; the caller adds the returned view to the wrapper.
            qsb = LayoutInflater.from(getActivity()).inflate(R.layout.digital_clock, parent, false);
            mDay = qsb.findViewById(R.id.digital_month_day);
            mYear = qsb.findViewById(R.id.digital_week_yeah);
            // Fills the text right away, so the clock shows the date before any broadcast arrives.
            updateDigitalTime();
            // The root view gets both listeners; onClick acts only if the root's id is one of the
            // ids it handles.
            qsb.setOnClickListener(this);
            qsb.setOnLongClickListener(this);
        } else {
            // One default layout holds the containers for every shape, so a restyle only switches
            // visibility and never inflates again.
            qsb = QsbWidgetHostView.getDefaultView(parent);
            // Both arrays are loaded before setSearchStyle, which indexes them by mLogo.
            mLogoIds = getIds(R.array.pref_search_logo);
            mVoiceIds = getIds(R.array.pref_mic_logo);
            mSearchContent = qsb.findViewById(R.id.search_content);
            mSearchLogo = qsb.findViewById(R.id.search_button);
            mSearchVoice = qsb.findViewById(R.id.voice_button);
            mPixelContent = qsb.findViewById(R.id.search_g_content);
            mPixelBg = qsb.findViewById(R.id.search_g);
            mPixelDate = qsb.findViewById(R.id.search_date);
            mDay = qsb.findViewById(R.id.month_day);
            mYear = qsb.findViewById(R.id.year_week);
            mSearchNoBgContent = qsb.findViewById(R.id.search_no_bg_content);
            mSearchNoBgLogo = qsb.findViewById(R.id.search_no_bg_logo);
            mSearchNoBgVoice = qsb.findViewById(R.id.search_no_bg_voice);
            mSearchNoBgBox = qsb.findViewById(R.id.search_no_bg_box);

            // Taps go to the parts that act (search, mic, date, logo, box), and long presses go to
            // the containers, which open the edit menu. mSearchContent takes both, because it is
            // the tap target for shapes 0 to 2.
            mSearchContent.setOnClickListener(this);
            mSearchContent.setOnLongClickListener(this);

            mSearchVoice.setOnClickListener(this);

            mPixelContent.setOnLongClickListener(this);
            mPixelBg.setOnLongClickListener(this);
            mPixelBg.setOnClickListener(this);
            mPixelDate.setOnClickListener(this);
            mPixelDate.setOnLongClickListener(this);

            mSearchNoBgContent.setOnLongClickListener(this);
            mSearchNoBgLogo.setOnClickListener(this);
            mSearchNoBgVoice.setOnClickListener(this);
            mSearchNoBgBox.setOnClickListener(this);

            // Styling runs last, after every view field is set, because it uses them all.
            setSearchStyle(getActivity());
        }
        return qsb;
    }

    /**
     * Resource ids in array order. An entry that is not a resource reference becomes 0. Callers
     * index the result by mLogo, so mLogo must stay below its length.
     */
    private int[] getIds(int arrayId) {
        TypedArray a = getResources().obtainTypedArray(arrayId);
        // For example, a five-entry array gives ids 0 to 4, so logos 0 to 4 can be looked up.
        final int N = a.length();
        int[] ids = new int[N];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.getResourceId(i, 0);
        }
        return ids;
    }

    /**
     * Does nothing before onCreateView has made mWrapper or once the fragment has no activity,
     * since createQsb needs the activity for settings and inflation.
     */
    private void rebindFragment() {
        if (mWrapper != null && getActivity() != null) {
            // The old views are dropped before the new bar is added, so the wrapper holds at most
            // one bar.
            mWrapper.removeAllViews();
            // createQsb reads the mode and style from settings again, so a rebuild picks up any
            // change.
            mWrapper.addView(createQsb(mWrapper));
        }
    }

    /**
     * Logos 0, 2 and 4 are skipped. Logo 6 uses the small logo except on shapes 3 and 4. mVoiceIds
     * is indexed by mLogo as well, so both id arrays must cover every logo value.
     */
    private void resetDrawable(Context context) {
        if (mLogo != 0
                && mLogo != 2
                && mLogo != 4) {
            final Drawable drawableLogo =
                    mLogo == 6 && mShape != 3
                            && mShape != 4 ?
                            ContextCompat.getDrawable(context, R.drawable.search_logo_small)
                            : ContextCompat.getDrawable(context, mLogoIds[mLogo]);
            final Drawable drawableMic = ContextCompat.getDrawable(context, mVoiceIds[mLogo]);
            tintDrawable(drawableLogo, 0xFFBDBDBD);
            tintDrawable(drawableMic, 0xFFBDBDBD);
        }
    }

    /**
     * Only runs when the default search bar layout was built, since mSearchContent stays null in
     * digital clock mode. Re-reads shape, color and logo from settings on every call, so the
     * broadcast receiver can restyle in place.
     */
    final void setSearchStyle(Context context) {
        if (mSearchContent != null) {
            // Default 3 means that with the preference unset the pixel-style bar shows the date.
            mShape = SettingsProvider.getIntCustomDefault(context,
                    "ui_desktop_search_bar_background", 3);
            // Color mode takes the dark-mode color from Themes and also recolors the date labels;
            // otherwise the color setting is used, white by default, and the labels keep their
            // color.
            if (SettingsProvider.getBooleanCustomDefault(context,
                    "pref_enable_color_mode", false)) {
                mColor = Themes.getDarkModeColor(context, 1);
                // mYear is not null-checked, so it is taken to exist whenever mDay does, since
                // both come from the same layout.
                if (mDay != null && h_2.my != null) {
                    mDay.setTextColor(mColor);
                    mYear.setTextColor(mColor);
                }
            } else {
                mColor = SettingsProvider.getIntCustomDefault(context,
                        "ui_desktop_search_bar_color",
                        Color.WHITE);
            }
            // Logo 0 by default; the value indexes mLogoIds and mVoiceIds below.
            mLogo = SettingsProvider.getIntCustomDefault(context, "ui_desktop_search_bar_logo",
                    0);
            mDrawable = new SearchDrawable(context,
                    mShape,
                    mColor,
                    mLogo);
            // All three containers are hidden first so exactly one shows afterwards. A shape
            // outside 0 to 5 leaves the bar empty.
            mSearchContent.setVisibility(View.GONE);
            mPixelContent.setVisibility(View.GONE);
            mSearchNoBgContent.setVisibility(View.GONE);
            // Shape to container: 0 to 2 show the plain bar, 3 and 4 the pixel bar with the date,
            // and 5 the bar without background.
            switch (mShape) {
                case 0:
                case 1:
                case 2:
                    resetDrawable(context);
                    mSearchContent.setVisibility(View.VISIBLE);
                    mSearchContent.setBackgroundDrawable(mDrawable);
                    // Logo 6 swaps in the small logo, but the mic still comes from mVoiceIds[6],
                    // so the mic array needs at least seven entries for it. For shapes 0 to 2 the
                    // arrays are indexed unchecked, so mLogo must be a valid index.
                    if (mLogo == 6) {
                        mSearchLogo.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.search_logo_small));
                    } else {
                        mSearchLogo.setBackgroundDrawable(ContextCompat.getDrawable(context, mLogoIds[mLogo]));
                    }
                    mSearchVoice.setImageResource(mVoiceIds[mLogo]);
                    break;

                case 3:
                case 4:
                    // Shape 3 gets a fixed 50dp-high background: 100dp wide for logos 2 to 5, 80dp
                    // for the rest.
                    if (mShape == 3) {
                        final ViewGroup.LayoutParams lp = mPixelBg.getLayoutParams();
                        if (mLogo >= 2
                                && mLogo <= 5) {
                            // For example, at density 2.0 logo 3 gives 200px by 100px and logo 1
                            // gives 160px by 100px.
                            lp.width = Utilities.pxFromDp(100, getResources().getDisplayMetrics());
                        } else {
                            lp.width = Utilities.pxFromDp(80, getResources().getDisplayMetrics());
                        }
                        lp.height = Utilities.pxFromDp(50, getResources().getDisplayMetrics());
                        mPixelBg.setLayoutParams(lp);
                    }
                    resetDrawable(context);
                    mPixelContent.setVisibility(View.VISIBLE);
                    // Shapes 3 and 4 put mDrawable on the inner background, not on the container.
                    // With shape 3 its round ends use half of the 50dp height, a 25dp radius.
                    mPixelBg.setBackgroundDrawable(mDrawable);

                    // Shapes 3 and 4 show the date, so it is filled in immediately instead of
                    // waiting for the next date or time broadcast.
                    updateTime();
                    break;
                case 5:
                    // Guards the array lookups. A logo with no entry still shows the empty
                    // no-background container.
                    if (mLogo < mLogoIds.length && mLogo < mVoiceIds.length) {
                        Drawable logo = ContextCompat.getDrawable(context, mLogoIds[mLogo]);
                        Drawable mic = ContextCompat.getDrawable(context, mVoiceIds[mLogo]);
                        Drawable box;
                        // Logos 0, 2 and 4 keep their own colors with the colored box. Every other
                        // logo is tinted with mColor.
                        if (mLogo == 0
                                || mLogo == 2
                                || mLogo == 4) {
                            box = ContextCompat.getDrawable(context, R.drawable.search_no_bg_color_box);
                            mSearchNoBgLogo.setBackground(logo);
                            mSearchNoBgVoice.setBackground(mic);
                            mSearchNoBgBox.setBackground(box);
                        } else {
                            box = ContextCompat.getDrawable(context, R.drawable.search_no_bg_box);
                            mSearchNoBgLogo.setBackground(tintDrawable(logo, mColor));
                            mSearchNoBgVoice.setBackground(tintDrawable(mic, mColor));
                            mSearchNoBgBox.setBackground(tintDrawable(box, mColor));
                        }
                    }
                    mSearchNoBgContent.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * setTint is applied to the wrapped drawable, so callers must use the returned drawable, not
     * the one passed in.
     */
    private static Drawable tintDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Calendar.MONTH is 0-based and DAY_OF_WEEK runs 1 (Sunday) to 7. For example, 5 March gives
     * MONTH 2, so month is 3 and months[2] is used. The months array needs 12 entries, and the
     * weeks array needs 7 starting from Sunday.
     */
    final void updateDigitalTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        String[] weeks = getResources().getStringArray(R.array.weeks);
        String[] months = getResources().getStringArray(R.array.months);

        // month_and_day takes the month name and then the day; week_and_year takes the weekday
        // name and then the year.
        String dayText =
                String.format(getResources().getString(R.string.month_and_day), months[month - 1],
                        day);
        String yearText =
                String.format(getResources().getString(R.string.week_and_year), weeks[week - 1],
                        year);

        // No null check: mDay and mYear must already be set, as createQsb does right before its
        // first call.
        mDay.setText(dayText);
        mYear.setText(yearText);
    }

    /**
     * Only shapes 3 and 4 produce text. Any other shape sets both labels to null, which clears
     * them.
     */
    final void updateTime() {
        // mDay is null until a layout with date labels has been built, and the time receiver can
        // fire before that.
        if (mDay != null) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int week = calendar.get(Calendar.DAY_OF_WEEK);

            String dayText = null;
            String yearText = null;
            if (mShape == 3) {
                String[] weeks = getResources().getStringArray(R.array.weeks);
                String[] months = getResources().getStringArray(R.array.months);
                // Shape 3 uses the same arrays and formats as updateDigitalTime.
                dayText = String.format(getResources().getString(R.string.month_and_day),
                        months[month - 1], day);
                yearText = String.format(getResources().getString(R.string.week_and_year),
                        weeks[week - 1], year);
            } else if (mShape == 4) {
                // Shape 4 uses the short name arrays and puts the year before the month.
                String[] weeks = getResources().getStringArray(R.array.first_weeks);
                String[] months = getResources().getStringArray(R.array.short_months);
                // week_and_day takes the short weekday and then the day; year_and_month takes the
                // year and then the short month. For example, a Thursday in March gives
                // DAY_OF_WEEK 5 and MONTH 2, so first_weeks[4] and short_months[2] are used.
                dayText = String.format(getResources().getString(R.string.week_and_day),
                        weeks[week - 1], day);
                yearText = String.format(getResources().getString(R.string.year_and_month), year,
                        months[month - 1]);
            }
            mDay.setText(dayText);
            mYear.setText(yearText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the widget result. On success the id is stored (-1 if the extra is
        // absent) and the bar is rebuilt; on any other result the widget host is deleted.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // data is used without a check, so a RESULT_OK result must carry an intent.
                int widgetId = data.getIntExtra("appWidgetId", -1);
                Utilities.getPrefs(getActivity()).edit().putInt("qsb_widget_id",
                        widgetId).apply();
                rebindFragment();
            } else {
                // Any result other than OK, including cancel, deletes the host, which also
                // releases the widget ids allocated to it.
                mQsbWidgetHost.deleteHost();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A view whose id has no case does nothing, so a new clickable view needs its own case
        // here.
        switch (v.getId()) {
            case R.id.search_content:
            case R.id.search_g: {
                // getLauncher casts the view's context, so these views must have the Launcher
                // activity as their context.
                Launcher launcher = Launcher.getLauncher(v.getContext());
                launcher.startSearch("", false, null, true);
            }
            break;
            case R.id.search_no_bg_logo: {
                // The no-background logo starts the same empty global search as the bar itself.
                Launcher launcher = Launcher.getLauncher(v.getContext());
                launcher.startSearch("", false, null, true);
            }
            break;
            case R.id.search_no_bg_voice:
            case R.id.voice_button: {
                Launcher launcher = Launcher.getLauncher(v.getContext());
                launcher.startVoice();
            }
            break;
            case R.id.search_date:
            case R.id.digital_click_container:
                // Exceptions are caught so a missing calendar handler (ActivityNotFoundException)
                // does not crash the launcher.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The data is the calendar provider's root URI with the time/epoch type; no
                    // time value is appended, so no particular moment is requested.
                    Uri rootUri = Uri.parse("content://com.android.calendar/");
                    intent.setDataAndType(rootUri, "time/epoch");
                    // The fragment's startActivity, so the fragment must still be attached to an
                    // activity.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.search_no_bg_box:
                // The search_no_bg_box case opens the apps view instead of starting a search.
                Launcher.getLauncher(v.getContext()).showAppsView(true, true, false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One host per fragment, using the fixed id from QsbWidgetHost. Listening starts here and
        // stops in onDestroy.
        mQsbWidgetHost = new QsbWidgetHost(getActivity());
        mQsbWidgetHost.startListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is returned even when the persistent bar is off, so rebindFragment always
        // has a container to fill later.
        mWrapper = new FrameLayout(getActivity());
        // Defaults to true; Remove in the long-press menu writes false.
        if (SettingsProvider.getBooleanCustomDefault(getActivity(),
                "ui_desktop_persistent_search_bar", true)) {
            mWrapper.addView(createQsb(mWrapper));
        }
        return mWrapper;
    }

    @Override
    public void onDestroy() {
        // Stops the widget updates started in onCreate.
        mQsbWidgetHost.stopListening();
        if (mSearchStyleReceiver != null) {
            getActivity().unregisterReceiver(mSearchStyleReceiver);
        }
        // The flag keeps a time receiver that was never registered from being unregistered. The
        // catch keeps destroy from failing if the unregister throws.
        if (this.isRegisterTimerBR && mTimeReceiver != null) {
            try {
                getActivity().unregisterReceiver(mTimeReceiver);
                this.isRegisterTimerBR = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // The launcher supplies the context for the lock setting and the dialog flag.
        Launcher launcher = Launcher.getLauncher(v.getContext());
        // While the desktop is locked, only the lock dialog is shown. Returning false leaves the
        // long press unconsumed.
        if (SettingsProvider.getBooleanCustomDefault(launcher,
                "ui_desktop_lock_desktop", false)) {
            UIUtils.showDesktopLockDialog(launcher, launcher.isAlreadyOpenLockDialog);
            return false;
        }

            // The pressed view's on-screen rectangle gives the menu its width and position, so the
            // menu opens just under the view at the same width.
            Rect itemRect = new Rect();
            v.getGlobalVisibleRect(itemRect);
            // The pressed view is both parent and anchor; QsbActionListener keeps it to get a
            // context for the chosen action.
            mQuickAction = new QuickAction(getActivity(), v, itemRect, v,
                    new QsbActionListener(this, v));
            mQuickAction.setItemNum();
            // 105 and 102 are the item ids for edit and remove.
            mQuickAction.addItem(105, R.drawable.qm_edit, R.string.quickmenu_edit);
            mQuickAction.addItem(102, R.drawable.qm_remove, R.string.quickmenu_remove);
            mQuickAction.show();
            // Returning true consumes the press, so no click follows it.
            return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds before the receivers are registered, so a restyle broadcast applies to the new
        // views.
        if (mQsb != null && mQsb.isReinflateRequired()) {
            rebindFragment();
        }
        IntentFilter searchStyle = new IntentFilter();
        searchStyle.addAction("search_style_action");
        getActivity().registerReceiver(mSearchStyleReceiver, searchStyle);
        // In digital clock mode the time receiver is always needed.
        if (!SettingsProvider.getBoolean(getActivity(), "pref_hotseat_search",
                R.bool.show_hotseat_search)) {
            // The same default 3 as setSearchStyle, so an unset preference registers the time
            // receiver.
            int background = SettingsProvider.getIntCustomDefault(getActivity(),
                    "ui_desktop_search_bar_background", 3);
            // Only the date-showing shapes need time updates
            if (background != 3 && background != 4) {
                return;
            }
        }
        // No ACTION_TIME_TICK is registered because only the date is shown. Date, clock and time
        // zone changes are enough.
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Registered at most once while the flag is set. Because the receiver stays registered
        // after the shape changes, onReceive re-checks the background setting itself.
        if (!this.isRegisterTimerBR) {
            getActivity().registerReceiver(this.mTimeReceiver, timeFilter);
            this.isRegisterTimerBR = true;
        }
    }

    /**
     * The search bar's long-press menu: Edit picks the bar style, Remove takes the bar away.
     */
    private static class QsbActionListener implements QuickAction.OnActionItemClickListener {
        /**
         * A static nested class, so it holds the fragment only through this field, which it uses
         * to reach mWrapper.
         */
        private final QsbFragment mFragment;
        private final View mView;

        QsbActionListener(QsbFragment fragment, View view) {
            mFragment = fragment;
            mView = view;
        }

        @Override
        public void onItemClick(int actionId) {
            // The pressed view's context, so the dialog and the preferences use the Launcher
            // activity.
            final Context context = mView.getContext();
            switch (actionId) {
                case 105:
                    // The picked item's position is the shape; the broadcast restyles the bar.
                    new AlertDialog.Builder(context)
                            .setItems(R.array.search_bar_styles, (dialog, shape) -> {
                                Utilities.getPrefs(context).edit()
                                        .putInt("ui_desktop_search_bar_background", shape).apply();
                                // The broadcast reaches mSearchStyleReceiver only while it is
                                // registered, that is, after onResume.
                                context.sendBroadcast(new Intent("search_style_action"));
                            })
                            .show();
                    break;
                case 102:
                    // Writing false means onCreateView builds no bar next time; emptying the
                    // wrapper removes the current bar at once.
                    Utilities.getPrefs(context).edit()
                            .putBoolean("ui_desktop_persistent_search_bar", false).apply();
                    // The wrapper itself stays in place, so rebindFragment can fill it again.
                    mFragment.mWrapper.removeAllViews();
                    break;
            }
        }
    }
}
