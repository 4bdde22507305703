/* Stand-in for the publisher SDK's result callback: the SDK reports each result as a code and its data. */
package com.wonderent.proxy.framework.callback;

import org.json.JSONObject;

public interface WDResultCallback {

	void onResult(int code, JSONObject data);
}
