/*
 * Stand-in for the head unit's centre service (a host program that cannot be had here), the
 * binder behind com.tw.service.xt.aidl.ITWCommandAidl. It keeps the callbacks registered with it
 * and every status reported to it, and calls the registered callbacks of one kind when a run or a
 * test makes it do so (call). It makes up no commands of its own. A run or test hands it to the
 * bind, e.g. with ShadowApplication.setComponentNameAndServiceForBindService.
 */
package com.tw.service.xt;

import android.os.IInterface;
import android.os.RemoteException;

import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.IMusicCallBack;
import com.tw.service.xt.aidl.IRadioCallBack;
import com.tw.service.xt.aidl.ITWCommandAidl;
import com.tw.service.xt.aidl.IVideoCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TWCommandService extends ITWCommandAidl.Stub {

    /** Every status reported, oldest first, as "method,arg[,arg...]", e.g. "btSetCallStatus,1,Tom,123". */
    public final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    private final Map<Class<?>, List<IInterface>> mCallBacks = new HashMap<Class<?>, List<IInterface>>();

    /** A command to hand to one registered callback. */
    public interface Command<C> {
        void run(C callBack) throws RemoteException;
    }

    @Override
    public void registerBTCallBack(IBTCallBack callBack) {
        add(IBTCallBack.class, callBack);
    }

    @Override
    public void unRegisterBTCallBack(IBTCallBack callBack) {
        remove(IBTCallBack.class, callBack);
    }

    @Override
    public void registerMusicCallBack(IMusicCallBack callBack) {
        add(IMusicCallBack.class, callBack);
    }

    @Override
    public void unRegisterMusicCallBack(IMusicCallBack callBack) {
        remove(IMusicCallBack.class, callBack);
    }

    @Override
    public void registerRadioCallBack(IRadioCallBack callBack) {
        add(IRadioCallBack.class, callBack);
    }

    @Override
    public void unRegisterRadioCallBack(IRadioCallBack callBack) {
        remove(IRadioCallBack.class, callBack);
    }

    @Override
    public void registerVideoCallBack(IVideoCallBack callBack) {
        add(IVideoCallBack.class, callBack);
    }

    @Override
    public void unRegisterVideoCallBack(IVideoCallBack callBack) {
        remove(IVideoCallBack.class, callBack);
    }

    @Override
    public void btSetPhoneStatus(int status) {
        reported.add("btSetPhoneStatus," + status);
    }

    @Override
    public void btSetConnectedStatus(int status) {
        reported.add("btSetConnectedStatus," + status);
    }

    @Override
    public void btSetCallStatus(int status, String name, String number) {
        reported.add("btSetCallStatus," + status + "," + name + "," + number);
    }

    /** The callbacks of one kind (e.g. IBTCallBack.class) registered now, oldest first. */
    public synchronized <C extends IInterface> List<C> callBacks(Class<C> kind) {
        List<C> list = new ArrayList<C>();
        List<IInterface> registered = mCallBacks.get(kind);
        if (registered != null) {
            for (IInterface callBack : registered) {
                list.add(kind.cast(callBack));
            }
        }
        return list;
    }

    /**
     * Hands the command to every callback of that kind registered now. Returns how many got it.
     */
    public <C extends IInterface> int call(Class<C> kind, Command<C> command) throws RemoteException {
        List<C> targets = callBacks(kind);
        for (C callBack : targets) {
            command.run(callBack);
        }
        return targets.size();
    }

    private synchronized void add(Class<?> kind, IInterface callBack) {
        List<IInterface> registered = mCallBacks.get(kind);
        if (registered == null) {
            registered = new ArrayList<IInterface>();
            mCallBacks.put(kind, registered);
        }
        registered.add(callBack);
    }

    /** Drops the callback with the same binder, as a callback from another process comes in a new proxy. */
    private synchronized void remove(Class<?> kind, IInterface callBack) {
        List<IInterface> registered = mCallBacks.get(kind);
        if (registered != null && callBack != null) {
            Iterator<IInterface> it = registered.iterator();
            while (it.hasNext()) {
                if (it.next().asBinder() == callBack.asBinder()) {
                    it.remove();
                }
            }
        }
    }
}
