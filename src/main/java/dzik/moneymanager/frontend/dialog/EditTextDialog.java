package dzik.moneymanager.frontend.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import dzik.moneymanager.R;

/**
 * Dialog with one text field. The caller reads the input through getEditText from the listener
 * callbacks.
 */
public class EditTextDialog extends TitledDialog {

    private static final String FIELD_HINT_TAG = "FieldHint";
    private static final String FIELD_TEXT_TAG = "FieldText";

    private String mFieldHint;
    private String mFieldText;

    private EditText mEditText;

    /**
     * @return A new instance of EditTextDialog.
     */
    public static TitledDialog newInstance() {
        // TitledDialog.newInstance builds a TitledDialog. Only its arguments are reused, on a new
        // EditTextDialog.
        TitledDialog titledDialogFragment = TitledDialog.newInstance();
        Bundle args = titledDialogFragment.getArguments();
        EditTextDialog fragment = new EditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title showed to the user, defaults to a string resource if null
     * @return A new instance of EditTextDialog.
     */
    public static TitledDialog newInstance(String positive, String negative, String title, String fieldHint) {
        // The message is irrelevant because onCreateDialog clears it.
        TitledDialog titledDialogFragment = TitledDialog.newInstance("", positive, negative, title);
        Bundle args = titledDialogFragment.getArguments();
        args.putString(FIELD_HINT_TAG, fieldHint);
        EditTextDialog fragment = new EditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title showed to the user, defaults to a string resource if null
     * @return A new instance of EditTextDialog.
     */
    public static TitledDialog newInstance(String positive, String negative, String title, String fieldHint,
                                           String fieldText) {
        // The four-argument overload already carries the hint. Its bundle is extended with the
        // text and moved onto another new instance.
        TitledDialog titledDialogFragment = newInstance(positive, negative, title, fieldHint);
        Bundle args = titledDialogFragment.getArguments();
        args.putString(FIELD_TEXT_TAG, fieldText);
        EditTextDialog fragment = new EditTextDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onCreateDialog has run.
     */
    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        String fieldHint = getString(R.string.dialog_field_hint_default);
        mFieldHint = getArguments().getString(FIELD_HINT_TAG, fieldHint);
        // With no text argument, the field starts empty and shows the hint.
        mFieldText = getArguments().getString(FIELD_TEXT_TAG, "");

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        AlertDialog.Builder builder = super.setBuilder();
        View view = inflater.inflate(R.layout.dialog_field, null);
        mEditText = (EditText) view.findViewById(R.id.dialog_edit_text);
        mEditText.setHint(mFieldHint);
        mEditText.setText(mFieldText);
        builder.setView(view);
        // the message is not needed in this case
        builder.setMessage(null);

        return builder.create();
    }

}
