/*
 * Feeds the account list to a RecyclerView, creating an AccountsHolder for each row and passing
 * every holder the same click listener and delete-button flag. onItemMove reorders the list during
 * a drag one neighbour at a time and saves each swap of list orders to the database before telling
 * the view the item moved. setShowDeleteButtons flips the flag and rebinds every row so the delete
 * icons appear or disappear. Rows slide in from the left only the first time a position beyond any
 * earlier one is bound.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.accounts;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class AccountsRecyclerViewAdapter
        extends RecyclerView.Adapter<AccountsHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The adapter keeps the list it was given and reorders that same object in onItemMove.
     */
    private List<Account> mAccountsList;
    private Context mContext;
    private boolean mShowDeleteButtons;

    public interface OnItemClickListener {

        void onItemClick(Account account);
    }

    private final OnItemClickListener mListener;

    public AccountsRecyclerViewAdapter(Context context, List<Account> itemList, OnItemClickListener listener) {

        mContext = context;
        mAccountsList = itemList;
        mListener = listener;
        mShowDeleteButtons = false;
    }

    /**
     * notifyDataSetChanged is needed because the flag is only read in onBindViewHolder; without it
     * visible rows would keep their old icon state.
     */
    public void setShowDeleteButtons(boolean bool) {

        mShowDeleteButtons = bool;
        notifyDataSetChanged();
    }

    public boolean getShowDeleteButtons() {

        return mShowDeleteButtons;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // A move spanning several positions becomes a chain of adjacent swaps. Example: from 0 to
        // 2 swaps indexes 0,1 then 1,2, so the dragged item ends at 2 and the two items it passed
        // shift up by one.
        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {

                Collections.swap(mAccountsList, i, i + 1);
                // After each in-memory swap the two neighbours' stored list orders are swapped
                // too, keeping the database order in step with the list.
                DbHelper.getInstance(mContext).swapAccountsListOrders(mAccountsList.get(i + 1), mAccountsList.get(i));
            }
        }

        else {

            for (int i = fromPosition; i > toPosition; i--) {

                Collections.swap(mAccountsList, i, i - 1);
                DbHelper.getInstance(mContext).swapAccountsListOrders(mAccountsList.get(i - 1), mAccountsList.get(i));
            }
        }

        // A single move notification is sent after all swaps, from the original position to the
        // final one.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public AccountsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent,false);

        // The context must be an Activity; the holder uses it for strings, dialogs and the account
        // list.
        return new AccountsHolder(layoutView, this, (Activity) mContext);
    }

    @Override
    public void onBindViewHolder(AccountsHolder holder, int position) {

        holder.bind(mAccountsList.get(position), mListener, mShowDeleteButtons);
        setAnimation(holder.itemView, position);
    }

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate. It is never reset,
     * so rows scrolled back into view or rebound do not slide in again.
     */
    private int lastPosition = -1;

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {

        return mAccountsList.size();
    }
}
