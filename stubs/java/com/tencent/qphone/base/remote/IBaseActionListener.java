package com.tencent.qphone.base.remote;

import android.os.RemoteException;

/** Stand-in for the listener of the maker's base SDK (com.tencent.qphone.base.remote), which cannot be had: told the response to a request. */
public interface IBaseActionListener {
    void onRecvFromMsg(FromServiceMsg msg) throws RemoteException;
}
