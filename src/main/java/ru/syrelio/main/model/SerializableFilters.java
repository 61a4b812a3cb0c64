/*
 * Makes a SparseArray of Integer values serializable by hand. writeObject stores the entry count
 * and then each key with its value, and readObject reads the count back and puts that many pairs.
 */
package ru.syrelio.main.model;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableFilters extends SparseArray<Integer> implements Serializable {
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        for (int i = in.readInt(); i > 0; i--) {
            put(in.readInt(), (Integer) in.readObject());
        }
    }
}
