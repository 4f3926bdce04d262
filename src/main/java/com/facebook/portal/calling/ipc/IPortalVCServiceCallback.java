/*
 * Carries call actions and device-state notices from one process to another over Binder, as 28
 * callbacks that each have their own numeric transaction code. A holder of an IBinder passes it to
 * Stub.asInterface, which returns the implementing object itself when it lives in the same process
 * and otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and sends it with FLAG_ONEWAY, so the caller does not wait and gets no
 * reply. On the receiving side Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the matching abstract method of the subclass. Both sides must agree on
 * presence markers, argument order and codes; a process-wide fallback installed once through
 * setDefaultImpl is used when a transaction reports false, and Default gives no-op bodies for
 * every callback.
 */
package com.facebook.portal.calling.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.facebook.portal.calling.ipc.model.PortalCall;

/**
 * Callers invoke these methods on whatever asInterface returns. Through a Proxy each call becomes
 * a one-way transaction, so no method can return data, and exceptions thrown by a remote
 * implementation are not sent back to the caller. Through a local object the same calls run
 * directly on the caller's thread, and exceptions do reach the caller.
 */
public interface IPortalVCServiceCallback extends IInterface {
    /**
     * Written as the interface token at the head of every outgoing Parcel, checked by
     * enforceInterface on arrival, and used by attachInterface and queryLocalInterface for the
     * in-process lookup. If the two sides hold different strings, every transaction between them
     * fails the token check.
     */
    String DESCRIPTOR = "com.facebook.portal.calling.ipc.IPortalVCServiceCallback";

    /**
     * The ten onRequest methods that take a PortalCall accept null: the Proxy sends a single 0
     * marker for it and the Stub passes null on, so implementations have to handle a null call.
     */
    void onRequestStartCall(PortalCall call) throws RemoteException;
    void onRequestEndCall(PortalCall call) throws RemoteException;
    void onRequestAcceptCall(PortalCall call) throws RemoteException;
    void onRequestRejectCall(PortalCall call) throws RemoteException;
    void onRequestMuteMicrophone(PortalCall call) throws RemoteException;
    void onRequestUnmuteMicrophone(PortalCall call) throws RemoteException;
    void onRequestMuteCamera(PortalCall call) throws RemoteException;
    void onRequestUnmuteCamera(PortalCall call) throws RemoteException;
    void onRequestRaiseHand(PortalCall call) throws RemoteException;
    void onRequestLowerHand(PortalCall call) throws RemoteException;
    /**
     * Takes no arguments; the Parcel sent for it holds only the interface token.
     */
    void onRequestCallStateUpdate() throws RemoteException;
    /**
     * The three state-change callbacks each carry one boolean, sent as int 1 or 0; the receiver
     * treats any nonzero int as true.
     */
    void onMicrophoneStateChanged(boolean enabled) throws RemoteException;
    void onCameraStateChanged(boolean enabled) throws RemoteException;
    void onHdmiStateChanged(boolean ready) throws RemoteException;

    /**
     * onCallStateUpdated (code 15) and the ten methods after it take a nullable PortalCall, like
     * the onRequest methods. The ten from onStartCall to onLowerHand pair by name with the ten
     * onRequest methods but use their own codes, 16 to 25, so the two groups never share a code.
     */
    void onCallStateUpdated(PortalCall call) throws RemoteException;
    void onStartCall(PortalCall call) throws RemoteException;
    void onEndCall(PortalCall call) throws RemoteException;
    void onAcceptCall(PortalCall call) throws RemoteException;
    void onRejectCall(PortalCall call) throws RemoteException;
    void onMuteMicrophone(PortalCall call) throws RemoteException;
    void onUnmuteMicrophone(PortalCall call) throws RemoteException;
    void onMuteCamera(PortalCall call) throws RemoteException;
    void onUnmuteCamera(PortalCall call) throws RemoteException;
    void onRaiseHand(PortalCall call) throws RemoteException;
    void onLowerHand(PortalCall call) throws RemoteException;

