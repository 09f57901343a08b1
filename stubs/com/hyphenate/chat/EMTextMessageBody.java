// Stand-in for the Hyphenate chat SDK's EMTextMessageBody (the SDK can't run here; see EMClient).
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {

    final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
