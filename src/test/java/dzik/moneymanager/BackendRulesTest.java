package dzik.moneymanager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.backend.sql.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackendRulesTest extends AppTest {

    @Test
    public void datesAreStoredAsTextThatSortsAsTheDaysDo() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.FEBRUARY, 3, 17, 45);
        assertEquals("2026-02-03", Functions.formatDate(day));
        Calendar parsed = Functions.formatString("2026-02-03");
        assertEquals(Functions.formatString("2026-02-03"), parsed);
        assertEquals(3, parsed.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.FEBRUARY, parsed.get(Calendar.MONTH));
        assertEquals("2026-02-03", Functions.formatDate(parsed));
        assertTrue(Functions.formatDate(Functions.formatString("2025-12-31")).compareTo("2026-01-09") < 0);
        assertTrue("2026-01-09".compareTo(Functions.formatDate(Functions.formatString("2026-01-10"))) < 0);
    }

    /** Each page holds whole days: 8 of them, however many transactions a day has. */
    @Test
    public void pagesHoldEightWholeDays() {
        IndexableString eur = currency("EUR");
        Account wallet = account("Wallet", eur, "0", 1);
        for (int day = 1; day <= 9; day++) {
            for (int i = 0; i < 13; i++) transaction(wallet, eur, eur, "-1", "2026-05-0" + day);
        }
        List<IndexableString> none = new ArrayList<>();
        DbHelper.LoadTransactionsHelper pages = new DbHelper.LoadTransactionsHelper(RuntimeEnvironment.getApplication(), wallet.getId(), none, none);
        pages.loadNextTransactionDays();
        assertEquals(8, days(pages).size());
        assertEquals("2026-05-09", Functions.formatDate(days(pages).get(0).getDate()));
        for (TransactionGroup day : days(pages)) assertEquals(13, day.getTransactions().size());
        assertTrue(pages.isThisTheFirstGroup());
        assertFalse(pages.isThisTheLastGroup());

        pages.loadNextTransactionDays();
        assertEquals(1, days(pages).size());
        assertEquals(13, days(pages).get(0).getTransactions().size());
        assertTrue(pages.isThisTheLastGroup());

        pages.loadPreviousTransactionDays();
        assertEquals("2026-05-09", Functions.formatDate(days(pages).get(0).getDate()));
        assertEquals(8 * 13, pages.getTransactions().size());
    }

    private List<TransactionGroup> days(DbHelper.LoadTransactionsHelper pages) {
        List<TransactionGroup> days = new ArrayList<>();
        for (Year year : pages.getYears()) days.addAll(year.getTransactionGroups());
        return days;
    }
}
