/*
 * Supplies a TopSheetDialog as this fragment's dialog, built from the fragment's context and
 * theme, so the fragment's content shows inside the top sheet.
 */
package cn.edu.garmero.wordsnet_d.ui.dialog.topsheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * 从顶部滑出的弹层 DialogFragment，对应 BottomSheetDialogFragment，使用 {@link TopSheetDialog}
 */
public class TopSheetDialogFragment extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new TopSheetDialog(requireContext(), getTheme());
    }
}
