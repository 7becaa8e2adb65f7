/*
 * Stand-in for iFlytek speech's InitListener (com.iflytek.cloud), which no registry serves.
 * Own code written from the app's calls: told when the speech engine is ready (code 0) or not.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
