package com.google.firebase.firestore.g;

import io.grpc.Metadata;
import io.grpc.Status;

/**
 * All four methods share the name a, so a bare null argument matches several overloads and must be
 * cast to pick one.
 */
public interface t<RespT> {
    void a();

    void a(Metadata value);

    void a(Status result);

    void a(RespT response);
}
