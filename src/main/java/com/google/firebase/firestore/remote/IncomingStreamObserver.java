/*
 * Declares the callbacks by which an incoming gRPC stream reports being opened, its headers, each
 * response message and its closing status.
 */
package com.google.firebase.firestore.remote;

import io.grpc.Metadata;
import io.grpc.Status;

/**
 * Receives the events of an incoming gRPC stream: its opening, headers, each message and its close.
 */
public interface IncomingStreamObserver<RespT> {
    void onOpen();

    void onHeaders(Metadata headers);

    void onClose(Status status);

    void onNext(RespT response);
}
