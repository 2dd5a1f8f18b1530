/*
 * Stand-in for the cocos2d-x engine's activity. The real one loads the game's C++ library and
 * runs its renderer; this one is a plain Activity, so that AppActivity can run without the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
