/*
 * Opens the settings screen from the main menu. It checks that the choice lists are filled from
 * the database's currencies, categories and subjects, each headed by "None". It then changes
 * several preferences and checks that each one takes effect in the main activity: the add-account
 * currency, the account screen's hidden parts, the date text and the language. mSettings is a
 * separately built SettingsActivity fed the intent the main activity started, so openSettings must
 * run before list or check.
 */
package dzik.moneymanager;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.activity.SettingsActivity;
import dzik.moneymanager.frontend.fragment.main.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Null until openSettings runs; a second call replaces it with a new instance.
     */
    private SettingsActivity mSettings;

    private void openSettings() {
        menu(R.id.menu_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the settings activity is built from that
        // intent by hand.
        mSettings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private ListPreference list(String key) {
        return (ListPreference) mSettings.findPreference(key);
    }

    /**
     * setChecked on a CheckBoxPreference also persists the value to shared preferences, just as a
     * user tap would.
     */
    private void check(String key, boolean checked) {
        ((CheckBoxPreference) mSettings.findPreference(key)).setChecked(checked);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void settingsTakeEffectWhereTheAppReadsThem() {
        IndexableString eur = currency("EUR");
        IndexableString usd = currency("USD");
        Account account = account("Wallet", eur, "0", 1);
        transaction(account, new IndexableString(db().insertCategory("Food"), "Food"),
                new IndexableString(db().insertSubject("Shop"), "Shop"), "-5", "2024-03-15");
        db().insertCategory("Rent");
        start();

        openSettings();
        assertEquals("opening it restarts nothing", null, shadowOf(mSettings).getNextStartedActivity());
        assertEquals("[None, EUR, USD]", Arrays.toString(list("pref_key_default_currency").getEntries()));
        // The "None" entry maps to -1, and each currency maps to its database id as a string.
        assertEquals("[-1, " + eur.getId() + ", " + usd.getId() + "]", Arrays.toString(list("pref_key_default_currency").getEntryValues()));
        // Rent appears even though no transaction uses it.
        assertEquals("[None, Food, Rent]", Arrays.toString(list("pref_key_default_category").getEntries()));
        assertEquals("[None, Shop]", Arrays.toString(list("pref_key_default_subject").getEntries()));
        list("pref_key_default_currency").setValue(Long.toString(usd.getId()));
        check("pref_key_show_details_account", false);
        check("pref_key_show_days", false);
        list("pref_key_show_images").setValue("hide");
        // The chosen currency id is read back from the default shared preferences after the
        // settings screen closes.
        mSettings.finish();
        settle();
        assertEquals(Long.toString(usd.getId()), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_key_default_currency", null));

        click(R.id.fab);
        // The add-account form starts on USD, taken from the default currency preference.
        assertEquals("USD", text(R.id.add_account_currency));
        back();
        // Returning from the form lands back on the main list with no prompt.
        assertTrue("the default currency alone asks nothing", shown() instanceof MainFragment);
        openAccount();
        assertEquals("15 March", text(R.id.transaction_group_card_date));
        // With the three switches off, the income/expense group, the day card body and the image
        // strip are all gone.
        assertEquals(View.GONE, visibility(R.id.fragment_account_inc_exp_group));
        assertEquals(View.GONE, visibility(R.id.transaction_group_card_body));
        assertEquals(View.GONE, visibility(R.id.transaction_group_card_images_recycler_view));
        back();

        openSettings();
        check("pref_key_show_days", true);
        list("pref_key_show_images").setValue("show");
        // Changing the language restarts the app: first SettingsActivity is started again, then
        // MainActivity with the launcher category.
        list("pref_key_language").setValue("pl");
        settle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(mSettings).getNextStartedActivity().getComponent().getClassName());
        Intent restart = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The new locale is checked on a freshly created activity.
        controller.pause().stop().destroy();
        start();
        assertEquals("pl", activity.getCurrentLocale().getLanguage());
        openAccount();
        // The same 15 March date is now written in Polish.
        assertEquals("15 marca", text(R.id.transaction_group_card_date));
        assertEquals(View.VISIBLE, visibility(R.id.transaction_group_card_body));
        assertEquals(View.VISIBLE, visibility(R.id.transaction_group_card_images_recycler_view));
    }
}
