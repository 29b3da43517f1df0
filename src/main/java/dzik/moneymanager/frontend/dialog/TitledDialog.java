package dzik.moneymanager.frontend.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import dzik.moneymanager.R;

/**
 * BasicDialog with a title, stored under its own argument key.
 */
public class TitledDialog extends BasicDialog {

    private static final String TITLE_TAG = "Title";

    private String mTitle;

    /**
     * @return A new instance of TitledDialog.
     */
    public static TitledDialog newInstance() {
        BasicDialog basicDialogFragment = BasicDialog.newInstance();
        Bundle args = basicDialogFragment.getArguments();
        TitledDialog fragment = new TitledDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title showed to the user, defaults to a string resource if null
     * @return A new instance of TitledDialog.
     */
    public static TitledDialog newInstance(String message, String positive, String negative, String title) {
        BasicDialog basicDialogFragment = BasicDialog.newInstance(message, positive, negative);
        Bundle args = basicDialogFragment.getArguments();
        args.putString(TITLE_TAG, title);
        TitledDialog fragment = new TitledDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // EditTextDialog builds on this setBuilder, so the title setup lives there rather than
        // here.
        AlertDialog.Builder builder = setBuilder();
        return builder.create();
    }

    @Override
    protected AlertDialog.Builder setBuilder() {
        String titleDefault = getString(R.string.dialog_title_default);
        // A missing or null title falls back to the resource default.
        mTitle = getArguments().getString(TITLE_TAG, titleDefault);

        AlertDialog.Builder builder = super.setBuilder()
                .setTitle(mTitle);

        return builder;
    }

}