    /**
     * stackType travels as a Parcel string and may be null; the Stub passes it through as read,
     * without any check.
     */
    void onClientDeath(String stackType) throws RemoteException;

    /**
     * Arguments travel in declaration order: call marker and call, then the methodId string, then
     * payload marker and Bundle. Either object may arrive as null, independently of the other.
     */
    void onDispatch(PortalCall call, String methodId, Bundle payload) throws RemoteException;
    /**
     * Works like onDispatch, except that a stackType string takes the place of the PortalCall, so
     * only the Bundle is preceded by a presence marker.
     */
    void onDispatchWithStackType(String stackType, String methodId, Bundle payload) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IPortalVCServiceCallback
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself. asInterface relies on that to skip parceling when caller and
            // implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.facebook.portal.calling.ipc.IPortalVCServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IPortalVCServiceCallback asInterface(android.os.IBinder obj)
        {
            // A null binder maps to null rather than to a Proxy, so callers must null-check the
            // result before making calls.
            if ((obj==null)) {
                return null;
            }
            // In the process that created the Stub, queryLocalInterface finds the object
            // registered by the Stub constructor; for a binder from another process it yields
            // null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under this descriptor that does
            // not implement the interface from being cast; such an object falls through to a
            // Proxy.
            if (((iin!=null)&&(iin instanceof IPortalVCServiceCallback))) {
                // Returning the object itself means calls skip the Parcel entirely and run
                // synchronously. Arguments are passed as references and exceptions propagate,
                // unlike on the one-way Proxy path.
                return ((IPortalVCServiceCallback)iin);
            }
            // Nothing is cached, so two calls with the same binder give two Proxy objects that
            // transact on the same remote.
            return new Proxy(obj);
        }
        /**
         * The Stub is its own binder. Sending this reference to another process makes it arrive
         * there as a remote binder, which that side's asInterface wraps in a Proxy.
         */
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        /**
         * Runs in the receiving process for each incoming transaction. The switch picks a case by
         * code, and each case checks the token, reads the arguments in the order the matching
         * Proxy method wrote them, calls the abstract method and returns true. Apart from the
         * descriptor query, no case here writes to reply, because every Proxy call is one-way and
         * passes no reply Parcel.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered before
                // any token check and is the one case here that fills reply.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRequestStartCall:
                {
                    // enforceInterface reads the token written by writeInterfaceToken and throws a
                    // SecurityException when it differs from DESCRIPTOR, so a Parcel built for
                    // another interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    // The int marker mirrors the Proxy: 1 means a PortalCall follows and 0 means
                    // null, and any nonzero value is taken as present. The marker has to be read
                    // first because createFromParcel starts at the current read position.
                    if ((0!=data.readInt())) {
                        // createFromParcel must consume exactly the bytes that
                        // PortalCall.writeToParcel produced on the sending side, so the two
                        // methods of PortalCall have to stay in step.
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    // The callback returns nothing and no reply is written; returning true only
                    // tells Binder that this code was handled.
                    this.onRequestStartCall(_portalCall);
                    return true;
                }
                // The PortalCall cases from here through TRANSACTION_onLowerHand differ only in
                // the code they match and the method they call. Adding a callback means adding a
                // case here, a constant below and a Proxy method, all using the same code.
                case TRANSACTION_onRequestEndCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestEndCall(_portalCall);
                    return true;
                }
                // Code 3: a 0 marker from the sender reaches onRequestAcceptCall as a null call,
                // just as in the other PortalCall cases.
                case TRANSACTION_onRequestAcceptCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestAcceptCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onRequestRejectCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestRejectCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onRequestMuteMicrophone:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestMuteMicrophone(_portalCall);
                    return true;
                }
                case TRANSACTION_onRequestUnmuteMicrophone:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestUnmuteMicrophone(_portalCall);
                    return true;
                }
                // Codes 7 and 8 handle the camera requests with the same one-marker decoding used
                // for the microphone pair, codes 5 and 6.
                case TRANSACTION_onRequestMuteCamera:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestMuteCamera(_portalCall);
                    return true;
                }
                case TRANSACTION_onRequestUnmuteCamera:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestUnmuteCamera(_portalCall);
                    return true;
                }
                // Codes 9 and 10 close the onRequest group; code 11, which follows, is the only
                // request without a PortalCall.
                case TRANSACTION_onRequestRaiseHand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestRaiseHand(_portalCall);
                    return true;
                }
                case TRANSACTION_onRequestLowerHand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRequestLowerHand(_portalCall);
                    return true;
                }
                // This code carries no arguments, so nothing is read from the Parcel after the
                // token check.
                case TRANSACTION_onRequestCallStateUpdate:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestCallStateUpdate();
                    return true;
                }
                case TRANSACTION_onMicrophoneStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean arrives as an int: 0 gives false and any other value true, which
                    // matches the 1 or 0 the Proxy writes.
                    _arg0 = (0!=data.readInt());
                    this.onMicrophoneStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onCameraStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Same int-to-boolean decoding as code 12, delivered to onCameraStateChanged.
                    _arg0 = (0!=data.readInt());
                    this.onCameraStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onHdmiStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Code 14 is the last boolean callback; a sender that writes 2 here is still
                    // read as ready = true.
                    _arg0 = (0!=data.readInt());
                    this.onHdmiStateChanged(_arg0);
                    return true;
                }
                // Code 15 starts the second PortalCall group; decoding is identical to the
                // onRequest cases.
                case TRANSACTION_onCallStateUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onCallStateUpdated(_portalCall);
                    return true;
                }
                // Codes 16 to 25 pair by name with the request codes 1 to 10, offset by 15 (for
                // example onRequestStartCall is 1 and onStartCall is 16), but the Stub treats them
                // as unrelated dispatch targets.
                case TRANSACTION_onStartCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onStartCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onEndCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onEndCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onAcceptCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onAcceptCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onRejectCall:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRejectCall(_portalCall);
                    return true;
                }
                case TRANSACTION_onMuteMicrophone:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onMuteMicrophone(_portalCall);
                    return true;
                }
                case TRANSACTION_onUnmuteMicrophone:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onUnmuteMicrophone(_portalCall);
                    return true;
                }
                case TRANSACTION_onMuteCamera:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onMuteCamera(_portalCall);
                    return true;
                }
                case TRANSACTION_onUnmuteCamera:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onUnmuteCamera(_portalCall);
                    return true;
                }
                case TRANSACTION_onRaiseHand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onRaiseHand(_portalCall);
                    return true;
                }
                case TRANSACTION_onLowerHand:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    this.onLowerHand(_portalCall);
                    return true;
                }
                // Code 26 carries one string and no PortalCall.
                case TRANSACTION_onClientDeath:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _stackType;
                    // readString returns null when the sender wrote a null string, and that null
                    // is passed on unchanged.
                    _stackType = data.readString();
                    this.onClientDeath(_stackType);
                    return true;
                }
                // Code 27 is the only case that reads two optional objects, each behind its own
                // marker.
                case TRANSACTION_onDispatch:
                {
                    data.enforceInterface(DESCRIPTOR);
                    PortalCall _portalCall;
                    // The first marker covers only the PortalCall, and the call has to be read in
                    // full before methodId, because the string follows its bytes.
                    if ((0!=data.readInt())) {
                        _portalCall = com.facebook.portal.calling.ipc.model.PortalCall.CREATOR.createFromParcel(data);
                    }
                    else {
                        _portalCall = null;
                    }
                    String _methodId;
                    // methodId sits between the two optional objects, matching the Proxy's write
                    // order; a null methodId comes through as null.
                    _methodId = data.readString();
                    Bundle _payload;
                    // A second, independent marker governs the Bundle, so a null call with a
                    // present payload (markers 0 then 1) is valid input.
                    if ((0!=data.readInt())) {
                        // Bundle.CREATOR rebuilds the payload from the bytes the Proxy flattened
                        // into the same Parcel.
                        _payload = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _payload = null;
                    }
                    this.onDispatch(_portalCall, _methodId, _payload);
                    return true;
                }
                case TRANSACTION_onDispatchWithStackType:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _stackType;
                    // Two strings precede the Bundle here. Both are plain strings, so if one side
                    // swapped the order of stackType and methodId, their values would be exchanged
                    // without any error.
                    _stackType = data.readString();
                    String _methodId;
                    _methodId = data.readString();
                    Bundle _payload;
                    if ((0!=data.readInt())) {
                        _payload = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _payload = null;
                    }
                    this.onDispatchWithStackType(_stackType, _methodId, _payload);
                    return true;
                }
                default:
                {
                    // Codes not listed go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and follow the
         * interface's declaration order. Stub and Proxy use these same constants, so a peer
         * process that numbers them differently would have its calls dispatched to other methods.
         */
        static final int TRANSACTION_onRequestStartCall = 1;
        static final int TRANSACTION_onRequestEndCall = 2;
        static final int TRANSACTION_onRequestAcceptCall = 3;
        static final int TRANSACTION_onRequestRejectCall = 4;
        static final int TRANSACTION_onRequestMuteMicrophone = 5;
        static final int TRANSACTION_onRequestUnmuteMicrophone = 6;
        static final int TRANSACTION_onRequestMuteCamera = 7;
        static final int TRANSACTION_onRequestUnmuteCamera = 8;
        static final int TRANSACTION_onRequestRaiseHand = 9;
        static final int TRANSACTION_onRequestLowerHand = 10;
        /**
         * Code 11 is the only code whose Parcel carries nothing but the token.
         */
        static final int TRANSACTION_onRequestCallStateUpdate = 11;
        static final int TRANSACTION_onMicrophoneStateChanged = 12;
        static final int TRANSACTION_onCameraStateChanged = 13;
        static final int TRANSACTION_onHdmiStateChanged = 14;
        /**
         * The second PortalCall group begins at 15, right after the three boolean codes 12 to 14.
         */
        static final int TRANSACTION_onCallStateUpdated = 15;
        static final int TRANSACTION_onStartCall = 16;
        static final int TRANSACTION_onEndCall = 17;
        static final int TRANSACTION_onAcceptCall = 18;
        static final int TRANSACTION_onRejectCall = 19;
        static final int TRANSACTION_onMuteMicrophone = 20;
        static final int TRANSACTION_onUnmuteMicrophone = 21;
        static final int TRANSACTION_onMuteCamera = 22;
        static final int TRANSACTION_onUnmuteCamera = 23;
        static final int TRANSACTION_onRaiseHand = 24;
        static final int TRANSACTION_onLowerHand = 25;
        static final int TRANSACTION_onClientDeath = 26;
        static final int TRANSACTION_onDispatch = 27;
        /**
         * 28 is the highest code; a new callback needs a number not already used here, so that
         * existing peers keep their mapping.
         */
        static final int TRANSACTION_onDispatchWithStackType = 28;

