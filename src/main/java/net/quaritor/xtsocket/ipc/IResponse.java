/*
 * Carries onEvent callbacks carrying an XTSResponse back to a client over Binder. The client
 * implements Stub and passes it to IRequest.registerCallBack. The service calls onEvent on
 * whatever asInterface returns: the Stub itself in the same process, or a Proxy that parcels the
 * event behind a 1/0 marker and sends it with TRANSACTION_onEvent. Stub.onTransact reads the
 * marker and the event back and hands them to onEvent.
 */
package net.quaritor.xtsocket.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import net.quaritor.xtsocket.ipc.model.XTSResponse;

public interface IResponse extends IInterface {
   public void onEvent(XTSResponse eventData) throws RemoteException;

   public static abstract class Stub extends Binder implements IResponse {

       private static final String DESCRIPTOR= "net.quaritor.xtsocket.ipc.IResponse";
       static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

       public Stub() {
           attachInterface(this, DESCRIPTOR);
       }

       public static IResponse asInterface(IBinder binder) {
           if (binder == null) {
               return null;
           }
           IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
           // Same-process binders are returned as the local object; any other binder is wrapped in
           // a new Proxy.
           return (iinterface != null) && (iinterface instanceof IResponse) ? (IResponse)iinterface : new Proxy(binder);
       }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
           // Only TRANSACTION_onEvent reaches onEvent. The descriptor query and all other codes are
           // handled in this branch.
           if (code != TRANSACTION_onEvent) {
               if (code == IBinder.INTERFACE_TRANSACTION) {
                   reply.writeString(DESCRIPTOR);
                   return true;
               } 
               return super.onTransact(code, data, reply, flags); 
           } else {
               data.enforceInterface(DESCRIPTOR);
               // A zero marker delivers null to onEvent; a nonzero one rebuilds the event with
               // XTSResponse.CREATOR.
               onEvent(data.readInt() != 0 ? XTSResponse.CREATOR.createFromParcel(data) : null);
               // The caller waits for this reply because flags are 0, and readException in
               // Proxy.onEvent rethrows anything written instead of this marker.
               reply.writeNoException();
               return true;
           }
       }

       @Override
       public IBinder asBinder() {
           return this;
       }

       private static class Proxy implements IResponse {

           private IBinder mRemote;
           public static IResponse sDefaultImpl;

           Proxy(IBinder remote) {
               this.mRemote = remote;
           }

           @Override
           public IBinder asBinder() {
               return this.mRemote;
           }

           @Override
           public void onEvent(XTSResponse eventData) throws RemoteException {
               Parcel data = Parcel.obtain();
               Parcel reply = Parcel.obtain();
               try {
                   data.writeInterfaceToken(DESCRIPTOR);
                   if(eventData != null) {
                       data.writeInt(1);
                       eventData.writeToParcel(data, 0);
                   } else {
                       data.writeInt(0);
                   }
                   // When transact returns false and a default is set, the event goes to that
                   // default and the method returns without reading the reply.
                   if(!mRemote.transact(TRANSACTION_onEvent, data, reply, 0) && Stub.getDefaultImpl() != null) {
                       getDefaultImpl().onEvent(eventData);
                       return;
                   }
                   reply.readException();
               } finally {
                   reply.recycle();
                   data.recycle();
               }
           }

           public String getInterfaceDescriptor() {
               return DESCRIPTOR;
           }
       }

       /**
        * Once a non-null impl is stored, any later call throws; a null impl returns false and
        * stores nothing.
        */
       public static boolean setDefaultImpl(IResponse impl) {
           if(Proxy.sDefaultImpl != null) {
               throw new IllegalStateException("setDefaultImpl() called twice");
           }
           if (impl != null) {
               Proxy.sDefaultImpl = impl;
               return true;
           }
           return false;
       }

       public static IResponse getDefaultImpl() {
           return Proxy.sDefaultImpl;
       }
   }

   /**
    * Ignores every event and has no binder, so it can serve as the default passed to
    * setDefaultImpl.
    */
   class Default implements IResponse {
       @Override
       public void onEvent(XTSResponse data) throws RemoteException {}

       @Override
       public IBinder asBinder() {
           return null;
       }
   }
}
