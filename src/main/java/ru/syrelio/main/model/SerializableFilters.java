package ru.syrelio.main.model;

import android.util.SparseArray;

import java.io.Serializable;

public class SerializableFilters extends SparseArray<Integer> implements Serializable {
}
