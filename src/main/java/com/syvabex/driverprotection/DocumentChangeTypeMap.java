/*
 * Maps each Firestore document change type to a small case number through an int array indexed by
 * the enum's ordinal: ADDED reads 1, MODIFIED 2, REMOVED 3, and any other constant reads 0.
 */
package com.syvabex.driverprotection;

import com.google.firebase.firestore.DocumentChange;

public final class DocumentChangeTypeMap {
    public static final int[] $SwitchMap$com$google$firebase$firestore$DocumentChange$Type = new int[DocumentChange.Type.values().length];

    static {
        $SwitchMap$com$google$firebase$firestore$DocumentChange$Type[DocumentChange.Type.ADDED.ordinal()] = 1;
        $SwitchMap$com$google$firebase$firestore$DocumentChange$Type[DocumentChange.Type.MODIFIED.ordinal()] = 2;
        $SwitchMap$com$google$firebase$firestore$DocumentChange$Type[DocumentChange.Type.REMOVED.ordinal()] = 3;
    }
}
