package milavan.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the module's screens that host fragments without a toolbar.
 */
public class CPBaseFragmentActivity extends FragmentActivity {
}
