/*
 * Concrete activity that adds nothing to BaseActivity's transitions and back-press ad.
 */
package com.melvora.audioplayer.common;

public class DefaultActivity extends BaseActivity {
}
