/*
 * Carries IRequest calls between processes over Android Binder. A client turns a binder into an
 * IRequest with Stub.asInterface. In the same process it gets the service object itself; otherwise
 * it gets a Proxy that writes the interface token and arguments into a Parcel, calls transact with
 * the method's code, and reads back an exception marker and a result. On the service side
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method and writes its result. Proxy and Stub must agree on codes and field order. A static
 * default implementation, settable once, answers calls that transact reports as unhandled.
 */
package net.quaritor.xtsocket.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.quaritor.xtsocket.ipc.model.Consumer;
import net.quaritor.xtsocket.ipc.model.Request;
import net.quaritor.xtsocket.ipc.model.XTSResponse;

public interface IRequest extends IInterface
{
        /**
         * Any of these methods may return null; across the process boundary a null result travels
         * as a 0 marker and arrives as null on the caller's side.
         */
        public XTSResponse getSchema() throws RemoteException;
        public XTSResponse subscribe(String uid, List<String> features) throws RemoteException;
        public XTSResponse getInfo(String clientId, List<Request> requests) throws RemoteException;
        /**
         * On the wire the map travels as an entry count followed by key, marker and optional
         * response for each entry, with a count of -1 standing for a null map.
         */
        public Map<String,XTSResponse> requestData(String clientId, List<Request> requests) throws RemoteException;
        /**
         * The callback crosses as a binder; the service side gets an IResponse it can use to call
         * back into the client through onEvent.
         */
        public XTSResponse registerCallBack(String uid, IResponse callback) throws RemoteException;
        public XTSResponse unregisterCallBack(String uid) throws RemoteException;
        public XTSResponse init(String uid, String parameters) throws RemoteException;
        public XTSResponse connectACK(Consumer consumer) throws RemoteException;
        public XTSResponse disconnectACK(String uid) throws RemoteException;

    /**
     * Service-side base class: a subclass implements the IRequest methods and is handed out as a
     * binder, and each incoming remote call arrives in onTransact.
     */
    public static abstract class Stub extends Binder implements IRequest {

    /**
     * Each Proxy call writes this string as the interface token, and enforceInterface and
     * queryLocalInterface check it, so both processes must use the same descriptor.
     */
    private static final java.lang.String DESCRIPTOR = "net.quaritor.xtsocket.ipc.IRequest";
    /**
     * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order. onTransact's loop
     * assumes getSchema is the lowest code and disconnectACK the highest, so a new method must
     * keep the range contiguous; for example, getInfo is FIRST_CALL_TRANSACTION + 2.
     */
    static final int TRANSACTION_getSchema = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_subscribe = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_requestData = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_registerCallBack = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_unregisterCallBack = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_connectACK = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_disconnectACK = (IBinder.FIRST_CALL_TRANSACTION + 8);

