/*
 * Shows the app's preference screen from XML, with a toolbar inserted above the list,
 * accent-tinted icons, and three list preferences for default currency, category and subject.
 * Those three lists are filled from database rows, each with a leading "default" entry. The
 * activity registers itself as a shared-preference listener in onCreate and unregisters in
 * onDestroy. A change to the language key relaunches the app's launch activity and then reopens
 * this screen. Every context it uses is wrapped through Functions.wrap before creation.
 */
package dzik.moneymanager.frontend.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.Functions;

import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity
                            implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Called for every preference change made while registered. Only the language key triggers the
     * restart; other keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // on language change, restart the app and reopen the settings so the new locale is applied
        if (key.equals(getString(R.string.pref_key_language))) {
            Context context = getBaseContext();
            Intent mStartActivity = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            // If the launch activity is already in the task, CLEAR_TOP finishes the activities
            // above it, including this one, so the new one is delivered to it.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            // Started after the launch activity so a freshly created settings screen ends up on
            // top. Its new context is wrapped again in attachBaseContext, so the changed language
            // is picked up.
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay paired with the unregister call in onDestroy, or a destroyed activity would
        // keep receiving changes.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        /* Add a toolbar to the preferences menu */
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
                .getParent().getParent().getParent();
        // Assumes the view three levels above the list is a LinearLayout; another hierarchy throws
        // ClassCastException. The toolbar is inflated without attaching, so it can be inserted at
        // index 0 above the list.
        AppBarLayout bar = (AppBarLayout) LayoutInflater.from(this)
                .inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        ((Toolbar) bar.findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon just closes the screen.
                finish();
            }
        });

        // Must run before the findPreference calls, which would otherwise return null.
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen screen = this.getPreferenceScreen();
        screen.findPreference(getString(R.string.pref_key_show_images))
                .setIcon(setDrawableColorAccent(R.drawable.ic_image_white));
        screen.findPreference(getString(R.string.pref_key_language))
                .setIcon(setDrawableColorAccent(R.drawable.ic_language));
        screen.findPreference(getString(R.string.pref_key_show_days))
                .setIcon(setDrawableColorAccent(R.drawable.ic_day));
        screen.findPreference(getString(R.string.pref_key_show_details_account))
                .setIcon(setDrawableColorAccent(R.drawable.ic_details));
        ListPreference lpCurrency = (ListPreference) screen.findPreference(getString(R.string.pref_key_default_currency));
        lpCurrency.setIcon(setDrawableColorAccent(R.drawable.ic_coin_white));
        DbHelper dbh = DbHelper.getInstance(this);
        // Entries and entry values are parallel arrays built from the same list, so display index
        // i always maps to id index i.
        ArrayList<IndexableString> strings = dbh.loadCurrencies();
        lpCurrency.setEntries(getStrings(strings));
        lpCurrency.setEntryValues(getIds(strings));
        ListPreference lpCategory = (ListPreference) screen.findPreference(getString(R.string.pref_key_default_category));
        lpCategory.setIcon(setDrawableColorAccent(R.drawable.ic_category_white));
        strings = dbh.loadCategories();
        lpCategory.setEntries(getStrings(strings));
        lpCategory.setEntryValues(getIds(strings));
        ListPreference lpSubject = (ListPreference) screen.findPreference(getString(R.string.pref_key_default_subject));
        lpSubject.setIcon(setDrawableColorAccent(R.drawable.ic_subject_white));
        strings = dbh.loadSubjects();
        lpSubject.setEntries(getStrings(strings));
        lpSubject.setEntryValues(getIds(strings));

    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Builds labels with one extra slot for the default label. For example, two rows "EUR" and
     * "USD" give [default label, "EUR", "USD"].
     */
    private CharSequence[] getStrings(ArrayList<IndexableString> strings) {
        CharSequence[] output;
        output = new CharSequence[strings.size() + 1];
        output[0] = getString(R.string.default_default);
        for (int i = 1; i <= strings.size(); i++) {
            output[i] = strings.get(i - 1).getString();
        }
        return output;
    }

    /**
     * Builds matching ids as strings. For example, ids 3 and 7 give [default value, "3", "7"]. The
     * stored preference is therefore a decimal id string, which AddAccountFragment parses with
     * Long.parseLong.
     */
    private CharSequence[] getIds(ArrayList<IndexableString> strings) {
        CharSequence[] output;
        output = new CharSequence[strings.size() + 1];
        output[0] = getString(R.string.default_default_value);
        for (int i = 1; i <= strings.size(); i++) {
            output[i] = Long.toString(strings.get(i - 1).getId());
        }
        return output;
    }

    private Drawable setDrawableColorAccent(int id) {
        Drawable d = ContextCompat.getDrawable(this, id);
        // MULTIPLY keeps the icon's shape and alpha while taking the accent color. White source
        // pixels become exactly the accent.
        d.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        return d;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource looked up here resolves through the wrapped
        // context.
        super.attachBaseContext(Functions.wrap(newBase));
    }

}
