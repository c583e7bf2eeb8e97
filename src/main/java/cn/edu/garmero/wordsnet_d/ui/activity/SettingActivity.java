/*
 * Settings screen that shows one LockScreenFragment per page in R.id.container, each tagged with
 * its page number as a string. onProgressChanged swaps or stacks pages; onCreate opens page 0
 * through it. Back handling pops the stack until one entry remains, then finishes.
 */
package cn.edu.garmero.wordsnet_d.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.listener.ProgressChangeListener;
import cn.edu.garmero.wordsnet_d.fragment.LockScreenFragment;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseToolbarActivity;

public class SettingActivity extends BaseToolbarActivity implements ProgressChangeListener {

    private void goBack() {
        // The first page is itself a back stack entry, so a count of 1 or less means the first
        // page is showing and back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onProgressChanged(int oldPage, int newPage) {
        LockScreenFragment fragment = new LockScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", newPage);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment f = getSupportFragmentManager().findFragmentByTag("" + oldPage);
        if (f != null) {
            // For the same page the fragment is replaced with no new back stack entry. For a
            // different page the old one is hidden, not removed, and the new one is pushed; going
            // from 0 to 2 hides tag 0, adds tag 2, and a pop shows page 0 again.
            if (oldPage == newPage)
                transaction.replace(R.id.container, fragment, "" + newPage);
            else {
                transaction.hide(f);
                transaction.add(R.id.container, fragment, "" + newPage);
                transaction.addToBackStack("" + newPage);
            }
        } else {
            // When no fragment has the old tag, as on the first call (0, 0) from onCreate, the
            // page is added and pushed onto the back stack.
            transaction.add(R.id.container, fragment, "" + newPage);
            transaction.addToBackStack("" + newPage);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle saveIntent) {
        super.onCreate(saveIntent);
        setContentView(R.layout.activity_setting);
        onProgressChanged(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }
}
