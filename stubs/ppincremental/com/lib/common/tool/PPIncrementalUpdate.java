/*
 * Stand-in for the maker's native incremental-update patch tool com.lib.common.tool.PPIncrementalUpdate,
 * which can't be had. It makes and applies no patch: every call answers a non-zero result, meaning
 * "no incremental patch available", so the app takes its full-download path.
 */
package com.lib.common.tool;

public class PPIncrementalUpdate {

    /** Patch data of an installed APK; a non-zero result means there is none. */
    public static class ZffRffBean {
        public int result;
        public String rff;
        public String zff;
    }

    /** Would build the new APK from the installed one and a patch; answers -1 (no patch). */
    public static int merge(String srcApk, String rff, String outApk) {
        return -1;
    }

    /** Would read the patch data of an APK; answers a bean with result -1 (no patch). */
    public static ZffRffBean generate(String apk, String prefix, String separator) {
        ZffRffBean bean = new ZffRffBean();
        bean.result = -1;
        bean.rff = "";
        bean.zff = "";
        return bean;
    }
}
