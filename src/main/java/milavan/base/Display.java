/*
 * Declares the UI operations a screen offers its fragments: finishing, toolbar and action bar
 * setup, status bar color, back stack popping, a progress dialog and a color scheme. BaseFragment
 * reaches it through ToolbarActivity.getCpDisplay().
 */
package milavan.base;

import android.support.v7.widget.Toolbar;

import milavan.module.ColorScheme;

public interface Display {

    void finishActivity();

    void showUpNavigation(boolean isShow);

    void setSupportActionBar(Toolbar toolbar, boolean isHasMenu);

    void setActionBarTitle(CharSequence title);

    void setActionBarSubtitle(CharSequence subtitile);

    Toolbar getToolbar();

    void setStatusBarColor(float color);

    boolean popEntireFragmentBackStack();

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    boolean isShowProgressDialog();

    void setColorScheme(ColorScheme colorScheme);
}
