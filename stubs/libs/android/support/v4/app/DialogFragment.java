// Stand-in for the Android support library (v4 DialogFragment): only the members this app calls.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment shown as a dialog: the view from onCreateView becomes the content of the dialog from
 * onCreateDialog, shown while the fragment is started; dismissing the dialog removes the fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean dismissed;

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public int show(FragmentTransaction transaction, String tag) {
        dismissed = false;
        transaction.add(this, tag);
        return transaction.commit();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }

    /** The dialog went away (Back, outside touch or dismiss): the fragment goes too. */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialog != null) {
            dismiss();
        }
    }

    @Override
    void performCreateView(ViewGroup container) {
        // Saved state is never passed here, unlike the real class, which restores the dialog's
        // state when the fragment is recreated.
        dialog = onCreateDialog(null);
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) {
            onViewCreated(view, null);
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (dialog != null) {
            Dialog old = dialog;
            dialog = null;
            old.dismiss();
        }
    }
}
