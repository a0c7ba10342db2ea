/*
 * Stand-in for the head unit's MCU link (a device that cannot be had here). It keeps every command
 * written to it in WRITTEN, where a run or a test can read it, and hands a message from the device
 * side (deliver) to the handlers registered with addHandler on the links that opened its code. It
 * makes up no answers of its own.
 */
package android.tw.john;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TWUtil {

    /** Every command written to any link, oldest first, as "what,arg1,arg2[,obj...]". */
    public static final List<String> WRITTEN = Collections.synchronizedList(new ArrayList<String>());

    private static final List<TWUtil> OPENED = new ArrayList<TWUtil>();

    private final int mType;
    private short[] mCodes = new short[0];
    private boolean mStarted;
    private final Map<String, Handler> mHandlers = new LinkedHashMap<String, Handler>();

    /** A message payload of the device: obj3 and obj4 carry its values. */
    public static class TWObject {
        public Object obj1;
        public Object obj2;
        public Object obj3;
        public Object obj4;

        public TWObject(Object obj1, Object obj2, Object obj3, Object obj4) {
            this.obj1 = obj1;
            this.obj2 = obj2;
            this.obj3 = obj3;
            this.obj4 = obj4;
        }
    }

    public TWUtil() {
        this(0);
    }

    public TWUtil(int type) {
        mType = type;
    }

    /** Opens the link for the given message codes; 0 is success. */
    public int open(short[] codes) {
        mCodes = codes == null ? new short[0] : codes.clone();
        synchronized (OPENED) {
            if (!OPENED.contains(this)) {
                OPENED.add(this);
            }
        }
        return 0;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void close() {
        mStarted = false;
        synchronized (OPENED) {
            OPENED.remove(this);
        }
    }

    public void addHandler(String tag, Handler handler) {
        synchronized (mHandlers) {
            mHandlers.put(tag, handler);
        }
    }

    public void removeHandler(String tag) {
        synchronized (mHandlers) {
            mHandlers.remove(tag);
        }
    }

    public int write(int what) {
        return record(what);
    }

    public int write(int what, int arg1) {
        return record(what, arg1);
    }

    public int write(int what, int arg1, int arg2) {
        return record(what, arg1, arg2);
    }

    public int write(int what, Object obj) {
        return record(what, text(obj));
    }

    public int write(int what, int arg1, Object obj) {
        return record(what, arg1, text(obj));
    }

    public int write(int what, Object obj3, Object obj4) {
        return record(what, text(obj3), text(obj4));
    }

    public int write(int what, int arg1, int arg2, Object obj) {
        return record(what, arg1, arg2, text(obj));
    }

    public int write(int what, int arg1, Object obj3, Object obj4) {
        return record(what, arg1, text(obj3), text(obj4));
    }

    /**
     * Reports the playing track (track number, track count, time as h<<16|m<<8|s, percent) to the
     * device; kept in WRITTEN as "media,type,track,count,time,progress".
     */
    public int media(int type, int track, int count, int time, int progress) {
        return record("media", type, track, count, time, progress);
    }

    private int record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        WRITTEN.add(sb.toString());
        return 0;
    }

    private static String text(Object obj) {
        if (obj instanceof byte[]) {
            return Arrays.toString((byte[]) obj);
        }
        return String.valueOf(obj);
    }

    /**
     * The device side: hands a message to every handler of each open link that opened this code.
     * Returns how many handlers got it.
     */
    public static int deliver(int what, int arg1, int arg2, Object obj) {
        List<Handler> targets = new ArrayList<Handler>();
        synchronized (OPENED) {
            for (TWUtil util : OPENED) {
                if (util.opens(what)) {
                    synchronized (util.mHandlers) {
                        targets.addAll(util.mHandlers.values());
                    }
                }
            }
        }
        for (Handler handler : targets) {
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
        return targets.size();
    }

    private boolean opens(int what) {
        for (short code : mCodes) {
            if ((code & 0xffff) == (what & 0xffff)) {
                return true;
            }
        }
        return false;
    }
}
