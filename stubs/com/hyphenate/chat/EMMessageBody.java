// Stand-in for the Hyphenate chat SDK's EMMessageBody (the SDK can't run here; see EMClient).
// The app reads a body through toString: "txt:\"<text>\"" or "image:<name>,localurl:<path>,remoteurl:<url>".
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
