/*
 * Feeds a list of IndexableString into StringsHolder rows and holds one shared listener plus a
 * delete-mode flag that every row reads when it is bound.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.strings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.IndexableString;

import java.util.List;

public class StringsRecyclerViewAdapter extends RecyclerView.Adapter<StringsHolder> {
    /**
     * Kept by reference, so changes made to the caller's list show only after a notify call.
     */
    private List<IndexableString> mStringsList;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Starts false, so delete icons stay hidden until setShowDeleteButtons(true) is called.
     */
    private boolean mShowDeleteButtons;

    public StringsRecyclerViewAdapter(Context context, List<IndexableString> itemList, OnItemClickListener listener) {
        mStringsList = itemList;
        mContext = context;
        mListener = listener;
    }

    public void setShowDeleteButtons(boolean b) {
        mShowDeleteButtons = b;
        // Rebinding every row is what applies the new flag, since each holder sets its delete
        // icon's visibility only inside bind.
        notifyDataSetChanged();
    }

    public boolean getShowDeleteButtons() {
        return mShowDeleteButtons;
    }

    @Override
    public StringsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.string_item, parent, false);
        StringsHolder sh = new StringsHolder(layoutView);
        return sh;
    }

    @Override
    public void onBindViewHolder(StringsHolder holder, final int position) {
        holder.bind(mStringsList.get(position), mListener, mShowDeleteButtons);
    }

    @Override
    public int getItemCount() {
        return mStringsList.size();
    }

    /**
     * Callbacks each row invokes with its own string: tap, long press and delete-icon tap.
     */
    public interface OnItemClickListener {
        void onItemClick(IndexableString indexableString);
        void onLongClick(IndexableString indexableString);
        void deleteItem(IndexableString indexableString);
    }
}
