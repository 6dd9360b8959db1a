/*
 * Activity with a flags bit set; setFlag sets or clears the given bits.
 */
package app.core.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
    public int flags;

    public void setFlag(int flag, boolean enabled) {
        flags = enabled ? flags | flag : flags & ~flag;
    }
}
