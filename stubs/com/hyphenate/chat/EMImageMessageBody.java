// Stand-in for the Hyphenate chat SDK's EMImageMessageBody (the SDK can't run here; see EMClient).
// A sent image has its local path; the remote URL is set once the file is uploaded. A received one has only the URL.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {

    final String fileName;
    final String localUrl;
    String remoteUrl;

    EMImageMessageBody(String fileName, String localUrl, String remoteUrl) {
        this.fileName = fileName;
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String toString() {
        return "image:" + fileName + ",localurl:" + localUrl + ",remoteurl:" + remoteUrl;
    }
}
