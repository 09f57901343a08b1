package com.prilato.xiangxue;

import com.tencent.tinker.loader.app.TinkerApplication;

public class SampleApplication extends TinkerApplication {

    /**
     * Delegate and loader are named by string, so renaming either class needs these updated.
     */
    public SampleApplication() {
        // Tinker flags, delegate application class, loader class, verify-on-load flag
        super(7, "com.prilato.xiangxue.LearnApplication", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
