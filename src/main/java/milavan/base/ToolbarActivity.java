/*
 * An abstract AppCompatActivity that wraps a subclass's layout in a vertical LinearLayout under a
 * support Toolbar. The toolbar becomes the action bar and shows the up arrow, which acts as Back.
 * The activity implements Display for its fragments and rows, including a single progress dialog,
 * title and subtitle setters, and clearing the fragment back stack. Subclasses supply
 * getLayoutResource and can read start parameters from extras or from the opening URI.
 */
package milavan.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import milavan.cpsdk.R;
import milavan.module.ColorScheme;

/**
 * Base of the module's screens: a support Toolbar as the action bar over the screen's own layout
 * (getLayoutResource), or the one that layout holds as toolbar, a progress dialog, and the Display
 * its fragments ask for. The screens use a theme without the window's action bar.
 */
public abstract class ToolbarActivity extends AppCompatActivity implements Display {
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    /**
     * Called from onCreate before a subclass's own onCreate code runs after super.onCreate, so it
     * must not depend on state that code sets.
     */
    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Inflated with the wrapper as parent for its layout params, then added explicitly after
        // any created toolbar, so the toolbar sits above the content.
        View content = getLayoutInflater().inflate(getLayoutResource(), screen, false);
        toolbar = (Toolbar) content.findViewById(R.id.toolbar); // a screen may lay out its own
        if (toolbar == null) {
            toolbar = new Toolbar(this);
            screen.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        screen.addView(content);
        setContentView(screen);
        // The action bar has to be set here, before showUpNavigation, because
        // getSupportActionBar() returns null until it is.
        setSupportActionBar(toolbar, false);
        showUpNavigation(true);
    }

    /** The Display of this screen (Activity.getDisplay() is the platform's own). */
    public Display getCpDisplay() {
        return this;
    }

    /**
     * A string extra, or else the query parameter of the cp:// address the screen was opened
     * with; null when neither has it.
     */
    protected String getIntentValueFromParam(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        Uri data = intent.getData();
        if (value == null && data != null && data.isHierarchical()) {
            value = data.getQueryParameter(key);
        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like the Back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showUpNavigation(boolean isShow) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar, boolean isHasMenu) {
        // Keeps the field in step with the action bar, since the subtitle setter and getToolbar
        // use this field.
        setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    @Override
    public void setActionBarTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public void setActionBarSubtitle(CharSequence subtitile) {
        toolbar.setSubtitle(subtitile);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The screens keep the theme's status bar. */
    @Override
    public void setStatusBarColor(float color) {
    }

    @Override
    public boolean popEntireFragmentBackStack() {
        // With a null name and POP_BACK_STACK_INCLUSIVE, every entry is popped at once; the result
        // is false when the stack was already empty.
        return getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showProgressDialog(String msg) {
        // Closes any dialog already open first, so at most one progress dialog exists and the
        // field always refers to it.
        dismissProgressDialog();
        // Indeterminate, with an empty title.
        progressDialog = ProgressDialog.show(this, "", msg, true);
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second dismiss does nothing and isShowProgressDialog reports
            // false.
            progressDialog = null;
        }
    }

    @Override
    public boolean isShowProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /** The screens keep the theme's colours. */
    @Override
    public void setColorScheme(ColorScheme colorScheme) {
    }
}
