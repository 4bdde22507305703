/* Stand-in for the publisher SDK's Facebook listener interfaces. */
package com.wonderent.proxy.framework.global;

public interface FacebookInterface {

	interface OnFacebookLoginListener {
		void onFacebookLoginFinished(int resultCode, String info);
	}
}
