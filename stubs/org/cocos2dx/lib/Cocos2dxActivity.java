package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not part of this project: a plain
 * Activity, so that Lightning runs without the engine's renderer.
 */
public class Cocos2dxActivity extends Activity
{
}
