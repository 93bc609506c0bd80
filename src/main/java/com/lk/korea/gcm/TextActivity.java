/*
 * Declares an Activity subclass that adds no behavior of its own.
 */
package com.lk.korea.gcm;

import android.app.Activity;

public class TextActivity extends Activity {
}
