/*
 * Checks that dragging an account after a long press reorders the main list. It also checks that
 * the new order is written to each account's list order in the database and survives a fresh
 * activity start. Touch events are built by hand and sent straight to the RecyclerView. The main
 * looper's clock is moved forward so the long-press timeout can fire.
 */
package dzik.moneymanager;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.IndexableString;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReorderTest extends AppTest {

    /**
     * Every event of one gesture shares the same down time, sits at the list's horizontal centre
     * and carries no meta state. Recycling returns the event to the pool once it has been
     * dispatched.
     */
    private void touch(RecyclerView list, long down, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, list.getWidth() / 2f, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressDragMovesAnAccountAndTheOrderIsKept() {
        IndexableString eur = currency("EUR");
        for (int i = 1; i <= 3; i++) account("Acc" + i, eur, "0", i);
        start();
        assertEquals(Arrays.asList("Acc1", "Acc2", "Acc3"), texts(R.id.account_name));

        RecyclerView accounts = list(R.id.main_recycler_view);
        View first = item(accounts, 0);
        float y = (first.getTop() + first.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        touch(accounts, down, MotionEvent.ACTION_DOWN, y);
        // Advancing 100 ms past the long-press timeout lets the long press fire, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The finger moves 1.3 row heights in 10 px steps. With 100 px rows it goes from the first
        // row's centre to 130 px lower, which is past the second row's centre but short of the
        // third row.
        float to = y + first.getHeight() * 1.3f;
        for (float at = y + 10; at < to; at += 10) touch(accounts, down, MotionEvent.ACTION_MOVE, at);
        touch(accounts, down, MotionEvent.ACTION_UP, to);
        // One simulated second lets the drop animation finish before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertEquals(Arrays.asList("Acc2", "Acc1", "Acc3"), texts(R.id.account_name));
        List<Account> stored = storedAccounts();
        // List orders are renumbered from 1 in the new order, not swapped in place.
        assertEquals("Acc2 1, Acc1 2, Acc3 3", stored.get(0).getName() + " " + stored.get(0).getListOrder() + ", "
                + stored.get(1).getName() + " " + stored.get(1).getListOrder() + ", "
                + stored.get(2).getName() + " " + stored.get(2).getListOrder());

        // Destroying the activity and starting a new one rebuilds the list from the database,
        // proving the order was saved.
        controller.pause().stop().destroy();
        start();
        assertEquals(Arrays.asList("Acc2", "Acc1", "Acc3"), texts(R.id.account_name));
    }
}
