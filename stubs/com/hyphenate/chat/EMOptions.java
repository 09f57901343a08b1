// Stand-in for the Hyphenate chat SDK's EMOptions (the SDK can't run here; see EMClient). The app sets no option.
package com.hyphenate.chat;

public class EMOptions {
}
