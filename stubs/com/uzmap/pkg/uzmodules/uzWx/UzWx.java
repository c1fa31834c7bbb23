// Stand-in for the hybrid-app engine's wx module: only the listener that WXEntryActivity reads.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    /** The script's listener for messages from a mini program, kept while a page listens. */
    public static UZModuleContext miniToApp;
}
