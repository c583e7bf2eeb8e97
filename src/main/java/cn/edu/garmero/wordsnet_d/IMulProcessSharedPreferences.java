/*
 * Carries single preference reads and writes across processes through a Binder. Each call follows
 * one wire layout. The Proxy writes the interface token, then the key, then the value or default
 * value if there is one, and transacts under the method's code. Stub.onTransact checks the token,
 * reads the key and the code's value in that same order, runs the method, and writes the
 * no-exception header and then any result. Both sides must keep the same field order and code
 * numbers, or a call reads the wrong fields. Transaction codes are consecutive from
 * FIRST_CALL_TRANSACTION, with putBoolean first and remove last, so one range test in onTransact
 * covers them all.
 */
package cn.edu.garmero.wordsnet_d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of LocalSharedPreferencesService: reads and writes the app's preferences from
 * other processes (the lock screen runs in ":LOCK"). Stub unpacks each call's Parcel and runs it
 * on the service; Proxy packs the call into a Parcel and sends it through the binder.
 */
public interface IMulProcessSharedPreferences extends IInterface {

    void putBoolean(String key, boolean value) throws RemoteException;

    int getInt(String key, int defValue) throws RemoteException;

    long getLong(String key, long defValue) throws RemoteException;

    String getString(String key, String defValue) throws RemoteException;

    boolean contains(String key) throws RemoteException;

    boolean getBoolean(String key, boolean defValue) throws RemoteException;

    void putInt(String key, int value) throws RemoteException;

    void putLong(String key, long value) throws RemoteException;

    void putString(String key, String value) throws RemoteException;

    void remove(String key) throws RemoteException;

    abstract class Stub extends Binder implements IMulProcessSharedPreferences {
        /**
         * Written as the interface token by the Proxy, checked by onTransact, and used as the key
         * for queryLocalInterface, so both processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "cn.edu.garmero.wordsnet_d.IMulProcessSharedPreferences";

        /**
         * onTransact's range test runs from putBoolean to remove, and its default branch stands
         * for remove, so a new call needs a code after remove and a wider range test.
         */
        static final int TRANSACTION_putBoolean = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getInt = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLong = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getString = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_contains = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getBoolean = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_putInt = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_putLong = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_putString = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_remove = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the
            // service's own process, so asInterface returns it directly and no parcel is built.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service lives in this process, otherwise a proxy that
         * transacts through the binder. Null for a null binder.
         */
        public static IMulProcessSharedPreferences asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMulProcessSharedPreferences) {
                return (IMulProcessSharedPreferences) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the range test, which would
            // otherwise pass it to Binder's default handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range, such as the system's own ones, go to Binder's
            // default handling instead of the switch.
            if (code < TRANSACTION_putBoolean || code > TRANSACTION_remove) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token the Proxy wrote and rejects a parcel whose token is not DESCRIPTOR,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Every request puts the key straight after the token, so it is read once here; each
            // case then reads only the value its Proxy method wrote.
            String key = data.readString();
            switch (code) {
                case TRANSACTION_putBoolean:
                    // Booleans travel as ints, with any nonzero value read as true, matching the 1
                    // or 0 the Proxy writes.
                    putBoolean(key, data.readInt() != 0);
                    // The header goes before any result because Proxy.call reads it with
                    // readException before the caller reads the value.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getInt:
                    int intValue = getInt(key, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(intValue);
                    return true;
                case TRANSACTION_getLong:
                    long longValue = getLong(key, data.readLong());
                    reply.writeNoException();
                    reply.writeLong(longValue);
                    return true;
                case TRANSACTION_getString:
                    String stringValue = getString(key, data.readString());
                    reply.writeNoException();
                    reply.writeString(stringValue);
                    return true;
                case TRANSACTION_contains:
                    boolean contained = contains(key);
                    reply.writeNoException();
                    reply.writeInt(contained ? 1 : 0);
                    return true;
                case TRANSACTION_getBoolean:
                    boolean boolValue = getBoolean(key, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(boolValue ? 1 : 0);
                    return true;
                case TRANSACTION_putInt:
                    putInt(key, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_putLong:
                    putLong(key, data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_putString:
                    putString(key, data.readString());
                    reply.writeNoException();
                    return true;
                // After the range test the only code left here is TRANSACTION_remove, which
                // carries no value beyond the key.
                default:
                    remove(key);
                    reply.writeNoException();
                    return true;
            }
        }

        private static class Proxy implements IMulProcessSharedPreferences {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; the reply parcel is returned to the caller, who recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The data parcel is recycled in every case, so a caller must not use it after
                // this call. The reply is recycled here only on failure. On success the caller
                // gets it and must recycle it.
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply. Otherwise
                    // it moves past the header, so the next read is the result.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel request(String key) {
                // Token first, then key: the order onTransact reads them in.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                return data;
            }

            @Override
            public void putBoolean(String key, boolean value) throws RemoteException {
                Parcel data = request(key);
                data.writeInt(value ? 1 : 0);
                // A put returns nothing, so the reply only carries the exception check and is
                // recycled at once.
                call(TRANSACTION_putBoolean, data).recycle();
            }

            @Override
            public int getInt(String key, int defValue) throws RemoteException {
                Parcel data = request(key);
                data.writeInt(defValue);
                // The default value travels in the request so the service's own getInt receives
                // it, and the answer comes back as the reply's single int.
                Parcel reply = call(TRANSACTION_getInt, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public long getLong(String key, long defValue) throws RemoteException {
                Parcel data = request(key);
                data.writeLong(defValue);
                Parcel reply = call(TRANSACTION_getLong, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getString(String key, String defValue) throws RemoteException {
                Parcel data = request(key);
                data.writeString(defValue);
                Parcel reply = call(TRANSACTION_getString, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean contains(String key) throws RemoteException {
                // Only the token and key are sent, since onTransact reads no further value for
                // this code.
                Parcel reply = call(TRANSACTION_contains, request(key));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean getBoolean(String key, boolean defValue) throws RemoteException {
                Parcel data = request(key);
                data.writeInt(defValue ? 1 : 0);
                Parcel reply = call(TRANSACTION_getBoolean, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void putInt(String key, int value) throws RemoteException {
                Parcel data = request(key);
                data.writeInt(value);
                call(TRANSACTION_putInt, data).recycle();
            }

            @Override
            public void putLong(String key, long value) throws RemoteException {
                Parcel data = request(key);
                data.writeLong(value);
                call(TRANSACTION_putLong, data).recycle();
            }

            @Override
            public void putString(String key, String value) throws RemoteException {
                Parcel data = request(key);
                data.writeString(value);
                call(TRANSACTION_putString, data).recycle();
            }

            @Override
            public void remove(String key) throws RemoteException {
                // Like contains, remove sends only the token and key.
                call(TRANSACTION_remove, request(key)).recycle();
            }
        }
    }
}
