package com.google.firebase.firestore.g;

import a.a.ah;
import a.a.as;

/**
 * All four methods share the name a, so a bare null argument matches several overloads and must be
 * cast to pick one.
 */
public interface t<RespT> {
    void a();

    void a(ah value);

    void a(as result);

    void a(RespT response);
}
