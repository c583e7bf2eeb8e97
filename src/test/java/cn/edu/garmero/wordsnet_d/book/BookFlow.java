package cn.edu.garmero.wordsnet_d.book;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.function.BooleanSupplier;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.LoginActivity;
import cn.edu.garmero.wordsnet_d.mvvm.view.activity.SelectBookActivity;

import org.robolectric.Robolectric;

import static cn.edu.garmero.wordsnet_d.ScreenTestSupport.collectTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Shared steps of the book tests: a new account registered and logged in through the app's register screen. */
final class BookFlow {
    private BookFlow() {
    }

    /** Registers a fresh account on LoginActivity's register screen; returns the screen the app opens after login. */
    static Intent registerAndLogin(String email) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Navigation.findNavController(login, R.id.loginHostFragment).navigate(R.id.registerFragment);
        shadowOf(getMainLooper()).idle();
        Fragment host = ((androidx.fragment.app.FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.loginHostFragment);
        View v = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        ((EditText) v.findViewById(R.id.registerEmailTv)).setText(email);
        ((EditText) v.findViewById(R.id.registerPwdTv)).setText("pw-" + email.hashCode());
        v.findViewById(R.id.registerBtn).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the book selection screen the app opens after a new account's login. */
    static SelectBookActivity selectBookAfterLogin(String name) {
        Intent next = registerAndLogin("books." + name + "." + System.nanoTime() + "@example.com");
        assertEquals(SelectBookActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectBookActivity.class, next).setup().get();
    }

    /** From the catalogue: a level's publisher, then a category on that level's page; returns the book's row. */
    static View openCategory(Activity a, String level, String publisher, String category, String book) {
        withText((View) shown(a, level).getParent(), publisher).performClick();
        View[] row = new View[1];
        waitFor(() -> a.findViewById(R.id.selectBookViewPager) != null
                && (row[0] = withText(a.findViewById(R.id.selectBookViewPager), category)) != null);
        ((View) row[0].getParent()).performClick();
        return (View) shown(a, book).getParent().getParent();
    }

    /** Chooses the free book 四级核心词汇 on a new account's first start; returns the screen that opens. */
    static Intent chooseFreeBook(String name) {
        SelectBookActivity a = selectBookAfterLogin(name);
        openCategory(a, "大学", "通用", "四级", "四级核心词汇").performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view of the page its navigation host shows now. */
    static View page(androidx.fragment.app.FragmentActivity a) {
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /** Waits for the next screen an activity starts. */
    static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "")
                + (v instanceof androidx.recyclerview.widget.RecyclerView ? " adapter=" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /** The first visible view under root showing exactly this text, or null. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits until the activity shows this text and returns its view. */
    static View shown(Activity activity, String text) {
        View[] v = new View[1];
        try {
            waitFor(() -> (v[0] = withText(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            dump(activity.getWindow().getDecorView(), "");
            throw new AssertionError("\"" + text + "\" not shown; shows " + texts(activity.getWindow().getDecorView()));
        }
        return v[0];
    }

    /** Runs the main looper (with its clock, so frames draw) until the condition holds (background Rx work lands on it), up to 40 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
