/*
 * Shows one IndexableString as a list row and routes its taps to a listener that the adapter
 * supplies. A tap, a long press or a tap on the delete icon each pass the same string back, and
 * the icon appears only when the adapter asks for delete buttons.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.strings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.IndexableString;

public class StringsHolder extends RecyclerView.ViewHolder {
    private TextView mString;
    private ImageView mDeleteString;

    public StringsHolder(View itemView) {
        super(itemView);
        mString = (TextView) itemView.findViewById(R.id.string_name);
        mDeleteString = (ImageView) itemView.findViewById(R.id.delete_string_button);
    }

    /**
     * Re-registers all listeners on every bind, so a recycled row reports the string it now shows
     * and not the one it held before.
     */
    public void bind(final IndexableString indexableString, final StringsRecyclerViewAdapter.OnItemClickListener listener, boolean showDeleteButtons) {
        mString.setText(indexableString.getString());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(indexableString);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(indexableString);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        if (showDeleteButtons) {
            mDeleteString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.deleteItem(indexableString);
                }
            });
            mDeleteString.setVisibility(View.VISIBLE);
        }
        else
            mDeleteString.setVisibility(View.GONE);
    }
}
