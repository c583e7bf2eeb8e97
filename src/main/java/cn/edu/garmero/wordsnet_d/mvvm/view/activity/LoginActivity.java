/*
 * Hosts the login navigation graph and keeps the shared title bar matched to the screen currently
 * shown. onCreate publishes the activity in a static field, inflates the layout, and then
 * registers a destination listener. That listener sets the title, back icon, divider and back
 * handling for each known destination. Activity results are passed on to the shared
 * ActivityResultViewModel. onDestroy clears the static field only if it still points to this
 * activity.
 */
package cn.edu.garmero.wordsnet_d.mvvm.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.vm.activity.ActivityResultViewModel;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.base.BaseVMActivity;

public class LoginActivity extends BaseVMActivity<ActivityResultViewModel> {

    /** The open login screen, or null; screens opened from it close it once their user is signed in. */
    public static LoginActivity activeInstance;

    @Override
    protected void initBars() {
        super.initBars();
        hideBackIcon();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the activity, so they are re-posted to the view model, where code
        // observing it can pick them up.
        getViewModel().postResult(requestCode, resultCode, data);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void startAfterLogout(Context context, boolean isAfterLogout, String lastUserID) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Both extras are always put on the Intent, even when isAfterLogout is false.
        intent.putExtra("isAfterLogout", isAfterLogout);
        intent.putExtra("lastUserID", lastUserID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A later LoginActivity overwrites this, so the field holds the most recently created one.
        activeInstance = this;
        setContentView(R.layout.activity_loginFlow);
        NavController navController = Navigation.findNavController(this, R.id.loginHostFragment);
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            int destinationId = destination.getId();
            // The choose-login-type screen is the root, so it has no title, back icon or divider
            // and back navigation is off. Destinations not listed here keep whatever bar state the
            // previous screen left.
            if (destinationId == R.id.loginChooseLoginTypeFragment) {
                setCenterTitle("");
                hideBackIcon();
                hideBottomDivider();
                setBackNavigationEnabled(false);
            } else if (destinationId == R.id.loginFragment) {
                setTitle("邮箱登录");
                showBackIcon();
                showBottomDivider();
                setBackNavigationEnabled(true);
            } else if (destinationId == R.id.mobileLoginFragment) {
                setTitle("手机号登录");
                showBackIcon();
                showBottomDivider();
                setBackNavigationEnabled(true);
            } else if (destinationId == R.id.forgetPasswordValidateTypeFragment || destinationId == R.id.emailResetPasswordFragment) {
                setTitle("忘记密码");
                showBackIcon();
                showBottomDivider();
                setBackNavigationEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer login screen may already have replaced the field. Only clearing it when it is
        // still this activity keeps that newer reference intact.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
