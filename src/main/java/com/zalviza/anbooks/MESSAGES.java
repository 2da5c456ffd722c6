/*
 * Message codes shared by the splash screen, the update check and the downloader; handlers switch
 * on these values in Message.what, so each must stay distinct.
 */
package com.zalviza.anbooks;

public class MESSAGES {
    public static final int MSG_OPEN_TEST_URL = 10001;
    public static final int MSG_INIT_UI = 10002;
    public static final int MSG_NEW_VERSION = 10003;
    public static final int MSG_DOWNLOAD_FINISH = 10004;
    public static final int MSG_DOWNLOAD_PROGRESS = 10005;
    public static final int MSG_TIME_OVER = 10006;
    public static final int MSG_DOWNLOAD_FAIL = 10007;
}