    public Stub() {
        // attachInterface registers this object under the descriptor so that queryLocalInterface
        // in asInterface finds it when caller and service share a process.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IRequest asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A local interface means the binder lives in this process, so the object is returned and
        // calls skip parceling. A remote binder is wrapped in a new Proxy on every call to
        // asInterface.
        IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
        return (iinterface != null) && (iinterface instanceof IRequest) ? (IRequest) iinterface : new Proxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // INTERFACE_TRANSACTION is the framework's descriptor query; the else branch answers it
        // without reading any data.
        if(code != INTERFACE_TRANSACTION) {
            // Only the known transaction codes are dispatched here; others go to Binder
            for (int i = TRANSACTION_getSchema; i <= TRANSACTION_disconnectACK; i++) {
                if (code == i) {
                    // enforceInterface consumes the token the Proxy wrote first and throws if it
                    // does not match DESCRIPTOR, so the arguments can only be read after it.
                    data.enforceInterface(DESCRIPTOR);
                    switch (i) {
                        case TRANSACTION_getSchema -> {
                            var response = getSchema();
                            // writeNoException comes before the result so that Proxy's
                            // readException finds no error and the marker int is the next value
                            // read.
                            reply.writeNoException();
                            if (response != null) {
                                // Marker 1 means a response follows and 0 means null; the Proxy
                                // creates an XTSResponse only when it reads a nonzero marker.
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_subscribe -> {
                            // Arguments are read in the order Proxy.subscribe writes them: the uid
                            // string first, then the feature string list.
                            var response = subscribe(data.readString(), data.createStringArrayList());
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_getInfo -> {
                            // The requests are rebuilt with Request.CREATOR, matching the
                            // writeTypedList call on the Proxy side.
                            var response = getInfo(data.readString(), data.createTypedArrayList(Request.CREATOR));
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_requestData -> {
                            var responses = requestData(data.readString(), data.createTypedArrayList(Request.CREATOR));
                            reply.writeNoException();
                            if (responses == null) {
                                // -1 marks a null map, which the Proxy reads back as a negative
                                // count. For example, a two-entry map writes 2, then key, 1 or 0,
                                // and the response for each entry.
                                reply.writeInt(-1);
                            } else {
                                reply.writeInt(responses.size());
                                // Each entry is written as key, marker, then the response if it is
                                // present; this order must match the reading lambda in
                                // Proxy.requestData.
                                responses.forEach((key, value) -> {
                                    reply.writeString(key);
                                    if (value != null) {
                                        reply.writeInt(1);
                                        value.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                    } else {
                                        reply.writeInt(0);
                                    }
                                });
                            }
                            return true;
                        }
                        case TRANSACTION_registerCallBack -> {
                            var uid = data.readString();
                            // The uid is read before the binder because the Proxy writes them in
                            // that order. A binder from another process becomes an IResponse
                            // Proxy, so onEvent on it calls back into the client; a null binder
                            // gives a null callback.
                            var callback = IResponse.Stub.asInterface(data.readStrongBinder());
                            var response = registerCallBack(uid, callback);
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_unregisterCallBack -> {
                            var response = unregisterCallBack(data.readString());
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_init -> {
                            var response = init(data.readString(), data.readString());
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_connectACK -> {
                            // The Consumer is preceded by a 1/0 marker that Proxy.connectACK
                            // writes; a 0 marker passes null to connectACK.
                            var response = connectACK(data.readInt() != 0 ? Consumer.CREATOR.createFromParcel(data) : null);
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        case TRANSACTION_disconnectACK -> {
                            var response = disconnectACK(data.readString());
                            reply.writeNoException();
                            if (response != null) {
                                reply.writeInt(1);
                                response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                    }
                }
            }
        } else {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside the transaction range fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Client side of a remote IRequest. Each method obtains two Parcels, writes the token and
     * arguments, calls transact synchronously (flags 0), and recycles both Parcels in finally,
     * even when a call throws.
     */
    private static class Proxy implements IRequest {

        private IBinder mRemote;
    /**
     * Shared by all Proxy instances; it is stored only through Stub.setDefaultImpl and is
     * consulted only when transact returns false.
     */
    public static IRequest sDefaultImpl;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        @Override
        public XTSResponse getSchema() throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // When transact returns false and a default implementation is set, that
                // implementation answers the call locally and the reply is not read.
                if(!mRemote.transact(TRANSACTION_getSchema, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().getSchema();
                }
                // readException rethrows an exception that the service wrote in place of
                // writeNoException, before any result is read.
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse subscribe(String uid, List<String> features) throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uid);
                // uid is written before the list because Stub reads them in that order.
                data.writeStringList(features);
                if(!mRemote.transact(TRANSACTION_subscribe, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().subscribe(uid, features);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse getInfo(String clientId, List<Request> requests) throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(clientId);
                // writeTypedList writes each Request through its own writeToParcel; Stub rebuilds
                // them with Request.CREATOR.
                data.writeTypedList(requests);
                if(!mRemote.transact(TRANSACTION_getInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().getInfo(clientId, requests);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public Map<String, XTSResponse> requestData(String clientId, List<Request> requests) throws RemoteException {
            Map<String,XTSResponse> map;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(clientId);
                data.writeTypedList(requests);
                if(!mRemote.transact(TRANSACTION_requestData, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().requestData(clientId, requests);
                }
                reply.readException();
                // A negative count stands for a null map
                int count = reply.readInt();
                map = count < 0 ? null : new HashMap<>();
                // For a null map the count is negative, so IntStream.range yields no indexes and
                // nothing more is read. Each entry reads a key, a marker and an optional response,
                // in the order Stub writes them.
                IntStream.range(0, count).forEach(i -> map.put(reply.readString(), reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null));
            } finally {
                reply.recycle();
                data.recycle();
            }
            return map;
        }

        @Override
        public XTSResponse registerCallBack(String uid, IResponse callback) throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uid);
                // Only the callback's binder is sent, not the object itself; a null callback is
                // sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                if(!mRemote.transact(TRANSACTION_registerCallBack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().registerCallBack(uid, callback);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse unregisterCallBack(String uid) throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uid);
                if(!mRemote.transact(TRANSACTION_unregisterCallBack, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().unregisterCallBack(uid);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse init(String uid, String parameters) throws RemoteException {
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uid);
                data.writeString(parameters);
                if(!mRemote.transact(TRANSACTION_init, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().init(uid, parameters);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse connectACK(Consumer consumer) throws RemoteException{
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if(consumer != null) {
                    data.writeInt(1);
                    // Flags are 0 here because the Consumer is an argument, unlike Stub's results,
                    // which use PARCELABLE_WRITE_RETURN_VALUE.
                    consumer.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                if(!mRemote.transact(TRANSACTION_connectACK, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().connectACK(consumer);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        @Override
        public XTSResponse disconnectACK(String uid) throws RemoteException{
            XTSResponse response = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(uid);
                if(!mRemote.transact(TRANSACTION_disconnectACK, data, reply, 0) && Stub.getDefaultImpl() != null) {
                    return getDefaultImpl().disconnectACK(uid);
                }
                reply.readException();
                response = reply.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return response;
        }

        /**
         * Returns the same descriptor that every call writes as its interface token.
         */
        public String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }

    }
        /**
         * Once a non-null impl has been stored, any further call throws IllegalStateException. A
         * null impl returns false and stores nothing, so a later call can still set one.
         */
        public static boolean setDefaultImpl(IRequest impl) {
            if(Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has stored an implementation.
         */
        public static IRequest getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Do-nothing IRequest: every method returns null and asBinder gives no binder, so it can be
     * passed to setDefaultImpl.
     */
    static class Default implements IRequest
    {
        @Override
        public XTSResponse getSchema() throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse subscribe(String uid, List<String> features) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse getInfo(String clientId, List<Request> requests) throws RemoteException
        {
            return null;
        }
        @Override
        public Map<String,XTSResponse> requestData(String clientId, List<Request> requests) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse registerCallBack(String uid, IResponse callback) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse unregisterCallBack(String uid) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse init(String uid, String parameters) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse connectACK(Consumer consumer) throws RemoteException
        {
            return null;
        }
        @Override
        public XTSResponse disconnectACK(String uid) throws RemoteException
        {
            return null;
        }
        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
