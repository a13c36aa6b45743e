/*
 * Carries one user's profile values in public fields that callers fill and read directly; the
 * empty constructor leaves references null, numbers zero and the flag false.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

import java.util.ArrayList;

public class GPAttachmentUserInfo {
    public String name;
    public String devices;
    public boolean useAddOptionBrashinTimeSec;
    public int additionBrashingTimeSec;
    public ArrayList<Integer> praqueLevelArray;
    public ArrayList<Integer> useItemArray;
    public String icon;
    public String praqueLevelString;
    public String useItemString;
    public String id_user;
    public String exchange_at;

    public GPAttachmentUserInfo(){

    }
}