        /**
         * Sending side of the interface: it holds the remote binder, turns each call into a
         * one-way transaction and never reads a reply.
         */
        private static class Proxy implements IPortalVCServiceCallback
        {
            /**
             * The binder given to asInterface; it is set once in the constructor, and every method
             * transacts on it.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                // Returns the remote binder rather than the Proxy, so identity comparisons and
                // death notifications registered through asBinder apply to the underlying binder.
                return mRemote;
            }
            /**
             * Not part of the interface; it reports the descriptor the Stub checks without making
             * any transaction.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            /**
             * Builds a Parcel with the token, a presence marker and, when present, the flattened
             * PortalCall, then sends it one-way with code 1. The method returns once the
             * transaction has been handed to Binder, before the receiver runs its callback.
             */
            @Override public void onRequestStartCall(PortalCall portalCall) throws RemoteException
            {
                // Parcel.obtain takes a Parcel from a shared pool. The finally block returns it
                // with recycle on every path, including when writeToParcel or transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token must come first, because the Stub's enforceInterface reads it
                    // before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null call becomes the single marker 0 with no object bytes, which the Stub
                    // turns back into null.
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        // Flag 0 asks for a plain write, without PARCELABLE_WRITE_RETURN_VALUE.
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Passing null as the reply together with FLAG_ONEWAY means nothing comes
                    // back. A RemoteException here reports only a failure of the transaction
                    // itself, such as a dead remote process or a Parcel too large for the binder
                    // buffer.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestStartCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    // The call is repeated on the installed default implementation only when
                    // transact reports false and such an implementation exists. If none is
                    // installed, the false result is dropped and the caller gets no signal.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestStartCall(portalCall);
                        // This return still passes through the finally block, so the Parcel is
                        // recycled.
                        return;
                    }
                }
                finally {
                    // After recycle, obtain may hand the Parcel out again, so it must not be used
                    // past this point.
                    _data.recycle();
                }
            }
            /**
             * Same layout as onRequestStartCall, sent with code 2.
             */
            @Override public void onRequestEndCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestEndCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestEndCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestAcceptCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestAcceptCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestAcceptCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestRejectCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestRejectCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestRejectCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * The microphone and camera requests use the same layout; only the code differs, 5 to
             * 8 in declaration order.
             */
            @Override public void onRequestMuteMicrophone(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestMuteMicrophone, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestMuteMicrophone(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestUnmuteMicrophone(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestUnmuteMicrophone, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestUnmuteMicrophone(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestMuteCamera(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestMuteCamera, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestMuteCamera(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestUnmuteCamera(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestUnmuteCamera, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestUnmuteCamera(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * The raise and lower hand requests (codes 9 and 10) fall back to the default
             * implementation under the same false-result rule.
             */
            @Override public void onRequestRaiseHand(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestRaiseHand, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestRaiseHand(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestLowerHand(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestLowerHand, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestLowerHand(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRequestCallStateUpdate() throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written; the Stub's case for code 11 reads nothing
                    // further.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRequestCallStateUpdate, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRequestCallStateUpdate();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onMicrophoneStateChanged(boolean enabled) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is written as 1 and false as 0, and the Stub reads any nonzero value
                    // back as true.
                    _data.writeInt(((enabled)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMicrophoneStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMicrophoneStateChanged(enabled);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onCameraStateChanged(boolean enabled) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 encoding as the microphone flag, under code 13.
                    _data.writeInt(((enabled)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCameraStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCameraStateChanged(enabled);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onHdmiStateChanged(boolean ready) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The ready flag uses the 1/0 encoding under code 14; the fallback gets the
                    // original boolean, not the encoded int.
                    _data.writeInt(((ready)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onHdmiStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onHdmiStateChanged(ready);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * First of the non-request PortalCall methods; its code 15 must match the Stub case
             * that calls onCallStateUpdated.
             */
            @Override public void onCallStateUpdated(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCallStateUpdated, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCallStateUpdated(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * From here to onLowerHand each method matches one onRequest method in layout but uses
             * a code 15 higher.
             */
            @Override public void onStartCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStartCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStartCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onEndCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onEndCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onEndCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onAcceptCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAcceptCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAcceptCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRejectCall(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRejectCall, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRejectCall(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onMuteMicrophone(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMuteMicrophone, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMuteMicrophone(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onUnmuteMicrophone(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUnmuteMicrophone, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUnmuteMicrophone(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onMuteCamera(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMuteCamera, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMuteCamera(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onUnmuteCamera(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUnmuteCamera, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUnmuteCamera(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onRaiseHand(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRaiseHand, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRaiseHand(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onLowerHand(PortalCall portalCall) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onLowerHand, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onLowerHand(portalCall);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onClientDeath(String stackType) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the receiving readString then yields null.
                    _data.writeString(stackType);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onClientDeath, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onClientDeath(stackType);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * Writes call marker and call, then methodId, then payload marker and payload; the
             * Stub's case for code 27 reads them back in exactly this order.
             */
            @Override public void onDispatch(PortalCall portalCall, String methodId, Bundle payload) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((portalCall!=null)) {
                        _data.writeInt(1);
                        portalCall.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeString(methodId);
                    if ((payload!=null)) {
                        _data.writeInt(1);
                        // The Bundle is flattened into the same Parcel, so its contents count
                        // toward the size of this one transaction.
                        payload.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDispatch, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the caller's own PortalCall and Bundle objects,
                        // not the Parcel.
                        getDefaultImpl().onDispatch(portalCall, methodId, payload);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onDispatchWithStackType(String stackType, String methodId, Bundle payload) throws RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // stackType is written before methodId, the order in which the case for code
                    // 28 reads them.
                    _data.writeString(stackType);
                    _data.writeString(methodId);
                    if ((payload!=null)) {
                        _data.writeInt(1);
                        payload.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDispatchWithStackType, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDispatchWithStackType(stackType, methodId, payload);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * Process-wide fallback shared by every Proxy of this interface; it starts as null and
             * setDefaultImpl fills it.
             */
            public static IPortalVCServiceCallback sDefaultImpl;
        }
        /**
         * Installs the fallback at most once. Once one is stored, any further call throws
         * IllegalStateException, even with a null argument; while none is stored, a null argument
         * changes nothing and returns false, and a non-null one is stored and returns true. For
         * example, setDefaultImpl(null) returns false, a later setDefaultImpl(x) returns true, and
         * a third call throws.
         */
        public static boolean setDefaultImpl(IPortalVCServiceCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Read by the Proxy methods after a transaction reports false; it returns null until
         * setDefaultImpl has stored an implementation.
         */
        public static IPortalVCServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    /**
     * Implements every callback as an empty method, so an instance ignores every call it gets. It
     * can be handed to setDefaultImpl, or subclassed to override only selected callbacks.
     */
    class Default implements IPortalVCServiceCallback {
        @Override public void onRequestStartCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestEndCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestAcceptCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestRejectCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestMuteMicrophone(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestUnmuteMicrophone(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestMuteCamera(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestUnmuteCamera(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestRaiseHand(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestLowerHand(PortalCall portalCall) throws RemoteException { }
        @Override public void onRequestCallStateUpdate() throws RemoteException { }
        @Override public void onMicrophoneStateChanged(boolean enabled) throws RemoteException { }
        @Override public void onCameraStateChanged(boolean enabled) throws RemoteException { }
        @Override public void onHdmiStateChanged(boolean ready) throws RemoteException { }
        @Override public void onCallStateUpdated(PortalCall portalCall) throws RemoteException { }
        @Override public void onStartCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onEndCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onAcceptCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onRejectCall(PortalCall portalCall) throws RemoteException { }
        @Override public void onMuteMicrophone(PortalCall portalCall) throws RemoteException { }
        @Override public void onUnmuteMicrophone(PortalCall portalCall) throws RemoteException { }
        @Override public void onMuteCamera(PortalCall portalCall) throws RemoteException { }
        @Override public void onUnmuteCamera(PortalCall portalCall) throws RemoteException { }
        @Override public void onRaiseHand(PortalCall portalCall) throws RemoteException { }
        @Override public void onLowerHand(PortalCall portalCall) throws RemoteException { }
        @Override public void onClientDeath(String stackType) throws RemoteException { }
        @Override public void onDispatch(PortalCall portalCall, String methodId, Bundle payload) throws RemoteException { }
        @Override public void onDispatchWithStackType(String stackType, String methodId, Bundle payload) throws RemoteException { }
        @Override
        public android.os.IBinder asBinder() {
            // Default has no binder of its own, so it cannot be sent to another process, and
            // passing this null to Stub.asInterface yields null.
            return null;
        }
    }

}
