// Stand-in for Google Maps' CameraUpdate: a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move { CameraPosition positionFor(GoogleMap map); }

    private final Move move;

    CameraUpdate(Move move) { this.move = move; }

    CameraPosition positionFor(GoogleMap map) { return move.positionFor(map); }
}
