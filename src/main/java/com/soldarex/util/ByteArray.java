package com.soldarex.util;

/**
 * A byte buffer of a given length, taken from and returned to a pool. The array may be longer
 * than the length asked for.
 */
public class ByteArray {
    /**
     * A singly linked list through next, read and changed only under the class lock.
     */
    private static ByteArray freeList;

    private byte[] array;
    private int length;
    private ByteArray next;

    private ByteArray(int length) {
        this.array = new byte[length];
    }

    public static synchronized ByteArray get(int length) {
        ByteArray prev = null;
        ByteArray ba = freeList;
        // First fit: with 8 and 16 byte arrays pooled, asking for 10 takes the 16-byte one and
        // sets length to 10.
        while (ba != null && ba.array.length < length) {
            prev = ba;
            ba = ba.next;
        }
        if (ba == null) {
            // No pooled array is long enough, so a new one of exactly that length is made.
            ba = new ByteArray(length);
        } else if (prev == null) {
            freeList = ba.next;
        } else {
            prev.next = ba.next;
        }
        ba.next = null;
        ba.length = length;
        return ba;
    }

    public byte[] getArray() {
        return array;
    }

    public int length() {
        return length;
    }

    /**
     * Each buffer must be released once and not used afterwards, since it goes back on the list.
     */
    public void release() {
        synchronized (ByteArray.class) {
            next = freeList;
            freeList = this;
        }
    }
}
