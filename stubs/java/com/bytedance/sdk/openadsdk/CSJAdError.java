// Stand-in for the Pangle/CSJ ad error: the loader's "no ad" failure; nobody reads a code or message, so it carries none.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
}
