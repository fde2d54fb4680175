// Stand-in for the YaYaWan channel SDK (sign-in and billing) that the channel adapter drives: the player confirmed leaving the game.
package com.yayawan.callback;

public interface YYWExitCallback {
	void onExit();
}
