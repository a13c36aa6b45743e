/*
 * Lists the four servers GPAttachmentDBManager can query, each with an integer value from 0 to 3.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB;

public enum GPATTACHMENT_DBMANAGER_MODE{
    RTM(0),
    DEBUG1(1),
    DEBUG2(2),
    PRE(3);


    private int value;

    private GPATTACHMENT_DBMANAGER_MODE(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
};
