// Stand-in for the BeyondAR library (AR renderer on camera and sensors), kept to the members this app calls.
package com.beyondar.android.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeyondarObjectList implements Iterable<BeyondarObject> {

    private final List<BeyondarObject> objects = new ArrayList<BeyondarObject>();

    void add(BeyondarObject object) {
        objects.add(object);
    }

    public int size() {
        return objects.size();
    }

    public BeyondarObject get(int index) {
        return objects.get(index);
    }

    @Override
    public Iterator<BeyondarObject> iterator() {
        return objects.iterator();
    }
}
