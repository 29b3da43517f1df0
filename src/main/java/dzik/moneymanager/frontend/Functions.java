/*
 * Static helpers for the UI: applying the language chosen in preferences to a Context, formatting
 * BigDecimal amounts to two decimals with a currency, and coloring an amount view by its sign.
 * Others read EditText values with a hint fallback, load a bitmap from a path, and look things up
 * by id, both in IndexableString lists and in the Year to TransactionGroup to Transaction tree.
 * wrap builds on setLocale and returns a context made from the adjusted configuration. No state is
 * held here, and the colors come from MainActivity statics.
 */
package dzik.moneymanager.frontend;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.frontend.activity.MainActivity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only static methods are declared, so the class acts as a namespace despite its public
 * constructor.
 */
public abstract class Functions {

    public Functions(){};

    /**
     * If the stored language differs from the default value, a Locale is built from it; otherwise
     * the system locale is used. On API 24 and up that is the first system locale matching a
     * locale in the app's assets, and below that it is the single system locale. On API 24 and up
     * the chosen locale also becomes the default LocaleList, while older versions push the config
     * through updateConfiguration instead.
     */
    public static Configuration setLocale(Context context){
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = mSettings.getString(context.getString(R.string.pref_key_language), context.getString(R.string.default_language_value));
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale myLocale;
        if(!(lang.equals(context.getString(R.string.default_language_value)))) {
            myLocale = new Locale(lang);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                myLocale = Resources.getSystem().getConfiguration().getLocales().getFirstMatch(context.getResources().getAssets().getLocales());
            } else {
                myLocale = Resources.getSystem().getConfiguration().locale;
            }
        }
        config.setLocale(myLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(myLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        }
        else {
            resources.updateConfiguration(config, dm);
        }
        return config;
    }

    /**
     * The locale only takes effect for resources loaded through the returned context.
     */
    public static ContextWrapper wrap(Context context) {
        Configuration config = setLocale(context);
        context = context.createConfigurationContext(config);
        return new ContextWrapper(context);
    }

    /**
     * Get Amount with currency string in the format: 123.00 CURRENCY
     */
    public static String formatMoneyWithCurrency(BigDecimal money, String currency){
        return formatMoney(money) + " " + currency;
    }

    /**
     * Scans in order while count tracks the index, so strings.get(count) returns the match; e.g.
     * ids 3, 7, 9 and id 7 stop with count 1. An id of -1 skips the scan, and a miss yields a new
     * (-1, "") entry, never null.
     */
    public static IndexableString getIndexableStringFromId(List<IndexableString> strings, long id) {
        boolean found = false;
        int count = 0;
        if (id != -1) {
            for(IndexableString string : strings){
                if(string.getId() == id){
                    found = true;
                    break;
                }
                count++;
            }
        }
        if(found){
            return strings.get(count);
        }
        return new IndexableString(-1,"");
    }

    /**
     * Returns null if the path is null, the file doesn't exist or BitmapFactory can't decode it.
     */
    public static Bitmap getBitmap(String p) {
        Bitmap bitmap = null;
        if(p != null) {
            File file = new File(p);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(p);
            }
        }
        return bitmap;
    }
    /**
     * Get value in money format: 123.00
     */
    public static String formatMoney(BigDecimal money){
        // Rounds half up to two places first, e.g. 12.345 gives "12.35" and -3 gives "-3.00"; with
        // grouping off, 1234.5 gives "1234.50". DecimalFormat uses the default locale's symbols,
        // so the separator may be a comma.
        BigDecimal amountScale = money.setScale(2, BigDecimal.ROUND_HALF_UP);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setGroupingUsed(false);
        return df.format(amountScale);
    }

    /**
     * A null view is skipped. Negative amounts get the red accent, positive ones the accent and
     * zero the default color; compareTo ignores scale, so 0.00 counts as zero.
     */
    public static void setMoneyInTextView(TextView moneyTextView, BigDecimal money, String currency){
        if(moneyTextView != null){
            String moneyStr = formatMoneyWithCurrency(money, currency);
            moneyTextView.setText(moneyStr);
            if(money.compareTo(new BigDecimal(0)) == -1 ) {
                moneyTextView.setTextColor(MainActivity.getColorAccentRed());
            } else if(money.compareTo(new BigDecimal(0)) == 1) {
                moneyTextView.setTextColor(MainActivity.getColorAccent());
            } else {
                moneyTextView.setTextColor(MainActivity.getDefaultFontColor());
            }
        }
    }

    public static boolean isEditTextEmpty(EditText editText) {
        String text = editText.getText().toString();
        // Only an empty string counts as empty; text made only of spaces does not.
        return TextUtils.isEmpty(text);
    }

    public static String getData(EditText editText){
        String retString =  editText.getText().toString();
        // Empty input falls back to the hint, so an untouched field yields the default it shows.
        if(retString.equals("")){
            retString = editText.getHint().toString();
        }
        return retString;
    }

    /**
     * Returns the first transaction with a matching id across all years and groups, or null if
     * none matches; the cost grows with the total number of transactions.
     */
    public static Transaction findTransaction(ArrayList<Year> years, long transactionId) {
        for(Year year : years){
            for(TransactionGroup group : year.getTransactionGroups()){
                for(Transaction t : group.getTransactions()){
                    if(t.getId() == transactionId){
                        return t;
                    }
                }
            }
        }
        return null;
    }
}
