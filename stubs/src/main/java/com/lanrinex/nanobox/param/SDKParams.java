// Stand-in for the NaNo aggregation framework that loads the channel adapter: the channel's
// configuration (key/value pairs) that the framework hands to the channel at init.
package com.lanrinex.nanobox.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, String> {
}
